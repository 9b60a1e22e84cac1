/*
 * Serializable leaf item; price and num stay strings and must be parsed before arithmetic.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 树叶商品，价格单位为分
 */
public class LeafsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String leaf_id, name, image, price, localpath, num, out_trade_no;
}
