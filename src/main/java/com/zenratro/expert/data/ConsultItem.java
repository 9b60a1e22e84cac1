/*
 * Serializable person record in which plain and expert_ name and avatar fields sit side by side.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 咨询里的提问人或专家
 */
public class ConsultItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String user_id, name, avatar, expert_name, expert_avatar, tags;
}
