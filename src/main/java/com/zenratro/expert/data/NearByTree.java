/*
 * Serializable person record of nine strings; flags such as is_pro, is_expert and is_focused stay
 * text.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 附近的人 / 粉丝；babies 为宝宝的 JSON 数组文本
 */
public class NearByTree implements Serializable {
	private static final long serialVersionUID = 1L;
	public String user_id, name, avatar, location, distance, babies, is_pro, is_expert, is_focused;
}
