// Stand-in switch for the WeChat pay answer: unpaid (user cancel, errCode -2) unless a test calls setPaid(true); a paid order is also notified to the shop backend, as WeChat's pay notification does.
package com.tencent.mm.sdk.openapi;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class WXPayStandIn {
	static boolean paid;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** POSTs prepay_id and result_code SUCCESS to the shop's notify address before the app hears the answer. */
	static void notifyPaid(final String prepayId) {
		Thread notify = new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example/wxpay/notify").openConnection();
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					OutputStream out = c.getOutputStream();
					out.write(("prepay_id=" + URLEncoder.encode(String.valueOf(prepayId), "UTF-8") + "&result_code=SUCCESS").getBytes("UTF-8"));
					out.close();
					c.getInputStream().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		notify.start();
		try {
			notify.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
