/*
 * Serializable holder for one class, meeting or carousel entry; every field, prices included, is a
 * public string.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 课程 / 会议 / 轮播项；价格单位为分，state 0 预告 1 直播 2 回放
 */
public class VoiceIndex implements Serializable {
	private static final long serialVersionUID = 1L;
	public String vid, mid, title, expert, avatar, cover, gname, stime, state, price, price2, total_listeners;
	public String jumptype, jumpto, mtype, owner, circle_id, name;
}
