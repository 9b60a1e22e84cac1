/*
 * Serializable holder of name, phone and address as public strings, with no logic.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 收货地址（本地保存在 "AdressInfo"）
 */
public class AdressInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name, phone, address;
}
