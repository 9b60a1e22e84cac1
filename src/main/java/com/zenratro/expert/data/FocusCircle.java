/*
 * Serializable circle summary of four strings: id, name, cover and introduction.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 动态里的圈子
 */
public class FocusCircle implements Serializable {
	private static final long serialVersionUID = 1L;
	public String circle_id, name, cover, introduction;
}
