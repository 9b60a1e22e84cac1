/*
 * Edits an expert's two prices, which are stored and sent as integer hundredths. initData reads
 * the cached ExpertMainBean under "mExpertMain" and fills et_zixun_price from price_q and
 * et_yueke_price from price_v. The same pairing is used when saving. Text watchers keep each field
 * to at most two decimals and stop a leading zero from being followed by a digit. Saving checks
 * that neither field is empty, converts both values, and posts them. On a "success" reply it
 * writes the values back into the cached bean, returns UPDATEALL and finishes.
 */
package com.alvatra.open.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DoubleUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;
import com.alvatra.open.bean.ExpertMain;
import com.alvatra.open.bean.Result;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ExpertSetPriceActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mMIVBack;
	private TextView mMTVtitle;
	private TextView mTVSave;
	private DsShareUtils mDsShareUtils;
	private ExpertMain.ExpertMainBean mExpertMain;
	private Context mContext;
	private LinearLayout ll_root;
	/**
	 * Guards against duplicate saves. It is set true before sending and cleared in onSuccess or
	 * onFailure; taps made while it is true do nothing.
	 */
	private boolean isRunning = false;
	private EditText et_zixun_price;
	private EditText et_yueke_price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_setpricee);
		bindViews();
		initData();
		registerListener();
	}

	private void bindViews() {
		et_zixun_price = (EditText)findViewById(R.id.et_zixun_price);
		et_yueke_price = (EditText)findViewById(R.id.et_yueke_price);
		mMIVBack = (ImageView)findViewById(R.id.mIVBack);
		mMTVtitle = (TextView)findViewById(R.id.mTVtitle);
		mTVSave = (TextView)findViewById(R.id.mTVSave);
		ll_root = (LinearLayout)findViewById(R.id.ll_root);
		mTVSave.setVisibility(View.VISIBLE);
	}

	private void initData() {
		mContext  = this;
		mDsShareUtils = new DsShareUtils(this);
		mMTVtitle.setText("设置价格");
		mExpertMain = mDsShareUtils.getEntryForShare("mExpertMain", ExpertMain.ExpertMainBean.class);
		// The stored values are integers in hundredths. DoubleUtils.dealprice turns them into the
		// text shown for editing.
		et_zixun_price.setText(""+DoubleUtils.dealprice(mExpertMain.price_q));
		et_yueke_price.setText(""+DoubleUtils.dealprice(mExpertMain.price_v));
	}

	private void registerListener() {

		mTVSave.setOnClickListener(this);
		mMIVBack.setOnClickListener(this);

		

		// Touching the root layout hides the soft keyboard. Returning false lets the touch go on
		// to normal handling.
		ll_root.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				StringUtils.hideSoftKeyBoard(ExpertSetPriceActivity.this);
				return false;
			}
		});
		et_yueke_price.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: "12.345" has its point at index 2, so 6 - 1 - 2 = 3 > 2 and the text is
				// cut to subSequence(0, 5) = "12.34". The setText call fires this watcher again
				// with "12.34", where 5 - 1 - 2 = 2, so it stops.
				if( s.toString().contains(".")){//先看看有没有小数点

					if( s.length() - 1 - s.toString().indexOf(".") > 2 ){//小数点后多于两位
						//取字符串s中从0到小数点后两位的子串
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						et_yueke_price.setText(s);  //替换文本框中文本
						et_yueke_price.setSelection(s.length());//让光标指到末尾
					}
				}
				// substring(0) is the whole trimmed string, so this matches only a lone ".". It
				// becomes "0." with the cursor after the point, at position 2.
				if(  s.toString().trim().substring( 0 ).equals( "." ) ){  //只输入了一个点
					//给字符串s前面加个"0"
					s = "0" + s;
					et_yueke_price.setText(s);
					et_yueke_price.setSelection( 2 );
				}
				// Example: "05" starts with "0", is longer than 1, and its second character is
				// "5", so the field is reset to "0". "0.5" passes unchanged.
				if(  s.toString().startsWith("0")
						&& s.toString().trim().length() > 1 ){  //以“0”开头，而且长度大于1

					if( !s.toString().substring( 1 , 2 ).equals( "." ) ) { //而第二个字符不为“.”号
						et_yueke_price.setText(s.subSequence(0, 1));
						et_yueke_price.setSelection( 1 );
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		
		// Applies the same three rules as the watcher above to the other price field.
		et_zixun_price.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if( s.toString().contains(".")){//先看看有没有小数点

					if( s.length() - 1 - s.toString().indexOf(".") > 2 ){//小数点后多于两位
						//取字符串s中从0到小数点后两位的子串
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						et_zixun_price.setText(s);  //替换文本框中文本
						et_zixun_price.setSelection(s.length());//让光标指到末尾
					}
				}
				if(  s.toString().trim().substring( 0 ).equals( "." ) ){  //只输入了一个点
					//给字符串s前面加个"0"
					s = "0" + s;
					et_zixun_price.setText(s);
					et_zixun_price.setSelection( 2 );
				}
				if(  s.toString().startsWith("0")
						&& s.toString().trim().length() > 1 ){  //以“0”开头，而且长度大于1

					if( !s.toString().substring( 1 , 2 ).equals( "." ) ) { //而第二个字符不为“.”号
						et_zixun_price.setText(s.subSequence(0, 1));
						et_zixun_price.setSelection( 1 );
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mTVSave:
			uodatePrice();
			break;
		default:
			break;
		}
	}

	private void uodatePrice() {
		// Only emptiness is checked here. The text is parsed with Double.valueOf below.
		if (StringUtils.isNullOrEmpty(et_zixun_price.getText().toString())) {
			Toast.makeText(mContext, "语音咨询的价格不能为空", Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isNullOrEmpty(et_yueke_price.getText().toString())) {
			Toast.makeText(mContext, "约课的价格不能为空", Toast.LENGTH_SHORT).show();
		}else {
			// A tap made while a request is in flight falls through this check and does nothing.
			if (!isRunning) {
				isRunning = true;
				DsHttpUtils mDsHttpUtils = new DsHttpUtils(ExpertSetPriceActivity.this);
				RequestParams params = new RequestParams();
				// Converts the decimal to hundredths, rounded to the nearest one. For example,
				// "12.5" becomes 1250 and "19.99" becomes 1999.
				int price_v = (int) Math.round(Double.valueOf(et_yueke_price.getText().toString())*100);
				int price_q = (int) Math.round(Double.valueOf(et_zixun_price.getText().toString())*100);
				// Both prices go as decimal strings of the rounded hundredths, for example "1999".
				params.addBodyParameter("price_v", ""+price_v);
				params.addBodyParameter("price_q", ""+price_q);
				mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
						"https://api-dev.example/" + AppConstant.USERUPDATEPRICE, params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								
								DsLogUtil.e("onsuccess","responseInfo---" + responseInfo.result);
								// The flag is cleared before parsing, so a malformed reply still
								// allows another save.
								isRunning = false;
								try {
									Result mResult = JSONObject.parseObject(responseInfo.result,Result.class);
									if (mResult.res.equals("success")) {
										// The cached bean is reloaded and only the two prices are
										// overwritten, so its other fields keep their stored
										// values. The prices are recomputed from the field text at
										// the time of the reply, with the same rounding.
										ExpertMain.ExpertMainBean mExpertMain = mDsShareUtils.getEntryForShare("mExpertMain", ExpertMain.ExpertMainBean.class);
										mExpertMain.price_v = (int) Math.round(Double.valueOf(et_yueke_price.getText().toString())*100);
										mExpertMain.price_q = (int) Math.round(Double.valueOf(et_zixun_price.getText().toString())*100);
										mDsShareUtils.setShareForEntry("mExpertMain", mExpertMain);
										// ExpertSetActivity records UPDATEALL and passes it on
										// when it closes.
										setResult(ExpertMainActivity.UPDATEALL);
										finish();
									}else {
										Toast.makeText(mContext, mResult.msg, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onStart() {
								// Also sets the flag here. isRunning was already true from the tap
								// that sent the request.
								isRunning = true;
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								isRunning = false;
							}
						});
			}

		}
	}

}
