/*
 * Database row with an inherited int id and a searched name string.
 */
package com.zenratro.expert.data;

/**
 * 专家搜索记录（数据库行）
 */
public class ExpertHistory extends EntityBase {
	public String name;
}
