/*
 * Serializable order result of six strings; total_fee stays text and is not parsed here.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 微信支付下单结果，total_fee 单位为分
 */
public class PayInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mch_id, prepay_id, nonce_str, timestamp, total_fee, out_trade_no;
}
