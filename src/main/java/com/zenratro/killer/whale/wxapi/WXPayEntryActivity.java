/*
 * Receives the pay SDK's result intent and turns a pay response into an in-app broadcast. When a
 * pay type was recorded, it also shows a toast. It then closes itself.
 */
package com.zenratro.killer.whale.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：errCode 0 为支付成功，发出 pay_success 广播，否则 pay_error；
 * 打赏、图书记下了支付方式和金额，由此提示结果（课程购买由 PayActivity 自己提示）
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID);
		// The screen closes at once when the SDK does not handle the intent.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest delivery before the SDK dispatches it
		// to onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.e("onPayFinish, errCode = " + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			ZenraTroApplication mApp = ZenraTroApplication.getInstance();
			// A pay type of 0 means no toast. Resetting it after the toast keeps a later result
			// from repeating the message.
			if (mApp.getmPayType() != 0) {
				Toast.makeText(this, resp.errCode == 0 ? "支付成功 ¥" + mApp.getmPayPrice() : "支付未完成", Toast.LENGTH_SHORT).show();
				mApp.setmPayType(0);
			}
			Intent intent = new Intent(resp.errCode == 0 ? "pay_success" : "pay_error");
			// Limiting the broadcast to this package keeps it inside the app.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
		// Finishes for every response type, not only pay.
		finish();
	}
}
