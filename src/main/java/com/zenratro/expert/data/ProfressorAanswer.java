/*
 * Serializable answer record of eight strings; like_num and is_like stay text, not numbers.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 专家的咨询回答；author 为 JSON 文本
 */
public class ProfressorAanswer implements Serializable {
	private static final long serialVersionUID = 1L;
	public String consult_id, title, issue, issue_at, answer, author, is_like, like_num;
}
