// Stand-in for xUtils 2 (com.lidroid.xutils), not served: the result of a request (String body, or the downloaded File).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
