/*
 * Serializable activity record of eighteen strings; coordinates, price and counts all stay text.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 活动；price 为整数元
 */
public class Tree implements Serializable {
	private static final long serialVersionUID = 1L;
	/** etype: "2" 外链活动（jump_url） **/
	public String event_id, etype, title, cover, introduction, intro_link, jump_url;
	/**
	 * latitude, longitude and price must be parsed before any distance or price arithmetic.
	 */
	public String event_time, event_address, distance, latitude, longitude, price, contact;
	public String comment_count, is_focused, share_image, share_link;
}
