/*
 * Serializable expert page record of eighteen strings; counts such as fans_num and like_num, and
 * flags such as is_focused, all stay text for callers to parse.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 专家主页；lectures、articles、books 为 JSON 数组文本
 */
public class ProfresorEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String user_id, name, avatar, background, introduction, tags, expert_type, is_expert;
	public String is_focused, is_like, fans_num, like_num, comments_num, share_image, share_link;
	public String lectures, articles, books;
}
