/*
 * Serializable expert list entry of six strings; no field is checked or parsed here.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 专家列表项
 */
public class ExpertEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/** expert_type: "1" 专家 **/
	public String user_id, name, avatar, cover, tags, expert_type;
}
