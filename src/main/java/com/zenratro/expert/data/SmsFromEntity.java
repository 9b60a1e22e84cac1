/*
 * Serializable sender record of five strings, with is_pro and is_expert kept as text.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 私信对方
 */
public class SmsFromEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String user_id, name, avatar, is_pro, is_expert;
}
