// Stand-in for the Agora voice SDK's IRtcEngineEventHandler: the engine's callbacks (all empty by default).
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
	/**
	 * Only totalDuration here; the SDK's RtcStats carries many more call statistics.
	 */
	public static class RtcStats {
		public int totalDuration;
	}

	public static class AudioVolumeInfo {
		public int uid;
		public int volume;
	}

	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onAudioQuality(int uid, int quality, short delay, short lost) {
	}

	public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
	}

	public void onNetworkQuality(int quality) {
	}

	public void onUserJoined(int uid, int elapsed) {
	}

	public void onUserOffline(int uid, int reason) {
	}

	public void onLeaveChannel(RtcStats stats) {
	}

	public void onWarning(int warn) {
	}

	public void onError(int err) {
	}

	public void onConnectionInterrupted() {
	}

	public void onUserMuteAudio(int uid, boolean muted) {
	}

	public void onConnectionLost() {
	}
}
