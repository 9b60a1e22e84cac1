/*
 * Serializable notice of two strings; is_readed is text, not a boolean.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 圈动态通知；post 为帖子的 JSON 文本
 */
public class Quandongtai implements Serializable {
	private static final long serialVersionUID = 1L;
	public String post, is_readed;
}
