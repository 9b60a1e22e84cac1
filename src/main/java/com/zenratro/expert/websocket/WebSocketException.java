package com.zenratro.expert.websocket;

/**
 * A websocket connection could not be started (bad address, already connected).
 */
public class WebSocketException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebSocketException(String message) {
		super(message);
	}

	public WebSocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
