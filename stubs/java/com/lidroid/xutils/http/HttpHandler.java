// Stand-in for xUtils 2 (com.lidroid.xutils), not served: one request, run on a background thread over HttpURLConnection.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpHandler<T> implements Runnable {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-http");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final HttpMethod method;

	private final String url;

	private final RequestParams params;

	private final RequestCallBack<T> callBack;

	private final File target;

	private final boolean autoResume;

	private final int timeout;

	/** Starts the request; target null answers the body as a String, else the body is saved there. */
	public HttpHandler(HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack,
			File target, boolean autoResume, int timeout) {
		this.method = method;
		this.timeout = timeout;
		this.url = url;
		this.params = params;
		this.callBack = callBack;
		this.target = target;
		this.autoResume = autoResume;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method.name());
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (params != null) {
				for (String[] h : params.headers) {
					conn.addRequestProperty(h[0], h[1] == null ? "" : h[1]);
				}
			}
			long have = target != null && autoResume && target.exists() ? target.length() : 0;
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			String body = params == null || method == HttpMethod.GET ? null : params.getEntity();
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code == 416 && have > 0) {
				// the file is already complete
				deliver((T) target, have);
				return;
			}
			if (code < 200 || code >= 300) {
				throw new HttpException("HTTP " + code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			OutputStream out;
			if (target == null) {
				out = new ByteArrayOutputStream();
			} else {
				target.getAbsoluteFile().getParentFile().mkdirs();
				out = new FileOutputStream(target, code == 206);
			}
			byte[] buf = new byte[8192];
			long read = 0;
			for (int n; (n = in.read(buf)) != -1; read += n) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			deliver(target == null ? (T) new String(((ByteArrayOutputStream) out).toByteArray(), "UTF-8")
					: (T) target, read);
		} catch (Exception e) {
			final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(error, error.getMessage());
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void deliver(final T result, final long length) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Progress is reported once, after the whole body, with current equal to total
				// (the bytes read in this request), where xUtils calls onLoading repeatedly while
				// the transfer runs.
				callBack.onLoading(length, length, false);
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}
}
