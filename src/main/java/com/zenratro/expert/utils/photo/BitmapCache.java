/*
 * Each instance has its own map from path to a soft reference. A cache miss decodes on a new
 * thread and delivers the result through a Handler bound to the thread that created the cache. The
 * key is the thumbnail path when there is one, otherwise the source path.
 */
package com.zenratro.expert.utils.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 相册格子的图片：后台读取缩略图（没有时读原图并缩小），内存中留软引用
 */
public class BitmapCache {

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/**
	 * new Handler() binds to the creating thread's looper, so the cache must be built on the main
	 * thread for callbacks to run there.
	 */
	private final Handler h = new Handler();
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/** 读好后在主线程回调 callback.imageLoad(iv, bitmap, sourcePath) */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		// For example, an empty thumbPath with sourcePath "/a.jpg" uses "/a.jpg" as the key and
		// decodes it through Bimp.
		final String key = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SoftReference<Bitmap> ref = imageCache.get(key);
		// The garbage collector may clear a soft reference, so a hit needs both the entry and its
		// referent.
		if (ref != null && ref.get() != null) {
			// A hit calls back at once on the caller's thread, with no thread hop.
			callback.imageLoad(iv, ref.get(), sourcePath);
			return;
		}
		// Clears the view while loading, so a reused view does not show the previous image.
		iv.setImageBitmap(null);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = TextUtils.isEmpty(thumbPath) ? Bimp.revitionImageSize(sourcePath)
							: BitmapFactory.decodeFile(thumbPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				h.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							// Only non-null results are stored, so a failed path is tried again on
							// the next request.
							imageCache.put(key, new SoftReference<Bitmap>(result));
						}
						callback.imageLoad(iv, result, sourcePath);
					}
				});
			}
		}.start();
	}
}
