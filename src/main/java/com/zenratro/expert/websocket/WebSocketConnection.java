/*
 * Validates the address, then runs each connection as a fresh Client. The Client's callbacks come
 * in on the library's thread and are re-posted to the main looper. mClient marks the current
 * connection: connect and reconnect replace it through open, and events queued by an older Client
 * are dropped on the main thread because it is no longer mClient.
 */
package com.zenratro.expert.websocket;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

/**
 * Client side of a ws:// or wss:// connection; the protocol itself is done by Java-WebSocket on
 * its own thread and every event is handed to the WebSocketConnectionHandler on the main thread.
 */
public class WebSocketConnection {

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private URI mUri;
	private WebSocketConnectionHandler mWsHandler;
	private Client mClient;

	/**
	 * Throws only while a connection is open. After a close, it may be called again with a new
	 * address or handler.
	 */
	public void connect(String wsUri, WebSocketConnectionHandler wsHandler) throws WebSocketException {
		if (isConnected()) {
			throw new WebSocketException("already connected");
		}
		URI uri;
		try {
			uri = new URI(wsUri);
		} catch (URISyntaxException e) {
			throw new WebSocketException("invalid WebSockets URI", e);
		}
		// Any other scheme, including a missing one, is rejected here.
		if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
			throw new WebSocketException("unsupported scheme for WebSockets URI");
		}
		mUri = uri;
		mWsHandler = wsHandler;
		open();
	}

	private void open() {
		// A previous Client that is still connecting or closing is closed before being replaced.
		// Its later events are then filtered out by post.
		if (mClient != null) {
			mClient.close();
		}
		mClient = new Client(mUri);
		// connect() returns at once. The handshake runs on the library's thread, and success
		// arrives as onOpen.
		mClient.connect();
	}

	public boolean isConnected() {
		return mClient != null && mClient.isOpen();
	}

	/** 主动断开；处理者随后收到 onClose */
	public void disconnect() {
		// mClient is kept, so this connection's close event still passes the filter in post.
		if (mClient != null) {
			mClient.close();
		}
	}

	/** 用上次的地址和处理者重新连接；已连接或从未连接时返回 false */
	public boolean reconnect() {
		if (isConnected() || mUri == null) {
			return false;
		}
		open();
		return true;
	}

	private class Client extends WebSocketClient {

		Client(URI uri) {
			super(uri);
		}

		/** 只转发当前连接的事件，已被替换的旧连接的事件丢弃 */
		private void post(final Runnable event) {
			final Client source = this;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Both checks run on the main thread at delivery time, so the handler used is
					// whichever one is set then.
					if (source == mClient && mWsHandler != null) {
						event.run();
					}
				}
			});
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			post(new Runnable() {
				@Override
				public void run() {
					mWsHandler.onOpen();
				}
			});
		}

		@Override
		public void onMessage(final String message) {
			post(new Runnable() {
				@Override
				public void run() {
					mWsHandler.onTextMessage(message);
				}
			});
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			// The remaining bytes are copied before posting, so the runnable touches only its own
			// array.
			final byte[] payload = new byte[bytes.remaining()];
			bytes.get(payload);
			post(new Runnable() {
				@Override
				public void run() {
					mWsHandler.onBinaryMessage(payload);
				}
			});
		}

		@Override
		public void onClose(final int code, final String reason, boolean remote) {
			post(new Runnable() {
				@Override
				public void run() {
					mWsHandler.onClose(code, reason);
				}
			});
		}

		@Override
		public void onError(Exception ex) {
			// 出错后 Java-WebSocket 会关闭连接并调用 onClose
			ex.printStackTrace();
		}
	}
}
