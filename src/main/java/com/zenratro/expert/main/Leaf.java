/*
 * Plain mutable holder for one leaf gift option, filled entirely by the constructor; num is kept
 * as a string, not a number.
 */
package com.zenratro.expert.main;

/**
 * 树叶礼物：选中与未选中的图标、名称、礼物 id 和数量
 */
public class Leaf {
	public boolean isSelect;
	public int id_normal;
	public int id_select;
	public String name;
	public int id;
	public String num;

	public Leaf(boolean isSelect, int id_normal, int id_select, String name, int id, String num) {
		this.isSelect = isSelect;
		this.id_normal = id_normal;
		this.id_select = id_select;
		this.name = name;
		this.id = id;
		this.num = num;
	}
}
