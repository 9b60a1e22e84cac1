package com.alvatra.open.view.audioplayer;

import android.graphics.Bitmap;

/**
 * Stack blur of a bitmap: every pixel becomes the average of its neighbours within the radius,
 * weighted by a triangle (radius + 1 at the centre falling to 1 at the edge), along rows and then
 * columns. The triangle is built as two running box sums of radius + 1 pixels, one reaching
 * forwards and one backwards. The source bitmap is left unchanged.
 */
public class StackBlurManager {

    private final Bitmap image;

    public StackBlurManager(Bitmap image) {
        this.image = image;
    }

    /** 返回模糊后的新图片 */
    public Bitmap process(int radius) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] temp = new int[w * h];
            for (int y = 0; y < h; y++) {
                pass(pixels, temp, y * w, 1, w, radius, 0);
                pass(temp, pixels, y * w, 1, w, radius, -radius);
            }
            for (int x = 0; x < w; x++) {
                pass(pixels, temp, x, w, h, radius, 0);
                pass(temp, pixels, x, w, h, radius, -radius);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One running box average over the len pixels starting at offset, step stride: pixel i gets
     * the mean of pixels i + lo .. i + lo + radius (indices clamped to the line).
     */
    private static void pass(int[] src, int[] dst, int offset, int stride, int len, int radius, int lo) {
        int div = radius + 1;
        int sa = 0, sr = 0, sg = 0, sb = 0;
        for (int k = lo; k <= lo + radius; k++) {
            int p = src[offset + clamp(k, len) * stride];
            sa += p >>> 24;
            sr += (p >> 16) & 0xff;
            sg += (p >> 8) & 0xff;
            sb += p & 0xff;
        }
        for (int i = 0; i < len; i++) {
            dst[offset + i * stride] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
            int out = src[offset + clamp(i + lo, len) * stride];
            int in = src[offset + clamp(i + lo + radius + 1, len) * stride];
            sa += (in >>> 24) - (out >>> 24);
            sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            sb += (in & 0xff) - (out & 0xff);
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
