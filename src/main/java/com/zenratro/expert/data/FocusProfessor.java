/*
 * Serializable person summary of five strings, with expert_type kept as text.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 动态里的专家或作者
 */
public class FocusProfessor implements Serializable {
	private static final long serialVersionUID = 1L;
	public String user_id, name, avatar, tags, expert_type;
}
