/*
 * Serializable comment record of three strings: author, content and friendly_time.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 专家主页的评论；author 为 JSON 文本
 */
public class ProfessorPinglun implements Serializable {
	private static final long serialVersionUID = 1L;
	public String author, content, friendly_time;
}
