/*
 * Serializable type with no fields, carrying only its serialVersionUID.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 帖子评论
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;
}
