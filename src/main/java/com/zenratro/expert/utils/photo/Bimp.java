/*
 * Loads a local image scaled down by a power of two, decoding twice from fresh streams: once for
 * bounds and once for pixels.
 */
package com.zenratro.expert.utils.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 读取本地图片
 */
public class Bimp {

	/** 读取 path 的图片，宽高按 2 的倍数缩小到都不超过 1000 像素 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		// A missing file throws FileNotFoundException, an IOException, to the caller.
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int sample = 1;
		// For 2400x1800 the sample goes 1 to 2 to 4, where 600 and 450 both fit, and the bitmap
		// comes out at about 600x450; unlike StringUtils.getBitMapFromFile, both sides are
		// checked.
		while ((options.outWidth / sample) > 1000 || (options.outHeight / sample) > 1000) {
			sample *= 2;
		}
		in = new BufferedInputStream(new FileInputStream(path));
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
