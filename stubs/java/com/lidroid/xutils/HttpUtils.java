// Stand-in for xUtils 2 (com.lidroid.xutils), not served: starts requests and downloads; answers arrive on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

	private final int timeout;

	public HttpUtils() {
		this(15000);
	}

	/** connTimeout: the connect and read timeout, in milliseconds. */
	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		return new HttpHandler<T>(method, url, params, callBack, null, false, timeout);
	}

	/** Saves the body of a GET to target; autoResume asks only for the bytes missing from a partial file. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		return new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, callback, new File(target), autoResume, timeout);
	}
}
