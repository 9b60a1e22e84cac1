/*
 * Single-method callback telling a listener whether an ad is playing right now.
 */
package com.zenratro.expert.listener;

/**
 * 是否正在播放广告
 */
public interface IIsPlayingAdNow {

	void setPlayAdState(boolean play);
}
