// Stand-in for the Weibo SDK's WeiboShareSDK: its API accepts every share and answers it the way Weibo does, by starting the sending activity again with the answer (ok) in the extras.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public final class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				activity.startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
						.putExtra("_weibo_resp_errcode", WBConstants.ErrorCode.ERR_OK)
						.putExtra("_weibo_transaction", request.transaction));
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || handler == null || !intent.hasExtra("_weibo_resp_errcode")) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra("_weibo_resp_errcode", WBConstants.ErrorCode.ERR_FAIL);
				resp.transaction = intent.getStringExtra("_weibo_transaction");
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
