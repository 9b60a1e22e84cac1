// Stand-in for the czt MP3Recorder library: records the microphone (Android's AudioRecord, 44.1 kHz mono) into an MP3 file with the jump3r LAME encoder.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
	private static final int SAMPLE_RATE = 44100;
	private final File mRecordFile;
	private volatile boolean mIsRecording;
	private volatile int mVolume;

	public MP3Recorder(File recordFile) {
		mRecordFile = recordFile;
	}

	public void start() throws IOException {
		if (mIsRecording) {
			return;
		}
		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, SAMPLE_RATE / 5));
		File dir = mRecordFile.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		final FileOutputStream out = new FileOutputStream(mRecordFile);
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			out.close();
			audioRecord.release();
			throw new IOException("microphone unavailable", e);
		}
		mIsRecording = true;
		// One thread both reads and encodes, in pure Java, where the czt library passes the PCM to
		// a separate encoding thread that calls native LAME.
		new Thread("mp3-recorder") {
			@Override
			public void run() {
				LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
						32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOW, false);
				short[] pcm = new short[SAMPLE_RATE / 10];
				byte[] bytes = new byte[pcm.length * 2];
				byte[] mp3 = new byte[encoder.getMP3BufferSize()];
				long startNanos = System.nanoTime();
				long samples = 0;
				try {
					while (mIsRecording) {
						int n = audioRecord.read(pcm, 0, pcm.length);
						if (n <= 0) {
							Thread.sleep(20);
							continue;
						}
						double sum = 0;
						for (int i = 0; i < n; i++) {
							sum += pcm[i] * pcm[i];
							bytes[2 * i] = (byte) pcm[i];
							bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
						}
						mVolume = (int) Math.sqrt(sum / n);
						out.write(mp3, 0, encoder.encodeBuffer(bytes, 0, n * 2, mp3));
						samples += n;
						// A real microphone gives samples in real time; keep that pace when the source answers at once.
						long ahead = samples * 1000 / SAMPLE_RATE - (System.nanoTime() - startNanos) / 1000000;
						if (ahead > 0) {
							Thread.sleep(ahead);
						}
					}
					out.write(mp3, 0, encoder.encodeFinish(mp3));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					encoder.close();
					try {
						out.close();
					} catch (IOException ignored) {
					}
					audioRecord.stop();
					audioRecord.release();
				}
			}
		}.start();
	}

	public void stop() {
		mIsRecording = false;
	}

	/** Root mean square of the last block of samples (0 to 32767). */
	public int getRealVolume() {
		return mVolume;
	}
}
