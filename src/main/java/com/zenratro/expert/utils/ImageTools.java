/*
 * Bitmap helpers for byte size, thumbnail extraction from a file and JPEG encoding.
 * extractThumbNail reads the image bounds first, decodes at a power-of-two sample size to save
 * memory, then scales and, if asked, crops around the centre.
 */
package com.zenratro.expert.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片大小、缩略图与字节
 */
public class ImageTools {

	/** 位图占用的字节数 */
	public static int getBitmapSize(Bitmap bitmap) {
		// Row stride times height, which includes any padding at the end of each row.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 读取 path 的图片，缩放到 width x height；crop 为 true 时等比铺满后居中裁剪，否则等比放进去。
	 * 读不出时为 null
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		// Note the parameter order: height comes before width.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		double sw = options.outWidth * 1.0 / width;
		double sh = options.outHeight * 1.0 / height;
		// Cropping uses the smaller ratio so the image covers the box, and fitting uses the larger
		// ratio so it fits inside it. For example, 4000x3000 into 400x400 gives ratios 10 and 7.5,
		// so the crop scale is 7.5 and the fit scale is 10.
		double scale = crop ? Math.min(sw, sh) : Math.max(sw, sh);
		int sample = 1;
		// Picks the largest power of two not above scale; for example a scale of 7.5 gives a
		// sample size of 4.
		while (sample * 2 <= scale) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			return null;
		}
		int w = (int) Math.max(1, Math.round(options.outWidth / scale));
		int h = (int) Math.max(1, Math.round(options.outHeight / scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bm, w, h, true);
		// Crops only when a side exceeds the box, keeping the centred region of at most width by
		// height.
		if (crop && (w > width || h > height)) {
			scaled = Bitmap.createBitmap(scaled, (w - Math.min(w, width)) / 2,
					(h - Math.min(h, height)) / 2, Math.min(w, width), Math.min(h, height));
		}
		return scaled;
	}

	/** JPEG（质量 100）的字节 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 gives the largest JPEG, and any transparency is lost in JPEG.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
