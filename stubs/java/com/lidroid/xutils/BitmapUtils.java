// Stand-in for xUtils 2 (com.lidroid.xutils), not served: loads http(s) and file images off the main thread into views, with memory and disk caches.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-bitmap");
			t.setDaemon(true);
			return t;
		}
	});

	/** The uri each view waits for, so a recycled view shows only its latest one. */
	private static final Map<View, String> PENDING = Collections.synchronizedMap(new WeakHashMap<View, String>());

	private final File diskCacheDir;

	private Drawable loadingImage;

	private Drawable loadFailedImage;

	public BitmapUtils(Context context) {
		this(context, new File(context.getCacheDir(), "xBitmapCache").getPath(), 0, 0);
	}

	/** The cache sizes are not enforced. */
	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
		diskCacheDir = new File(diskCachePath);
	}

	public void configDefaultLoadingImage(Drawable drawable) {
		loadingImage = drawable;
	}

	public void configDefaultLoadFailedImage(Drawable drawable) {
		loadFailedImage = drawable;
	}

	/** The cached download of uri, or null when it was never downloaded. */
	public File getBitmapFileFromDiskCache(String uri) {
		File file = uri == null ? null : cacheFile(uri);
		return file != null && file.exists() ? file : null;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	/** Without a callback the bitmap (or the failed image) is shown in the view itself. */
	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		PENDING.remove(container);
		if (TextUtils.isEmpty(uri)) {
			failed(container, uri, callBack);
			return;
		}
		Bitmap cached = MEMORY_CACHE.get(uri);
		if (cached != null) {
			completed(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
			return;
		}
		PENDING.put(container, uri);
		show(container, loadingImage);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				BitmapLoadFrom from = BitmapLoadFrom.URI;
				Bitmap bitmap = null;
				try {
					File file;
					if (uri.startsWith("http://") || uri.startsWith("https://")) {
						file = cacheFile(uri);
						if (file.exists()) {
							from = BitmapLoadFrom.DISK_CACHE;
						} else {
							download(uri, file);
						}
					} else {
						file = new File(uri);
					}
					// Decodes the image at full size, where xUtils samples it down to the
					// display's maximum size before decoding.
					bitmap = BitmapFactory.decodeFile(file.getPath());
				} catch (Exception e) {
					Log.w("BitmapUtils", uri, e);
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom loadFrom = from;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(PENDING.get(container))) {
							return;
						}
						PENDING.remove(container);
						if (result == null) {
							failed(container, uri, callBack);
						} else {
							MEMORY_CACHE.put(uri, result);
							completed(container, uri, result, loadFrom, callBack);
						}
					}
				});
			}
		});
	}

	private <T extends View> void completed(T container, String uri, Bitmap bitmap, BitmapLoadFrom from,
			BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), from);
		} else if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			show(container, new BitmapDrawable(container.getResources(), bitmap));
		}
	}

	private <T extends View> void failed(T container, String uri, BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadFailed(container, uri, loadFailedImage);
		} else {
			show(container, loadFailedImage);
		}
	}

	@SuppressWarnings("deprecation")
	private static void show(View container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}

	private File cacheFile(String uri) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			return new File(diskCacheDir, String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Downloads to a temporary file beside the cache file, then renames it, so a broken download is never cached. */
	private static void download(String uri, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + uri);
			}
			file.getParentFile().mkdirs();
			File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			if (!tmp.renameTo(file)) {
				throw new IOException("cannot write " + file);
			}
		} finally {
			conn.disconnect();
		}
	}
}
