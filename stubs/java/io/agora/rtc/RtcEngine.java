// Stand-in for the Agora voice SDK's RtcEngine: no voice network; joining and leaving a channel are answered through the event handler on the main thread.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class RtcEngine {
	private final IRtcEngineEventHandler handler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String channel;
	private long joinedAt;

	private RtcEngine(IRtcEngineEventHandler handler) {
		this.handler = handler;
	}

	public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
		return new RtcEngine(handler);
	}

	public int joinChannel(String key, final String channelName, String optionalInfo, final int optionalUid) {
		final long start = SystemClock.elapsedRealtime();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				channel = channelName;
				joinedAt = SystemClock.elapsedRealtime();
				// A zero uid becomes the low 31 bits of the start time, where the SDK assigns the
				// uid itself.
				handler.onJoinChannelSuccess(channelName, optionalUid != 0 ? optionalUid : (int) (start & 0x7fffffff),
						(int) (joinedAt - start));
			}
		});
		return 0;
	}

	public int leaveChannel() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (channel != null) {
					IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
					stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
					channel = null;
					handler.onLeaveChannel(stats);
				}
			}
		});
		return 0;
	}

	public int muteLocalAudioStream(boolean muted) {
		return 0;
	}

	/**
	 * No onAudioVolumeIndication callbacks follow, unlike the SDK.
	 */
	public int enableAudioVolumeIndication(int interval, int smooth) {
		return 0;
	}
}
