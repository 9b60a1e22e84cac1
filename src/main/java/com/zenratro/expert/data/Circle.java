/*
 * Serializable circle record of four strings; has_voice and is_focused stay text, not booleans.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 圈子
 */
public class Circle implements Serializable {
	private static final long serialVersionUID = 1L;
	/** is_focused: "1" 已关注 **/
	public String circle_id, name, has_voice, is_focused;
}
