package com.zenratro.expert.shengwang;

import com.zenratro.expert.main.BaseActivity;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Base of the screens that take part in a voice channel: MessageHandler passes the engine's events
 * to the screen set with ZenraTroApplication.setEngineEventHandlerActivity. Each event does nothing
 * here; a screen overrides those it needs. Called on the engine's thread.
 */
public abstract class SWBaseActivity extends BaseActivity {

	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onAudioQuality(int uid, int quality, short delay, short lost) {
	}

	public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
	}

	public void onNetworkQuality(int quality) {
	}

	public void onUserJoined(int uid, int elapsed) {
	}

	public void onUserOffline(int uid) {
	}

	public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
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
