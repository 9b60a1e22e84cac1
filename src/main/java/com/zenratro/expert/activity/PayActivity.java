/*
 * Shows a course's purchase packages, computes the total, places an order with the shop server and
 * hands the returned prepay data to the WeChat SDK. The VideoClassRoom comes in the "mDetail"
 * extra, and initData reads its title, price and package list. Tapping pay posts the order;
 * fillData then builds a PayReq signed by getMd5 and sends it through IWXAPI. The payment outcome
 * returns as a "pay_success" or "pay_error" broadcast, handled by a receiver that is registered in
 * onCreate and unregistered in onDestroy; success finishes the screen with result 888.
 */
package com.zenratro.expert.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.AllProAdapter_bak;
import com.zenratro.expert.data.PayInfo;
import com.zenratro.expert.data.Product;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.MD5Util;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 购买课程：选择套餐后微信支付，支付成功以 888 返回
 */
@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseActivity {
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.tv_class_title)
	private TextView tv_class_title;
	@ViewInject(R.id.mLVPrice)
	private ListView mLVPrice;
	@ViewInject(R.id.mTextViewPrice)
	private TextView mTextViewPrice;
	@ViewInject(R.id.mTextViewPay)
	private TextView mTextViewPay;
	private VideoClassRoom mDetail;
	private List<Product> mProducts;
	/**
	 * Defaults to 0, so the first package counts as selected whenever packages exist.
	 */
	private int mSelect = 0;// 选择的套餐
	/**
	 * Stored as a string and parsed in setAllPrice.
	 */
	private String mPrice;// 每节价格（分）
	private DsHttpUtils http;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private PayInfo mPayInfo;
	private IWXAPI mApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		registerBoradcastReceiver();
	}

	private void initData() {
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		mApi = WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID);
		// The extra must be present, because its fields are read without a null check below.
		mDetail = (VideoClassRoom) getIntent().getSerializableExtra("mDetail");
		mTVtitle.setText("购买课程");
		tv_class_title.setText(mDetail.title);
		// 回放阶段（state 2）用回放价
		mPrice = "2".equals(mDetail.state) && !StringUtils.isNullOrEmpty(mDetail.price2)
				? mDetail.price2 : mDetail.price;
		// Replacing an empty price with "0" keeps Double.valueOf in setAllPrice from throwing.
		if (StringUtils.isNullOrEmpty(mPrice)) {
			mPrice = "0";
		}
		// A null package list becomes empty, which makes the total and the order fall back to a
		// single lesson.
		mProducts = mDetail.getmProducts();
		if (mProducts == null) {
			mProducts = new ArrayList<Product>();
		}
		AllProAdapter_bak mAdapter = new AllProAdapter_bak(this, mProducts, 3);
		mAdapter.setPrice(mPrice);
		mLVPrice.setAdapter(mAdapter);
		mLVPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelect = position;
				setAllPrice();
			}
		});
		setAllPrice();
	}

	/** 合计（元）：有套餐时为 每节价格 × 节数 × 折扣 */
	private void setAllPrice() {
		// Example: price "990", package num "10" and value "0.8" give 990 × 10 × 0.8 = 7920 cents,
		// shown as ¥79.2 (10节).
		double all = Double.valueOf(mPrice);
		if (mProducts.size() > 0) {
			Product product = mProducts.get(mSelect);
			all = all * Integer.valueOf(product.num) * Double.valueOf(product.value);
			mTextViewPrice.setText("合计：¥" + all / 100 + "（" + product.num + "节）");
		} else {
			// With no packages, the plain price is shown; "990" becomes ¥9.9.
			mTextViewPrice.setText("合计：¥" + all / 100);
		}
	}

	@OnClick({ R.id.mIVBack, R.id.mTextViewPay })
	public void testButtonClick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mTextViewPay:
			getPayInfo();
			break;
		default:
			break;
		}
	}

	// 下单
	private void getPayInfo() {
		RequestParams params = new RequestParams();
		// Read again at order time so a login made after this screen opened is used; without a
		// stored user, no token header is sent.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		// 会议和视频课（meeting/detail）以 mid 为号
		boolean meeting = !StringUtils.isNullOrEmpty(mDetail.mid);
		// A non-empty mid selects "meeting" with mid as the id; otherwise the order is "voice"
		// with vid.
		params.addBodyParameter("product_type", meeting ? "meeting" : "voice");
		params.addBodyParameter("product_id", meeting ? mDetail.mid : mDetail.vid);
		// Sends the selected package's lesson count, or "1" when there are no packages.
		params.addBodyParameter("product_num",
				mProducts.size() > 0 ? mProducts.get(mSelect).num : "1");
		// Blocks repeat taps while ordering; both callbacks make the view clickable again before
		// handling the response.
		mTextViewPay.setClickable(false);
		http.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/wxpay/order", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mTextViewPay.setClickable(true);
						fillData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mTextViewPay.setClickable(true);
						Toast.makeText(PayActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 支付信息填充并调起微信支付
	private void fillData(String result) {
		List<String> listso = new ArrayList<String>();
		listso.add("data");
		LogUtils.e("payinfo===========" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A non-success order shows the server msg and returns before mPayInfo is touched.
			if (!"success".equals(jsonObject.optString("res"))) {
				Toast.makeText(PayActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			// The bean is bound from the top-level data object and also stored under "PayInfo" for
			// later readers.
			mPayInfo = JsonUtils.getBean(result, listso, "", PayInfo.class);
			mDsShareUtils.setShareForEntry("PayInfo", mPayInfo);
			PayReq req = new PayReq();
			req.appId = AppConstant.WX_APP_ID;
			req.partnerId = mPayInfo.mch_id;
			req.prepayId = mPayInfo.prepay_id;
			req.nonceStr = mPayInfo.nonce_str;
			req.timeStamp = mPayInfo.timestamp;
			// This fixed package value is also signed in getMd5, so the two must match.
			req.packageValue = "Sign=WXPay";
			req.sign = getMd5();
			mApi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("DefaultLocale")
	private String getMd5() {
		// TreeMap orders the keys ascending, giving appid, noncestr, package, partnerid, prepayid,
		// timestamp; the signature depends on this order.
		SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
		parameters.put("appid", AppConstant.WX_APP_ID);
		parameters.put("partnerid", mPayInfo.mch_id);
		parameters.put("prepayid", mPayInfo.prepay_id);
		parameters.put("noncestr", mPayInfo.nonce_str);
		parameters.put("timestamp", mPayInfo.timestamp);
		parameters.put("package", "Sign=WXPay");
		StringBuffer sb = new StringBuffer();
		Iterator<Map.Entry<Object, Object>> it = parameters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Object, Object> entry = it.next();
			Object v = entry.getValue();
			// Null or empty values are left out of the string entirely, key included.
			if (null != v && !"".equals(v)) {
				sb.append(entry.getKey() + "=" + v + "&");
			}
		}
		// The key pair follows the last '&'; the whole string is MD5-hashed as UTF-8 and
		// upper-cased.
		sb.append("key=YOUR_API_KEY");
		return MD5Util.MD5Encode(sb.toString(), "UTF-8").toUpperCase();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions added to the filter in registerBoradcastReceiver reach this
			// method.
			if ("pay_success".equals(intent.getAction())) {
				Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				// Result 888 tells the caller that payment succeeded before the screen closes.
				PayActivity.this.setResult(888);
				finish();
			} else if ("pay_error".equals(intent.getAction())) {
				Toast.makeText(PayActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("pay_success");
		myIntentFilter.addAction("pay_error");
		// Android 13 起动态注册须声明是否接收外部广播；广播只来自本应用
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
