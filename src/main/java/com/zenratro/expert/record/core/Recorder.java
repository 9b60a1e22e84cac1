/*
 * Streams the microphone live as MP3. start() checks the recorder, then opens and authenticates
 * the source connection on a helper thread with a bounded wait, and only then launches the
 * streaming thread. stream() reads PCM blocks, sends copies to the handler, encodes and writes
 * them, and keeps itself at real-time speed. stop() clears the volatile running flag that the loop
 * polls. server, port, mount and authorization are set by start() and reused by updateTitle, which
 * does nothing before the first start().
 */
package com.zenratro.expert.record.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Live class sender: records the microphone (44.1 kHz mono), encodes it to MP3 and streams it to
 * an Icecast source mount (HTTP PUT, audio/mpeg). Messages to the handler: 1 recording started,
 * 2 a block of samples (obj: short[]), 3 recording stopped, 4 failure while streaming (arg1 code,
 * obj message). updateTitle sets the mount's stream title, which carries the class messages to the
 * listeners.
 */
public class Recorder {

	private static final String TAG = "Recorder";
	/**
	 * One sample rate is shared by AudioRecord, the encoder input format, the Ice-Audio-Info
	 * header and the pacing arithmetic.
	 */
	private static final int SAMPLE_RATE = 44100;
	/**
	 * Encoder bit rate, which is also announced to the server in Ice-Audio-Info.
	 */
	private static final int BIT_RATE = 64;
	/**
	 * Milliseconds used for the connect, handshake-read and metadata timeouts; start() waits one
	 * second longer than this for the connection.
	 */
	private static final int TIMEOUT = 5000;

	private final Handler handler;
	/**
	 * Volatile because stop() and the streaming thread read and write it from different threads.
	 */
	private volatile boolean running = false;
	private Thread thread;
	private String server;
	private int port;
	private String mount;
	private String authorization;

