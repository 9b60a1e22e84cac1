/*
 * Number helpers for prices, built on BigDecimal made from each double's decimal string so a value
 * like 0.1 is taken as written. Prices arrive as integer hundredths and come back as two-decimal
 * values or strings.
 */
package com.zenratro.expert.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DoubleUtils
{
    // 按小数位截断（舍去多余位）
    // scale 小数点后保留几位
    public static double round(double v, int scale)
    {
        if (scale < 0)
        {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // ROUND_DOWN cuts toward zero: round(2.679, 2) gives 2.67 and round(-2.679, 2) gives
        // -2.67.
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, scale, BigDecimal.ROUND_DOWN).doubleValue();
    }

    public static String doubleTrans(double d)
    {
        // A whole value prints without decimals: 3.0 gives "3", while 3.5 gives "3.5".
        if (Math.round(d) - d == 0)
        {
            return String.valueOf((int) d);
        }
        return String.valueOf(d);
    }


    public static String dealprice(int price)
    {
        // The int is in hundredths: 1234 gives "12.34" and 5 gives "0.05".
        double p = Double.valueOf(price) / 100;
        DecimalFormat myformat = new DecimalFormat("0.00");
        String str = myformat.format(p);
        return str;
    }
    public static String round(int v, int scale)
    {
        DecimalFormat myformat = new DecimalFormat("0.00");
        // The min and max digits override the pattern's two places: v 5 with scale 3 gives
        // "5.000", with scale 0 gives "5".
        myformat.setMinimumFractionDigits(scale);
        myformat.setMaximumFractionDigits(scale);
        String str = myformat.format(v);
        return str;
    }


    public static double getAllPrice(double mPrice, int num)
    {
        double mPay = num;
        // mPrice is in hundredths: 1999 and 3 give 19.99 * 3 = 59.97, then truncated to two
        // places.
        return round(getMul(Double.valueOf(mPrice / 100), Double.valueOf(mPay)), 2);
    }


    public static double getMul(Double v1, Double v2)
    {
        // A null factor counts as zero, so the product is 0.
        BigDecimal b1 = v1 == null ? new BigDecimal("0.00") : new BigDecimal(Double.toString(v1));
        BigDecimal b2 = v2 == null ? new BigDecimal("0.00") : new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    public static double getAdd(Double v1, Double v2)
    {
        BigDecimal b1 = v1 == null ? new BigDecimal("0.00") : new BigDecimal(Double.toString(v1));
        BigDecimal b2 = v2 == null ? new BigDecimal("0.00") : new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }


}
