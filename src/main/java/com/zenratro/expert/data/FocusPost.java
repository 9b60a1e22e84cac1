/*
 * Serializable post summary of four strings, with post and circle ids kept as text.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 动态里的帖子；author 为作者的 JSON 文本（FocusProfessor）
 */
public class FocusPost implements Serializable {
	private static final long serialVersionUID = 1L;
	public String post_id, circle_id, title, author;
}
