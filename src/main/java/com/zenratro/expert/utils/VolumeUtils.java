/*
 * Draws a scrolling PCM waveform on a transparent SurfaceView. initVolumes must run first to bind
 * the view, holder and paint. Each drawVolume call appends every rateX-th sample to a buffer. At
 * most once per draw_time ms, the buffer is trimmed to width/divider points and drawn
 * right-aligned, so the newest samples sit at the right edge. The two drawVolume overloads do the
 * same work; the Message one reads a short[] from msg.obj.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenratro.killer.whale.R;

import java.util.ArrayList;
import java.util.Date;

public class VolumeUtils {

    private Paint mPaint;
    private SurfaceHolder sfh;
    private SurfaceView iv_volumes_img;
    /**
     * Minimum gap in milliseconds between redraws. c_time holds the last draw time and starts at
     * 0, so the first call with samples draws.
     */
    protected int draw_time = 50;
    protected long c_time;

    public ArrayList<Short> volumes = new ArrayList<Short>();
    protected int baseLine;
    private ArrayList<Short> inBuf = new ArrayList<Short>();
    /**
     * Horizontal pixels per plotted point. This also caps the buffer, for example a 720 px wide
     * view keeps 360 points.
     */
    protected int divider = 2;
    private int rateX = 40;
    /**
     * Computed on the first draw as 30000 / view height, for example height 150 gives 200, so a
     * sample of 20000 plots 100 px from the baseline.
     */
    protected int rateY;
    private Context mContext;
    public void initVolumes(SurfaceView iv_volume_img,Context context) {
        iv_volumes_img = iv_volume_img;
        mContext = context;
        iv_volumes_img.setZOrderOnTop(true);
        sfh = iv_volumes_img.getHolder();
        sfh.setFormat(PixelFormat.TRANSPARENT); //透明;
        // If the view has no height yet this is 0. SimpleDraw recomputes it from the height at the
        // time of the first draw.
        baseLine = iv_volume_img.getHeight() / 2;
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
    }
    public boolean isDrawing() {
        return isDrawing;
    }

    public void setDrawing(boolean isDrawing) {
        this.isDrawing = isDrawing;
    }

    private boolean isDrawing = false;

    public void drawVolume(short[] pcm) {
        // Samples are taken at steps of rateX across the whole buffer, e.g. 1600 samples give 40
        // added values.
        int len = pcm.length;
        for (int i = 0; i < len; i += rateX) {
            inBuf.add(pcm[i]);
        }
        long n_time = new Date().getTime();
        // Samples keep accumulating in inBuf while draws are skipped. Only a draw trims them.
        if ((n_time - c_time) < draw_time) {
            return; //间隔时间内，画布不刷新
        }

        ArrayList<Short> data = new ArrayList<Short>();
        // data is the live buffer here, so the size check and trim act on inBuf itself. The oldest
        // samples are removed from the front.
        data = inBuf;
        if (data.size() == 0) {
            return;
        }
        if (data.size() > iv_volumes_img.getWidth() / divider) {
            while (!(inBuf.size() <= iv_volumes_img
                    .getWidth()
                    / divider)) {
                inBuf.remove(0);//去点前面多余的数据
            }
        }
        // A snapshot is drawn, so later appends do not change the list while it is being plotted.
        data = (ArrayList<Short>) inBuf.clone();

        SimpleDraw(data, baseLine); //把缓冲池的数据画到画布上

        c_time = new Date().getTime();
    }
    public void drawVolume(Message msg) {
        Log.i("AudioMeter", "Pcm Data: " + msg.obj);
        short[] pcm = (short[])msg.obj;
        int len = pcm.length;
        for (int i = 0; i < len; i += rateX) {
            inBuf.add(pcm[i]);
        }
        long n_time = new Date().getTime();
        if ((n_time - c_time) < draw_time) {
            return; //间隔时间内，画布不刷新
        }

        ArrayList<Short> data = new ArrayList<Short>();
        data = inBuf;
        if (data.size() == 0) {
            return;
        }
        if (data.size() > iv_volumes_img.getWidth() / divider) {
            while (!(inBuf.size() <= iv_volumes_img.getWidth() / divider)) {
                inBuf.remove(0);//去点前面多余的数据
            }
        }
        data = (ArrayList<Short>) inBuf.clone();

        SimpleDraw(data, baseLine); //把缓冲池的数据画到画布上

        c_time = new Date().getTime();
    }
    private void SimpleDraw(ArrayList<Short> buf, int baseLines) {
        if (rateY == 0) {
            rateY = 30000 / (iv_volumes_img.getHeight());
            baseLine = iv_volumes_img.getHeight() / 2;
        }

        Canvas canvas = iv_volumes_img.getHolder().lockCanvas(new Rect(0, 0, DSDeviceUtil.getScreenWidth(mContext), (int)DSDeviceUtil.dip2px(mContext,mContext.getResources().getDimension(R.dimen.dd_dimen_60px))));
            if (canvas != null) {

                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // The points are right-aligned. For example, width 720 with 100 points gives
                // x_start 520, and a flat baseline is drawn from 0 to 518.
                int x_start = iv_volumes_img.getWidth() - buf.size() * divider;
                int py = baseLine;
                if (buf.size() > 0) {
                    // py starts at the first sample, so the first segment is flat and joins the
                    // waveform to the baseline line.
                    py += buf.get(0).shortValue() / rateY;
                }

                canvas.drawLine(0, baseLine, x_start - divider, baseLine, mPaint);
                for (int i = 0; i < buf.size(); i++) {
                    // Canvas y grows downward, so positive samples are drawn below the baseline.
                    int y = buf.get(i).shortValue() / rateY + baseLine;
                    canvas.drawLine(x_start + (i - 1) * divider, py, x_start + i
                                    * divider, y,
                            mPaint);

                    py = y;
                }

                // Each successful lockCanvas must be paired with this call to post the frame and
                // release the surface.
                iv_volumes_img.getHolder().unlockCanvasAndPost(canvas);

            }

    }

}
