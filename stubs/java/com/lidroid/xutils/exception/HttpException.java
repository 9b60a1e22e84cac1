// Stand-in for xUtils 2 (com.lidroid.xutils), not served: a request that got an I/O error or a non-2xx answer.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