	public Recorder(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Opens the microphone and the source connection, then streams until stop().
	 * auth, when not empty, is sent as the complete Authorization header; otherwise user and
	 * password are sent as Basic credentials. vid names the stream.
	 *
	 * @return 0 streaming, -1 the server could not be reached or refused the source, -2 no
	 *         permission to record
	 */
	public synchronized int start(String server, int port, String mount, String user, String password, int vid, String auth) {
		// A second start while streaming reports success and leaves the running session untouched.
		if (running) {
			return 0;
		}
		this.server = server;
		this.port = port;
		// Makes sure the mount starts with a slash; for example "live" becomes "/live".
		this.mount = mount != null && mount.startsWith("/") ? mount : "/" + mount;
		if (auth != null && auth.length() > 0) {
			this.authorization = auth;
		} else {
			// Base64 of "user:password" without line breaks, which is the form Basic
			// authentication requires.
			this.authorization = "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP);
		}

		final AudioRecord audioRecord;
		try {
			int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// The buffer is twice the larger of the platform minimum and 8192 bytes; for example a
			// minimum of 3584 gives 16384.
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 8192) * 2);
		} catch (RuntimeException e) {
			return -2;
		}
		// Construction can succeed and still leave the recorder unusable, so the state is checked
		// too and the native resources are released before returning -2.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			return -2;
		}

		final String name = String.valueOf(vid);
		// Shared between the helper thread and this thread under the lock on opened. Whichever
		// side finishes second closes the socket, so a connection that completes after the wait
		// has given up is not left open.
		final Socket[] opened = new Socket[1];
		final boolean[] abandoned = new boolean[1];
		// 连接在后台线程中建立（主线程不能访问网络），这里等待结果
		FutureTask<Socket> connecting = new FutureTask<Socket>(new Callable<Socket>() {
			@Override
			public Socket call() throws Exception {
				Socket s = openSource(name);
				synchronized (opened) {
					if (abandoned[0]) {
						s.close();
						throw new IOException("connection abandoned");
					}
					opened[0] = s;
				}
				return s;
			}
		});
		new Thread(connecting).start();
		final Socket socket;
		try {
			// Connect and the status read each have their own TIMEOUT, so a slow server can take
			// longer than this wait, and the connection is then abandoned.
			socket = connecting.get(TIMEOUT + 1000, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			Log.w(TAG, "source connection failed", e);
			synchronized (opened) {
				abandoned[0] = true;
				if (opened[0] != null) {
					try {
						opened[0].close();
					} catch (IOException ignored) {
					}
				}
			}
			audioRecord.release();
			return -1;
		}

		// Set only once the socket is ready; a stop() call before this point has no session to
		// end.
		running = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				stream(audioRecord, socket);
			}
		}, "Recorder");
		thread.start();
		return 0;
	}

	/** 连接 Icecast 并以 PUT 方式登记为该挂载点的音源 */
	private Socket openSource(String name) throws IOException {
		Socket socket = new Socket();
		try {
			// The connect and the handshake read both time out after TIMEOUT; the read timeout is
			// removed again once the server accepts.
			socket.connect(new InetSocketAddress(server, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			String request = "PUT " + mount + " HTTP/1.1\r\n"
					+ "Host: " + server + ":" + port + "\r\n"
					+ "Authorization: " + authorization + "\r\n"
					+ "User-Agent: zenratro-recorder\r\n"
					+ "Content-Type: audio/mpeg\r\n"
					+ "Ice-Public: 0\r\n"
					+ "Ice-Name: " + name + "\r\n"
					+ "Ice-Audio-Info: samplerate=" + SAMPLE_RATE + ";channels=1;bitrate=" + BIT_RATE + "\r\n"
					+ "\r\n";
			socket.getOutputStream().write(request.getBytes("UTF-8"));
			socket.getOutputStream().flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String status = reader.readLine();
			// Accepts only an HTTP/1.0 or 1.1 status of 200 or 100, such as "HTTP/1.1 200 OK"; a
			// 401 or any other reply closes the socket, and start() returns -1.
			if (status == null || !status.matches("HTTP/1\\.[01] (200|100)\\b.*")) {
				throw new IOException("source refused: " + status);
			}
			// Zero removes the read timeout, since nothing more is read from the server while
			// streaming.
			socket.setSoTimeout(0);
			return socket;
		} catch (IOException e) {
			// Closed on every failure path, so the caller never receives a half-open socket and
			// never has to clean one up.
			socket.close();
			throw e;
		}
	}

	private void stream(AudioRecord audioRecord, Socket socket) {
		// Input is 16-bit signed little-endian mono at SAMPLE_RATE, which matches how the samples
		// are packed into bytes below.
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
				BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		short[] samples = new short[2048];
		byte[] pcm = new byte[samples.length * 2];
		// Sized by the encoder for one encode call and reused for every block and for the final
		// flush.
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		boolean failed = false;
		try {
			OutputStream out = socket.getOutputStream();
			audioRecord.startRecording();
			handler.sendEmptyMessage(1);
			long startTime = System.nanoTime() / 1000000;
			long totalSamples = 0;
			while (running) {
				// read counts shorts and is negative on error.
				int read = audioRecord.read(samples, 0, samples.length);
				if (read < 0) {
					handler.obtainMessage(4, read, 0, "录音失败").sendToTarget();
					failed = true;
					break;
				}
				if (read == 0) {
					continue;
				}
				// A copy is sent because the next read overwrites samples while the handler may
				// still hold the message.
				handler.obtainMessage(2, Arrays.copyOf(samples, read)).sendToTarget();
				// Packs each sample low byte first; for example 0x1234 becomes 0x34 then 0x12.
				for (int i = 0; i < read; i++) {
					pcm[2 * i] = (byte) samples[i];
					pcm[2 * i + 1] = (byte) (samples[i] >> 8);
				}
				int length = encoder.encodeBuffer(pcm, 0, read * 2, mp3);
				if (length > 0) {
					out.write(mp3, 0, length);
				}
				// 保持实时速率：读得比实际时间快时等待
				totalSamples += read;
				// Milliseconds of audio sent minus milliseconds elapsed. For example, 88200
				// samples are 2000 ms of audio, so after 1500 ms of wall time the loop sleeps 500
				// ms.
				long ahead = totalSamples * 1000 / SAMPLE_RATE - (System.nanoTime() / 1000000 - startTime);
				if (ahead > 0) {
					Thread.sleep(ahead);
				}
			}
			// encodeFinish flushes the frames the encoder still holds; this is skipped after a
			// read failure.
			if (!failed) {
				int length = encoder.encodeFinish(mp3);
				if (length > 0) {
					out.write(mp3, 0, length);
				}
				out.flush();
			}
		} catch (IOException e) {
			Log.w(TAG, "streaming failed", e);
			handler.obtainMessage(4, -1, 0, e.getMessage()).sendToTarget();
			failed = true;
		} catch (InterruptedException e) {
			// An interrupt ends streaming as a normal stop: failed stays false, so message 3 still
			// follows.
			Thread.currentThread().interrupt();
		} finally {
			// Cleared here so start() can run again after the thread ends on its own, for example
			// after a write failure.
			running = false;
			try {
				audioRecord.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			audioRecord.release();
			encoder.close();
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Message 3 follows only a normal end; a failure has already sent message 4.
		if (!failed) {
			handler.sendEmptyMessage(3);
		}
	}

	/** 更新挂载点的标题（Icecast 元数据），收听端由此收到课堂消息 */
	public void updateTitle(final String title) {
		// server is set only by start(), so a title sent before the first start is dropped.
		if (server == null) {
			return;
		}
		// Runs on its own thread because the main thread may not use the network; errors are only
		// logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					// Mount and title are URL-encoded; for example the title "a b" is sent as
					// song=a+b.
					URL url = new URL("http", server, port, "/admin/metadata?mount=" + URLEncoder.encode(mount, "UTF-8")
							+ "&mode=updinfo&charset=UTF-8&song=" + URLEncoder.encode(title, "UTF-8"));
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setRequestProperty("Authorization", authorization);
					int code = connection.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						Log.w(TAG, "metadata update answered " + code);
					}
				} catch (IOException e) {
					Log.w(TAG, "metadata update failed", e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	/** 停止录音和推流，结束后发送消息 3 */
	public void stop() {
		// The loop sees the cleared flag at its next check, after the current read and write, and
		// then cleans up.
		running = false;
		Thread t = thread;
		// No join when called from the streaming thread itself, since a thread waiting on itself
		// would only wait out the timeout.
		if (t != null && t != Thread.currentThread()) {
			try {
				// Waits at most one second, so stop() can return before cleanup finishes and
				// message 3 can arrive later.
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
