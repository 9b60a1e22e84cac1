package com.zenratro.expert.websocket;

/**
 * Events of a WebSocketConnection, all called on the main thread. Override the ones needed.
 */
public class WebSocketConnectionHandler {

	/** 连接已建立 */
	public void onOpen() {
	}

	/** 连接已关闭（包括连接失败和主动断开） */
	public void onClose(int code, String reason) {
	}

	/** 收到文本消息 */
	public void onTextMessage(String payload) {
	}

	/** 收到未解码的文本消息（UTF-8 字节）；本连接按文本交给 onTextMessage，不调用此方法 */
	public void onRawTextMessage(byte[] payload) {
	}

	/** 收到二进制消息 */
	public void onBinaryMessage(byte[] payload) {
	}
}
