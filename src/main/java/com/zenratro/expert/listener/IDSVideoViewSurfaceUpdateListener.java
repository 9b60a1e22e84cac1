/*
 * Callback contract a video view uses to report its surface texture becoming available, updated
 * and destroyed.
 */
package com.zenratro.expert.listener;

/**
 * 视频控件的画面事件
 */
public interface IDSVideoViewSurfaceUpdateListener {

	void onSurfaceTextureAvailable(int width, boolean additional);

	void onSurfaceTextureUpdated();

	void onSurfaceTextureDestory();
}
