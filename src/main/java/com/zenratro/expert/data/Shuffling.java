/*
 * Serializable holder of one url string.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 活动海报
 */
public class Shuffling implements Serializable {
	private static final long serialVersionUID = 1L;
	public String url;
}
