/*
 * Serializable participant record. MeetingServer parses a list of these from its avatar JSON and
 * then edits the string flags in place as "0" or "1".
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 
 * @Title: 大咖
 * @Description: 专家实体类
 */
public class MeetingExpert implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 头像 **/
	public String avatar;
	/** 姓名 **/
	public String name;
	/** uid **/
	public String uid;
	/** 身份 **/
	public String role;
	/** 讲话状态 （是不是自己） **/
	public String speaker;

	public String online;

	public String isspeak;

	public String isqianmai;

	public String isVolume;

	public String isClick;

	/**
	 * Set only by MeetingServer's isMine methods and not printed by toString.
	 */
	public boolean isMine;

	@Override
	public String toString() {
		return "MeetingExpert{" + "avatar='" + avatar + '\'' + ", name='" + name + '\'' + ", uid='" + uid + '\'' + ", role='" + role + '\'' + ", speaker='" + speaker + '\'' + ", online='"
				+ online + '\'' + ", isspeak='" + isspeak + '\'' + ", isqianmai='" + isqianmai + '\'' + ", isVolume='" + isVolume + '\'' + ", isClick='" + isClick + '\'' + '}';
	}
}
