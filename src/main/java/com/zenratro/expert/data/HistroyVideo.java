/*
 * Serializable past-class record of six strings, all kept as text, stime included.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 往期课程；列表外层的 next、gifts 也读进这个类
 */
public class HistroyVideo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String vid, title, cover, stime, next, gifts;
}
