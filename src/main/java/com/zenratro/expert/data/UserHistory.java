/*
 * Database row with an inherited int id and a searched name string.
 */
package com.zenratro.expert.data;

/**
 * 课程搜索记录（数据库行）
 */
public class UserHistory extends EntityBase {
	public String name;
}
