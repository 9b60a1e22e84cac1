/*
 * Serializable article record with titile, cover, introduction and two link strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 专家发表的文章
 */
public class Articles implements Serializable {
	private static final long serialVersionUID = 1L;
	public String titile, cover, introduction, jump_link, share_link;
}
