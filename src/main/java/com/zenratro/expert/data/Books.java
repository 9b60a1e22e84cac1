/*
 * Serializable book record with title, cover, introduction and two link strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 专家的书
 */
public class Books implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title, cover, introduction, jump_link, share_link;
}
