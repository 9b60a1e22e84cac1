/*
 * Holds five int unread counts as public fields; each is 0 until set.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 未读角标（data.badges）
 */
public class Badges implements Serializable {
	private static final long serialVersionUID = 1L;
	public int dialog_badge, sns_badge, consult2_badge, message_badge, consult_badge;
}
