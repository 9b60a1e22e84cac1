/*
 * Serializable holder of a single comment id string, null until set.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 帖子的一级评论
 */
public class CardComment implements Serializable {
	private static final long serialVersionUID = 1L;
	public String post_comment_id;
}
