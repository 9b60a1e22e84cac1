/*
 * Receives the Agora RtcEngine callbacks it overrides and forwards each one to a single
 * SWBaseActivity registered through setActivity. Every forwarding method reads the activity once
 * into a local and drops the event when none is registered. Callbacks that arrive while no screen
 * is set are therefore lost, not queued.
 */
package com.zenratro.expert.shengwang;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 声网事件管理类.
 *
 */

public class MessageHandler extends IRtcEngineEventHandler {
	/**
	 * This is the only receiver: setActivity replaces it, and setting null stops all forwarding.
	 */
	private SWBaseActivity mHandlerActivity;

	@Override
	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
		// Copying the field to a local means the null check and the call use the same reference,
		// even if setActivity changes the field in between.
		SWBaseActivity activity = getActivity();
		if (activity != null) {
			activity.onJoinChannelSuccess(channel, uid, elapsed);
		}
	}

	@Override
	public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
		SWBaseActivity activity = getActivity();
		if (activity != null) {

			activity.onRejoinChannelSuccess(channel, uid, elapsed);
		}
	}

	@Override
	public void onAudioQuality(int uid, int quality, short delay, short loss) {
		SWBaseActivity activity = getActivity();
		if (activity != null) {
			activity.onAudioQuality(uid, quality, delay, loss);
		}
	}

	@Override
	public void onAudioVolumeIndication(
			AudioVolumeInfo[] speakers,
			int totalVolume) {
		SWBaseActivity activity = getActivity();
		if (activity != null) {
			activity.onAudioVolumeIndication(speakers, totalVolume);
		}
	}

	@Override
	public void onNetworkQuality(int quality) {
		SWBaseActivity activity = getActivity();
		if (activity != null) {
			activity.onNetworkQuality(quality);
		}
	}

	@Override
	public void onUserJoined(int uid, int elapsed) {
		SWBaseActivity activity = getActivity();
		if (activity != null) {
			activity.onUserJoined(uid,elapsed);
		}
	}

	@Override
	public void onUserOffline(int uid, int reason) {
		// The reason code is not passed on, so the activity gets only the uid.
		SWBaseActivity activity = getActivity();
		if (activity != null) {
			activity.onUserOffline(uid);
		}
	}

	@Override
	public void onLeaveChannel(RtcStats stats) {
		SWBaseActivity activity = getActivity();
		if (activity != null) {
			// Leave statistics are delivered only if an activity is still registered when the
			// engine reports leaving.
			activity.onLeaveChannel(stats);
		}
	}

	@Override
	public void onWarning(int code) {
		SWBaseActivity activity = getActivity();
		if (activity != null) {
			activity.onWarning(code);
		}
	}

	@Override
	public void onError(int err) {
		SWBaseActivity activity = getActivity();
		if (activity != null) {
			activity.onError(err);
		}
	}

	@Override
	public void onConnectionInterrupted() {
		SWBaseActivity activity = getActivity();
		if (activity != null) {
			activity.onConnectionInterrupted();
		}
	}

	@Override
	public void onUserMuteAudio(int uid, boolean muted) {
		SWBaseActivity activity = getActivity();
		if (activity != null) {
			activity.onUserMuteAudio(uid, muted);
		}
	}

	@Override
	public void onConnectionLost() {
		SWBaseActivity activity = getActivity();
		if (activity != null) {
			activity.onConnectionLost();
		}
	}

	public void setActivity(SWBaseActivity mActivity) {
		mHandlerActivity = mActivity;
	}

	/**
	 * Lets callers check which activity currently receives engine events.
	 */
	public SWBaseActivity getActivity() {
		return mHandlerActivity;
	}

}
