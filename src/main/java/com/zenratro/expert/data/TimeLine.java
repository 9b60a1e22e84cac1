/*
 * Serializable record of one entry with body, type code, time, act and uid, all strings, which
 * toString prints together.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 
 * @Title: 大咖
 * @Description: 个人总结
 */
public class TimeLine implements Serializable {
	public String body;

	/** 0 文字， 1图片， 2音频 **/
	public String type;

	/** 留言时间 **/
	public String time;

	public String act;

	public String uid;

	@Override
	public String toString() {
		return "TimeLine{" +
				"body='" + body + '\'' +
				", type='" + type + '\'' +
				", time='" + time + '\'' +
				", act='" + act + '\'' +
				", uid='" + uid + '\'' +
				'}';
	}
}
