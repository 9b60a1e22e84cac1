/*
 * Shows a bottom-anchored, non-cancelable form for entering a baby's gender and birth date, either
 * starting at today for a new record or prefilled from a Baby when editing. The constructor only
 * stores the caller's click listener, the Baby and the edit flag. onCreate builds the views, wires
 * two gender rows that keep one choice highlighted, then calls initDateTimePicker to fill the
 * year, month and day wheels. Year and month listeners rebuild the day wheel so its range fits the
 * shown month. The caller reads the result back through isSelectBoy and getTime.
 */
package com.zenratro.expert.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratro.expert.data.Baby;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.killer.whale.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AddBabyDialog extends Dialog {

    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    /**
     * Year wheel bounds; indices map to years by adding START_YEAR. END_YEAR is static, so the
     * assignment in onCreate changes it for every instance.
     */
    private static int START_YEAR = 1980, END_YEAR = 2100;
    private Button mBtnSureBaby;
    private Button mBtnCancelBaby;
    private Context mContext;
    private View view;
    private View.OnClickListener clickListener;
    /**
     * getTime builds its date string only while this is false.
     */
    private boolean hasSelectTime = false;
    private LinearLayout ll_boy;
    private LinearLayout ll_gril;
    private int isSelectBoy = 0; // 0未选择1男2女
    private ImageView mCIboy;
    private ImageView mCIGril;
    private TextView mTVGril;
    private TextView mTVBoy;
    private Baby mBaby;
    private boolean isUpdate;
    private LinearLayout ll_baby_infomation;

    /**
     * The Baby is read in onCreate only when isUpdate is true, and then its gender and birthday
     * fields must hold numeric text.
     */
    public AddBabyDialog(Context context, View.OnClickListener clickListener2, Baby mBaby,
                         boolean isUpdate) {
        super(context, R.style.Dialog_Fullscreen);
        // Back press and outside touches do not cancel it, so the dialog must be dismissed from
        // code, such as the caller's button listener.
        this.setCancelable(false);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM); // 设置显示在底部
        window.setWindowAnimations(R.style.mystyle);

        clickListener = clickListener2;

        this.mBaby = mBaby;

        this.isUpdate = isUpdate;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_baby_dialog);
        mBtnSureBaby = (Button) findViewById(R.id.mBtnSureBaby);
        // The same caller listener receives both confirm and cancel clicks, so it has to tell them
        // apart by the clicked view.
        mBtnSureBaby.setOnClickListener(clickListener);
        mBtnCancelBaby = (Button) findViewById(R.id.mBtnCancelBaby);
        mBtnCancelBaby.setOnClickListener(clickListener);
        // Set after setContentView so the window spans the screen width while its height follows
        // the content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wv_year = (WheelView) findViewById(R.id.year);
        wv_month = (WheelView) findViewById(R.id.month);
        wv_day = (WheelView) findViewById(R.id.day);
        ll_boy = (LinearLayout) findViewById(R.id.ll_boy);
        ll_gril = (LinearLayout) findViewById(R.id.ll_gril);
        mCIboy = (ImageView) findViewById(R.id.mCIboy);
        mCIGril = (ImageView) findViewById(R.id.mCIGril);
        mTVGril = (TextView) findViewById(R.id.mTVGril);
        mTVBoy = (TextView) findViewById(R.id.mTVBoy);
        // Choosing a row sets isSelectBoy and highlights that row while greying the other, so only
        // one gender shows as selected.
        ll_boy.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isSelectBoy = 1;
                mCIboy.setImageResource(R.drawable.nankaola);
                mTVBoy.setTextColor(getContext().getResources().getColor(R.color.main));
                mCIGril.setImageResource(R.drawable.nvkaola_no);
                mTVGril.setTextColor(getContext().getResources().getColor(R.color.gray));
            }
        });
        ll_gril.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isSelectBoy = 2;
                mCIGril.setImageResource(R.drawable.nvkaola);
                mTVGril.setTextColor(getContext().getResources().getColor(R.color.main));
                mCIboy.setImageResource(R.drawable.nankaola_no);
                mTVBoy.setTextColor(getContext().getResources().getColor(R.color.gray));

            }
        });

        // 设置日期的初始化日期
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Caps the year wheel at the current year, so no future birth year can be picked.
        END_YEAR = year;
        DsLogUtil.e("info", "isUpdate--qqq-" + isUpdate);
        // New entries start at today; Calendar.MONTH is zero-based, hence month + 1, because
        // initDateTimePicker takes a one-based month.
        if (!isUpdate) {
            initDateTimePicker(year, month + 1, day, 0, 0);
        } else {
            // A gender other than 1 or 2 leaves isSelectBoy at 0 and both rows as the layout draws
            // them; non-numeric text makes Integer.valueOf throw NumberFormatException.
            if (Integer.valueOf(mBaby.gender) == 1) {
                isSelectBoy = 1;
                mCIboy.setImageResource(R.drawable.nankaola);
                mTVBoy.setTextColor(getContext().getResources().getColor(R.color.main));
                mCIGril.setImageResource(R.drawable.nvkaola_no);
                mTVGril.setTextColor(getContext().getResources().getColor(R.color.gray));
            } else if (Integer.valueOf(mBaby.gender) == 2) {
                isSelectBoy = 2;
                mCIGril.setImageResource(R.drawable.nvkaola);
                mTVGril.setTextColor(getContext().getResources().getColor(R.color.main));
                mCIboy.setImageResource(R.drawable.nankaola_no);
                mTVBoy.setTextColor(getContext().getResources().getColor(R.color.gray));
            }
            // The birthday is split on "-" into one-based year, month and day, e.g. "2015-3-7"
            // gives 2015, 3 and 7; fewer than three parts makes the index access throw.
            initDateTimePicker(Integer.valueOf(mBaby.birthday.split("-")[0]),
                    Integer.valueOf(mBaby.birthday.split("-")[1]),
                    Integer.valueOf(mBaby.birthday.split("-")[2]), 0, 0);
        }

    }

    /**
     * Fills the three wheels from a one-based month and day and installs listeners that keep the
     * day range in step with year and month.
     */
    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // 年
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        wv_year.setCyclic(true);
        wv_year.setLabel("年");
        // Wheel positions are offsets from START_YEAR, e.g. 2015 selects item 35.
        wv_year.setCurrentItem(year - START_YEAR);

        // 月
        wv_month = (WheelView) findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        // Month and day wheels are zero-based, so month 3 selects item 2 and day 7 selects item 6.
        wv_month.setCurrentItem(month - 1);

        // 日
        wv_day = (WheelView) findViewById(R.id.day);
        wv_day.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month))) {
            // Months are matched as strings against the 31-day and 30-day lists; anything else is
            // February, given 29 days in a leap year (divisible by 4 but not 100, or by 400, so
            // 2000 is leap) and 28 otherwise.
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        wv_day.setLabel("日");
        wv_day.setCurrentItem(day - 1);

        // 添加"年"监听
        WheelView.OnWheelChangedListener wheelListener_year = new WheelView.OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Recomputes the day range for the month still shown, using the newly chosen year;
                // only February changes with the year, e.g. 2016 gives 29 days and 2015 gives 28.
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
                // Every adapter swap resets the day to the first, so a day past the new month's
                // length cannot stay selected.
                wv_day.setCurrentItem(0);
            }
        };

        // 添加"月"监听
        WheelView.OnWheelChangedListener wheelListener_month = new WheelView.OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Same rule as the year listener, but the month comes from the new index and the
                // year from the year wheel's current item.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
                            .getCurrentItem() + START_YEAR)
                            % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR)
                            % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
                wv_day.setCurrentItem(0);
            }
        };
        // Each call registers one more listener pair; onCreate makes the single call.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
    }

    /**
     * Returns 0 while no gender row has been chosen, otherwise 1 or 2, as set by the row clicks or
     * by the edited Baby.
     */
    public int isSelectBoy() {

        return isSelectBoy;
    }

    /**
     * 选择的日期,格式为 年-月-日
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        if (!hasSelectTime) {
            // Turns wheel indices back into values without zero padding, e.g. year item 35, month
            // item 0 and day item 14 give "2015-1-15".
            sb.append((wv_year.getCurrentItem() + START_YEAR)).append("-")
                    .append((wv_month.getCurrentItem() + 1)).append("-")
                    .append((wv_day.getCurrentItem() + 1));
        }
        return sb.toString();
    }

}
