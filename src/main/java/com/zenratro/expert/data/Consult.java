/*
 * Serializable consult record of thirteen public strings; flags and counts such as is_answer,
 * is_read and unread_num stay text, so callers must compare or parse them.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 咨询；author、expert、chat_with 为 JSON 文本（ConsultItem）
 */
public class Consult implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title, issue, issue_at, answer, answer_at, is_answer, is_read, unread_num;
	public String author, expert, chat_with, last_message, last_message_send_time;
}
