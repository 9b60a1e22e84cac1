/*
 * Draws a ring and, over it, an arc from twelve o'clock whose sweep is progress over max of a full
 * turn, plus a centre label or play/pause icon. Colours, sizes, max, text flags and style come
 * from styled attributes in the constructor. The progress setters and setText trigger a redraw
 * through postInvalidate, which works from any thread. onDraw reads the fields on every pass:
 * isShowText picks text over icon, typeTime picks the caller's timePercent string over the fixed
 * labels, and isPause switches between the two labels or icons.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.killer.whale.R;

public class RoundProgressBar extends View
{

    /**
     * 画笔对象
     */
    private Paint paint;
    /**
     * Half the view width, recomputed on every draw and used for both x and y, so the view is
     * assumed square.
     */
    private int centre;

    /**
     * 圆环的颜色
     */
    private int roundColor;

    /**
     * 圆环进度的颜色
     */
    private int roundProgressColor;

    /**
     * 中间进度百分比的字符串的颜色
     */
    private int textColor;

    /**
     * 中间进度百分比的字符串的字体
     */
    private float textSize;

    private float textWidth;

    /**
     * 中间百分比的/正功播放的图标
     * */
    private float imageWidth;
    private float imageHeight;

    private Canvas canvas;

    /**
     * 圆环的宽度
     */
    private float roundWidth;

    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private int progress;
    /**
     * Set only by setText; chooses the pause or start label and icon.
     */
    private boolean isPause;

    /**
     * 是否显示中间的进度
     */
    private boolean isShowText;

    private boolean textIsDisplayable;

    /**
     * 进度的风格，实心或者空心
     */
    private int style;
    /**
     * When true the centre shows timePercent instead of the fixed labels; it is public, so callers
     * may also set it directly.
     */
    public boolean typeTime = false;
    /**
     * Stored by setProgressPercent and drawn as is when typeTime is on.
     */
    public String timePercent = "";

    /**
     * Values for style: STROKE draws an open arc over the ring, FILL draws a filled pie slice.
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        paint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgress);

        // 按 RoundProgress 属性数组中的下标读取
        roundColor = mTypedArray.getColor(0, Color.RED);
        roundProgressColor = mTypedArray.getColor(1,
                Color.GREEN);
        textColor = mTypedArray.getColor(3, Color.GREEN);
        textSize = mTypedArray.getDimension(4, 15);
        imageWidth = mTypedArray.getDimension(5, 15);
        imageHeight = mTypedArray.getDimension(6, 15);
        roundWidth = mTypedArray.getDimension(2, 5);
        max = mTypedArray.getInteger(7, 100);
        textIsDisplayable = mTypedArray.getBoolean(8,
                true);
        isShowText = mTypedArray.getBoolean(9, true);
        style = mTypedArray.getInt(10, 0);

        mTypedArray.recycle();
    }

    public void setTypeTime(boolean typeTime) {
        this.typeTime = typeTime;
    }

    public RoundProgressBar(Context context)
    {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        this.canvas = canvas;

        centre = getWidth() / 2; // 获取圆心的x坐标
        // Subtracting half the stroke keeps the ring inside the view. Example: width 200 and
        // roundWidth 10 give centre 100 and radius 95, so the stroke spans 90 to 100 from the
        // centre.
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径
        paint.setColor(roundColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
        Log.e("log", centre + "");
        /**
         * 画进度百分比
         */
        paint.setStrokeWidth(0f);
        paint.setColor(textColor);
        paint.setTextSize(textSize);

        int percent = (int) (((float) progress / (float) max) * 100); // 中间的进度百分比，先转换成float在进行除法运算，不然都为0
        if (isShowText) {
            if (typeTime) {
                // The width is measured on the text actually drawn so it is centred horizontally;
                // adding half the text size to the baseline roughly centres it vertically.
                textWidth = paint.measureText(timePercent);
                if (isPause) {
                    paint.setStrokeWidth(0f);
                    canvas.drawText(timePercent, centre - textWidth / 2, centre + textSize / 2, paint);
                } else {
                    paint.setStrokeWidth(0f);
                    canvas.drawText(timePercent, centre - textWidth / 2, centre + textSize / 2, paint);
                }

            } else {
                // Both fixed labels are centred with the width of the same label, which holds only
                // when they measure the same.
                textWidth = paint.measureText("试听");
                if (isPause) {
                    paint.setStrokeWidth(0f);
                    canvas.drawText("暂停", centre - textWidth / 2, centre + textSize / 2, paint);
                } else {
                    paint.setStrokeWidth(0f);
                    canvas.drawText("试听", centre - textWidth / 2, centre + textSize / 2, paint);
                }
            }
        } else {
            if (isPause) {
                paint.setStrokeWidth(0f);
                // The bitmap is decoded from resources on every draw and offset from the centre by
                // half the configured image size, not by the bitmap's own size.
                canvas.drawBitmap(
                        BitmapFactory.decodeResource(getResources(), R.drawable.ex_bit_pause),
                        centre - imageWidth / 2, centre - imageHeight / 2, paint);
            } else {
                paint.setStrokeWidth(0f);
                canvas.drawBitmap(
                        BitmapFactory.decodeResource(getResources(), R.drawable.ex_bit_start),
                        centre - imageWidth / 2, centre - imageHeight / 2, paint);
            }

        }

        // The paint is shared, so stroke width and colour are restored for the arc after the text
        // or icon drawing changed them.
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(roundProgressColor); // 设置进度的颜色
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

        switch (style)
        {
        case STROKE:
        {
            paint.setStyle(Paint.Style.STROKE);
            // Integer sweep; a max of zero draws no arc. Example: progress 25, max 100 gives
            // 90 degrees.
            canvas.drawArc(oval, -90, max > 0 ? 360 * progress / max : 0, false, paint); // 根据进度画圆弧
            break;
        }
        case FILL:
        {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Zero progress or zero max draws no slice; otherwise useCenter true closes the arc
            // into a pie. Example: progress 50 and max 200 give 90 degrees.
            if (progress != 0 && max > 0)
                canvas.drawArc(oval, -90, 360 * progress / max, true, paint); // 根据进度画圆弧
            break;
        }
        }

    }

    public void setText(boolean isPause) {
        this.isPause = isPause;
        // postInvalidate lets the play state be changed from any thread.
        this.postInvalidate();
    }

    public synchronized int getMax()
    {
        return max;
    }

    /**
     * 设置进度的最大值
     * 
     * @param max
     */
    public synchronized void setMax(int max)
    {
        // Zero is accepted, and the arc code then draws nothing. No redraw is requested here, so
        // the new max shows on the next draw and applies to later progress clamping.
        if (max < 0)
        {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     * 
     * @return
     */
    public synchronized int getProgress()
    {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     * 
     * @param progress
     */
    public synchronized void setProgress(int progress)
    {
        DsLogUtil.e("max", "--progress---" + progress);

        // Negative values throw; values above max are clamped, so after clamping the store and
        // redraw always happen. Example: with max 100, progress 130 stores 100.
        if (progress < 0)
        {
            DsLogUtil.e("max", "--IllegalArgumentException---");
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max)
        {
            progress = max;
        }
        if (progress <= max)
        {
            DsLogUtil.e("max", "setProgress---" + progress);
            DsLogUtil.e("max", "max---" + max);
            this.progress = progress;
            postInvalidate();
        }
    }
    /**
     * Same checks and clamping as setProgress, but also stores the string shown in the centre when
     * typeTime is on, so both appear in one redraw.
     */
    public synchronized void setProgressPercent(int progress,String Percent)
    {

        if (progress < 0)
        {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max)
        {
            progress = max;
        }
        if (progress <= max)
        {
            timePercent = Percent;
            this.progress = progress;
            postInvalidate();
        }

    }

    public int getCricleColor()
    {
        return roundColor;
    }

    /**
     * The colour, size and width setters only store the value and request no redraw, so the change
     * shows on the next draw.
     */
    public void setCricleColor(int cricleColor)
    {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor()
    {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor)
    {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }

    public float getTextSize()
    {
        return textSize;
    }

    public void setTextSize(float textSize)
    {
        this.textSize = textSize;
    }

    public float getRoundWidth()
    {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth)
    {
        this.roundWidth = roundWidth;
    }

}
