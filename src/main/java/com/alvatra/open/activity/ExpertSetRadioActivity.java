/*
 * Creates or edits the expert's radio station: a title and a price. initData reads the cached
 * UserInfo and ExpertMainBean. It picks the screen title from has_radio, defaults the station name
 * to the user's name plus a fixed suffix when radio_name is empty, and shows price_r. Saving runs
 * checkEmpty on the trimmed fields and then updatePrice. updatePrice converts the price to integer
 * hundredths and posts radio_price and radio_name. On a "success" reply it sets has_radio to 1,
 * stores the name and price in the cached bean, and returns UPDATEALL.
 */
package com.alvatra.open.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DoubleUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;
import com.alvatra.open.bean.ExpertMain;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ExpertSetRadioActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mMIVBack;
	private TextView mMTVtitle;
	private TextView mTVSave;
	/**
	 * Defaults to false. It is set before sending and cleared on success, on failure, or when the
	 * price text cannot be parsed.
	 */
	private boolean isRunning;
	private Context mContext;
	private DsShareUtils mDsShareUtils;
	private ExpertMain.ExpertMainBean mExpertMain;
	private UserInfo mUserInfo;
	private EditText mEditTitle;
	private EditText et_radio_price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_set_radio);
		bindViews();
		initData();
		registerListener();
	}

	private void bindViews() {
		mMIVBack = (ImageView)findViewById(R.id.mIVBack);
		mMTVtitle = (TextView)findViewById(R.id.mTVtitle);
		mTVSave = (TextView)findViewById(R.id.mTVSave);
		mEditTitle = (EditText)findViewById(R.id.mEditTitle);
		et_radio_price = (EditText)findViewById(R.id.et_radio_price);
	}

	private void initData() {
		mContext = this;
		mTVSave.setText("确定");
		mTVSave.setVisibility(View.VISIBLE);
		mDsShareUtils = new DsShareUtils(ExpertSetRadioActivity.this);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mExpertMain = mDsShareUtils.getEntryForShare("mExpertMain", ExpertMain.ExpertMainBean.class);
		// 0 means no station exists yet and shows the creation title. Any other value shows the
		// settings title.
		if (mExpertMain.has_radio == 0) {
			mMTVtitle.setText("创建电台");
		}else {
			mMTVtitle.setText("设置电台");
		}
		if (StringUtils.isNullOrEmpty(mExpertMain.radio_name)) {
			// Used when no station name is stored: the user's display name followed by the suffix.
			mEditTitle.setText(mUserInfo.name+"的个性电台");
		}else {
			mEditTitle.setText(mExpertMain.radio_name);
		}
		et_radio_price.setText(""+DoubleUtils.dealprice(mExpertMain.price_r));
	}

	private void registerListener() {
		mMIVBack.setOnClickListener(this);
		mTVSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mTVSave:
			checkEmpty();
			break;
		default:
			break;
		}
	}

	/**
	 * Both fields are checked after trimming, so text made only of spaces counts as empty.
	 */
	private void checkEmpty() {
		if (StringUtils.isNullOrEmpty(mEditTitle.getText().toString().trim())) {
			Toast.makeText(mContext, "标题不能为空！", Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isNullOrEmpty(et_radio_price.getText().toString().trim())) {
			Toast.makeText(mContext, "价格不能为空", Toast.LENGTH_SHORT).show();
		}else {
			updatePrice();
		}
	}

	private void updatePrice() {
		if (!isRunning) {
			isRunning = true;
			DsHttpUtils mDsHttpUtils = new DsHttpUtils(ExpertSetRadioActivity.this);
			RequestParams params = new RequestParams();
			// Converts the decimal to hundredths, rounded. For example, "9.5" becomes 950.
			int price_v;
			try {
				price_v = (int) Math.round(Double.valueOf(et_radio_price.getText().toString())*100);
			} catch (NumberFormatException e) {
				isRunning = false;
				Toast.makeText(mContext, "价格格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			params.addBodyParameter("radio_price", price_v+"");
			params.addBodyParameter("radio_name", mEditTitle.getText().toString().trim());
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
					"https://api-dev.example/agree/expert/radio/create", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							DsLogUtil.e("onsuccess","responseInfo---" + responseInfo.result);
							// The flag is cleared before parsing, so a malformed reply still
							// allows another save.
							isRunning = false;
							try {
								com.alvatra.open.bean.Result mResult = JSONObject.parseObject(responseInfo.result,com.alvatra.open.bean.Result.class);
								if (mResult.res.equals("success")) {
									ExpertMain.ExpertMainBean mExpertMain = mDsShareUtils.getEntryForShare("mExpertMain", ExpertMain.ExpertMainBean.class);
									// Setting has_radio to 1 makes the next opening of this screen
									// show the settings title instead of the creation title.
									mExpertMain.has_radio = 1;
									mExpertMain.radio_name = mEditTitle.getText().toString().trim();
									// The price is recomputed from the field at the time of the
									// reply, with the same hundredths rounding as the request.
									mExpertMain.price_r = (int) Math.round(Double.valueOf(et_radio_price.getText().toString())*100);
									mDsShareUtils.setShareForEntry("mExpertMain", mExpertMain);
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
