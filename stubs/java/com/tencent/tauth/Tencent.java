// Stand-in for the QQ SDK's Tencent: shares are accepted and answered onComplete; login answers a stand-in QQ account (openid, access_token).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.open.utils.ThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final String STAND_IN_OPENID = "QQSTANDIN0000000000000000000001";
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// Params are ignored, and every share completes with ret 0 without opening QQ.
		answer(listener, "{\"ret\":0}");
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		answer(listener, "{\"ret\":0,\"openid\":\"" + STAND_IN_OPENID + "\",\"access_token\":\"standin-token-" + appId
				+ "\",\"expires_in\":7776000,\"pay_token\":\"\"}");
		return 0;
	}

	private static void answer(final IUiListener listener, final String json) {
		if (listener == null) {
			return;
		}
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(new JSONObject(json));
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), json));
				}
			}
		});
	}
}
