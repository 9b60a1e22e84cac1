package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 专家分类；e_list 为 ExpertEntity 的 JSON 数组文本
 */
public class ProfessorItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String category_id, category_name, e_list;
}
