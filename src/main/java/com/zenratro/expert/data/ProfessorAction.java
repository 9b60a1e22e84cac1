package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 专家动态；post、event、expert、circle 为 JSON 文本
 */
public class ProfessorAction implements Serializable {
	private static final long serialVersionUID = 1L;
	/** moment_type: 1 帖子 2 活动 5 专家 **/
	public String moment_type, moment_friendly_time, post_isupdata;
	public String post, event, expert, circle;
}
