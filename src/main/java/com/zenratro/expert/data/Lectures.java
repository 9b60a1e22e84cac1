/*
 * Serializable lecture record with titile, links, lecture_time and location as strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 专家的讲座
 */
public class Lectures implements Serializable {
	private static final long serialVersionUID = 1L;
	public String titile, cover, introduction, jump_link, share_link, lecture_time, location;
}
