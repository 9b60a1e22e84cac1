/*
 * Callback from the detail screen to the list screen; every method carries the item's list
 * position, so the list can update just that row.
 */
package com.zenratro.expert.listener;

import com.zenratro.expert.data.SmsDetailEntity;

/**
 * 详情页把关注状态的变化告诉列表页；参数是列表中的位置
 */
public interface SmsChage {

	/** 已关注 */
	void changeNomal(int mComePostion);

	/** 取消关注 */
	void changeVoice(int mComePostion);

	void clear(int mComePostion);

	void add(SmsDetailEntity sms, int mComePostion);
}
