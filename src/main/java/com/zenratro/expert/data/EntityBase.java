/*
 * Gives subclasses an int id through a getter and setter; it is 0 until set.
 */
package com.zenratro.expert.data;

/**
 * 数据库行的基类：id 为自增主键
 */
public class EntityBase {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
