/*
 * Serializable draft holding only a title string and a content string.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 咨询或回答的草稿
 */
public class NewCard implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title, content;
}
