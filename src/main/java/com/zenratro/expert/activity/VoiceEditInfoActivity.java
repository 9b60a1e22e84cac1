/*
 * Lets the user edit a course's introduction or, when the launching intent carries tigang set to
 * true, its outline, then posts the text to the server and hands the saved value back to the
 * caller. onCreate binds the views, reads the intent extras into fields and wires one click
 * listener. The send button calls mEditDetail, which builds a POST to the intro or outline edit
 * URL for vid. The isRunning flag, set by the request callbacks, stops a second send from starting
 * while one is in flight. Only a response whose res is success closes the screen, with result code
 * 10003.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑课程介绍和提纲
 * 
 * 
 */
public class VoiceEditInfoActivity extends BaseActivity {
	private EditText mEditTextInput;
	private LinearLayout mTVSend;
	private TextView mTVtitle;
	private ImageView mIVBack;

	/**
	 * True from the request's onStart until its success or failure callback; while it is true,
	 * send clicks are ignored.
	 */
	private boolean isRunning = false;
	private DsHttpUtils mDsHttpUtils;
	private UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;
	private Context mContext;
	private boolean isTigang = false;
	private String vid;
	private String intro;
	/**
	 * Text the server returns after a successful save; it is what goes back to the caller.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voiceeditinfo);
		mContext = this;
		initViews();
		initData();
		registerListener();
	}

	/**
	 * Asks for the soft keyboard to open when the window gets focus and resizes the layout to fit
	 * above it, so typing can start without tapping the field first.
	 */
	private void showKeyboardOnEntry() {
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void initViews() {
		mEditTextInput = (EditText) findViewById(R.id.mEditTextInput);
		mTVSend = (LinearLayout) findViewById(R.id.mLinearLayoutShare);
		mTVtitle = (TextView) findViewById(R.id.mTVtitle);
		mIVBack = (ImageView) findViewById(R.id.mIVBack);
		showKeyboardOnEntry();
	}

	private void initData() {
		mDsHttpUtils = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(mContext);
		isTigang = getIntent().getBooleanExtra("tigang", false);
		vid = getIntent().getStringExtra("vid");
		intro=getIntent().getStringExtra("intro");
		// Fills the box with the intro passed in by the caller, so editing starts from the current
		// text.
		if (StringUtils.isNullOrEmpty(content)){
			mEditTextInput.setText(intro);
		}
		
		// The same screen serves both fields: only the title and hint differ here, and the same
		// flag later picks the URL and the response key.
		if (isTigang) {
			mTVtitle.setText("编辑提纲");
			mEditTextInput.setHint("此处可以输入课程提纲");
		} else {
			mTVtitle.setText("课程介绍");
			mEditTextInput.setHint("此处可以输入课程介绍");
		}

	}

	private void registerListener() {
		mTVSend.setOnClickListener(mOnClickListener);
		mIVBack.setOnClickListener(mOnClickListener);
	}
	

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mIVBack:
				finish();
				break;
			case R.id.mLinearLayoutShare:
				// Dropping clicks while a save is running keeps the same text from being posted
				// twice.
				if (!isRunning) {
					// 添加介绍和提纲
					mEditDetail();
				}
				break;

			default:
				break;
			}
		}
	};

	private void mEditDetail() {
		RequestParams params = new RequestParams();
		// The session token comes from the UserInfo stored under the key Userinfo; when none is
		// stored, the request goes out without the sesstoken header.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null){
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("content", mEditTextInput.getText().toString());
		String url=null;
		// Both endpoints take the same single content body parameter; only the path appended for
		// vid differs.
		if (isTigang){
			url=AppConstant.getUrl(vid, "/outline/edit");
			}else{
			url=AppConstant.getUrl(vid, "/intro/edit");
		}
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						isRunning = true;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						isRunning = false;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isRunning = false;
						DsLogUtil
								.e("edit", "responseInfo---" + responseInfo.result);
						try {
							// Expects an object with res, msg and data, where data is itself a
							// JSON string holding the saved outline or intro; a parse error is
							// only printed, and the screen stays open.
							JSONObject jsonObject = new JSONObject(
									responseInfo.result.toString());
							String msg = jsonObject.optString("msg");
							String res = jsonObject.optString("res");
							String data = jsonObject.optString("data");
							if (res.equals("success")) {
								if (isTigang) {
									JSONObject jsonObject1 = new JSONObject(data);
									content = jsonObject1.optString("outline");
									// The caller gets result code 10003, with the saved text under
									// the extra content.
									setResult(10003,
											new Intent().putExtra("content",
													content));
									finish();
								} else {
									JSONObject jsonObject1 = new JSONObject(data);
									content = jsonObject1.optString("intro");
									setResult(10003,
											new Intent().putExtra("content",
													content));
									finish();
								}
								
							}else{
								// Any res other than success shows the server's msg and keeps the
								// typed text, so the user can send again.
								Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
