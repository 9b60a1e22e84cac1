/*
 * Serializable activity summary of four strings: id, title, cover and introduction.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 动态里的活动
 */
public class FocusAction implements Serializable {
	private static final long serialVersionUID = 1L;
	public String event_id, title, cover, introduction;
}
