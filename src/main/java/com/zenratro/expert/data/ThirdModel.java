/*
 * Serializable record of five strings: type, openid, name, avatar and gender.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 第三方登录得到的用户信息
 */
public class ThirdModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String type, openid, name, avatar, gender;
}
