// Stand-in for the WeChat SDK's WXAPIFactory: its IWXAPI accepts every request and answers it the way WeChat does, by starting the app's <package>.wxapi entry activity with the answer in the extras.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// Always true without registering anything; checkSignature is ignored too.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				BaseResp resp;
				String entry;
				if (req instanceof PayReq) {
					PayResp pay = new PayResp();
					pay.prepayId = ((PayReq) req).prepayId;
					pay.errCode = WXPayStandIn.paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
					if (WXPayStandIn.paid) {
						WXPayStandIn.notifyPaid(pay.prepayId);
					}
					resp = pay;
					entry = ".wxapi.WXPayEntryActivity";
				} else {
					resp = new SendMessageToWX.Resp();
					resp.errCode = BaseResp.ErrCode.ERR_OK;
					entry = ".wxapi.WXEntryActivity";
				}
				resp.transaction = req.transaction;
				Bundle extras = new Bundle();
				resp.toBundle(extras);
				Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + entry))
						.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The answer is made up here rather than by WeChat, and started only if the entry
				// activity resolves. True comes back even when nothing is started.
				if (context.getPackageManager().resolveActivity(intent, 0) != null) {
					context.startActivity(intent);
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wxapi_command_type")) {
					return false;
				}
				BaseResp resp = intent.getIntExtra("_wxapi_command_type", 0) == ConstantsAPI.COMMAND_PAY_BY_WX
						? new PayResp() : new SendMessageToWX.Resp();
				resp.fromBundle(intent.getExtras());
				handler.onResp(resp);
				return true;
			}
		};
	}
}
