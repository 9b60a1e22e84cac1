/*
 * Serializable post detail made of four plain string fields, with no behaviour.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 帖子详情；author 为作者的 JSON 文本
 */
public class CardDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String author, head_photo, name, type;
}
