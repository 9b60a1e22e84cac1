/*
 * xUtils BitmapUtils subclass that rewrites plain http image addresses into Qiniu resize-and-crop
 * URLs of a fixed size before loading. The static helpers build the same kind of query string for
 * images and for video frames.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;

/**
 * 按 width x height 取网络图片缩略图的 BitmapUtils，以及七牛图片/视频的缩略图地址
 */
public class DSBitmaputils extends BitmapUtils {

	private final int mWidth;
	private final int mHeight;

	public DSBitmaputils(Context context, String diskCachePath, int memoryCacheSize,
			int diskCacheSize, int width, int height) {
		super(context, diskCachePath, memoryCacheSize, diskCacheSize);
		mWidth = width;
		mHeight = height;
	}

	/** 网络图片换成 width x height 的缩略图地址再显示 */
	@Override
	public <T extends View> void display(T container, String uri) {
		// Only http addresses without a query are rewritten; local paths and URLs that already
		// carry parameters load unchanged.
		if (uri != null && uri.startsWith("http") && !uri.contains("?")) {
			uri = getUrl(uri, mWidth, mHeight);
		}
		super.display(container, uri);
	}

	/** 图片缩放裁剪到 width x height 的地址 */
	public static String getUrl(String url, int width, int height) {
		if (StringUtils.isNullOrEmpty(url)) {
			return url;
		}
		// For example width 200 and height 100 append ?imageView2/1/w/200/h/100 to the address.
		return url + "?imageView2/1/w/" + width + "/h/" + height;
	}

	/** 视频第 1 秒画面、缩放到 width x height 的地址 */
	public static String getVideoUrl(String url, int width, int height) {
		// Null or empty input is returned as it is, so callers get no query on a missing address.
		if (StringUtils.isNullOrEmpty(url)) {
			return url;
		}
		return url + "?vframe/jpg/offset/1/w/" + width + "/h/" + height;
	}

	/** 视频第 1 秒画面（原大小）的地址 */
	public static String getVideoUrl2(String url) {
		if (StringUtils.isNullOrEmpty(url)) {
			return url;
		}
		return url + "?vframe/jpg/offset/1";
	}
}
