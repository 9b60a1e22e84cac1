package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 宝宝信息
 */
public class Baby implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 性别 1男 2女；生日 yyyy-MM-dd **/
	public String gender, birthday, friendly_birthday;
	/** 宝宝已录满，格子不再作为添加入口 **/
	public boolean isFinish;
}
