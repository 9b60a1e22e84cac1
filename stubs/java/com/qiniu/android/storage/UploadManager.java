// Stand-in for the Qiniu upload SDK's UploadManager: POSTs the data as multipart/form-data (key, token, file) to the upload host on a background thread and answers on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Every put goes out as one multipart POST to a fixed address, with the whole body held in memory
 * and no retry. The Qiniu SDK instead picks upload hosts by zone and retries. It also sends large
 * files as resumable chunked uploads.
 */
public final class UploadManager {
	static final String UPLOAD_URL = "http://upload.qiniu.example/";
	private static final String BOUNDARY = "----QiniuFormBoundary7MA4YWxk";
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void put(byte[] data, String key, String token, UpCompletionHandler complete, UploadOptions options) {
		upload(data, null, "file", key, token, complete, options);
	}

	public void put(File file, String key, String token, UpCompletionHandler complete, UploadOptions options) {
		upload(null, file, file.getName(), key, token, complete, options);
	}

	public void put(String filePath, String key, String token, UpCompletionHandler complete, UploadOptions options) {
		put(new File(filePath), key, token, complete, options);
	}

	private void upload(final byte[] data, final File file, final String fileName, final String key, final String token,
			final UpCompletionHandler complete, final UploadOptions options) {
		new Thread("qiniu-upload") {
			@Override
			public void run() {
				ResponseInfo info;
				JSONObject json = null;
				try {
					byte[] body = data != null ? data : readAll(new FileInputStream(file));
					String mime = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
					StringBuilder head = new StringBuilder();
					if (key != null) {
						field(head, "key", key);
					}
					field(head, "token", token == null ? "" : token);
					head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
							.append(fileName).append("\"\r\nContent-Type: ").append(mime).append("\r\n\r\n");
					byte[] start = head.toString().getBytes("UTF-8");
					byte[] end = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
					HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					conn.setFixedLengthStreamingMode(start.length + body.length + end.length);
					OutputStream os = conn.getOutputStream();
					os.write(start);
					for (int off = 0; off < body.length; off += 16384) {
						os.write(body, off, Math.min(16384, body.length - off));
						progress(options, key, (off + Math.min(16384, body.length - off)) / (double) body.length);
					}
					os.write(end);
					os.close();
					int status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					String text = in == null ? "" : new String(readAll(in), "UTF-8");
					conn.disconnect();
					json = text.trim().startsWith("{") ? new JSONObject(text) : null;
					info = new ResponseInfo(status, status == 200 ? null
							: (json != null && json.has("error") ? json.optString("error") : "http status " + status));
				} catch (Exception e) {
					info = new ResponseInfo(-1, e.toString());
					json = null;
				}
				final ResponseInfo result = info;
				final JSONObject response = json;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						complete.complete(key, result, response);
					}
				});
			}
		}.start();
	}

	private void progress(UploadOptions options, final String key, final double percent) {
		if (options != null && options.progressHandler != null) {
			final UpProgressHandler handler = options.progressHandler;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handler.progress(key, percent);
				}
			});
		}
	}

	private static void field(StringBuilder sb, String name, String value) {
		sb.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(name)
				.append("\"\r\n\r\n").append(value).append("\r\n");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
