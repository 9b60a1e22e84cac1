/*
 * Serializable wrapper of one fans_num string, not parsed as a number.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 粉丝数
 */
public class Fans implements Serializable {
	private static final long serialVersionUID = 1L;
	public String fans_num;
}
