// Stand-in switch for the WeChat pay answer: unpaid (user cancel, errCode -2) unless a test calls setPaid(true).
package com.tencent.mm.sdk.openapi;

public final class WXPayStandIn {
	static boolean paid;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}
}
