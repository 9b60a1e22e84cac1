/*
 * Lets a user sign in with phone and password or through QQ authorization, and opens the
 * registration and password-recovery screens. A phone/password login posts to the login endpoint.
 * On a success response the parsed user is stored under "Userinfo" through DsShareUtils, its
 * sesstoken is copied to AppConstant.TOKEN, and toWhere decides how the screen is left.
 * Registration, recovery and the third-party page are started for result, and when one returns
 * 50005 with a stored user, the same toWhere runs. The isFirstIn and isFromMy intent extras are
 * read once in initData and decide whether leaving returns to the caller or opens a main screen.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatra.open.activity.ExpertMainActivity;
import com.zenratro.expert.data.ThirdModel;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.fragment.CircleFragment;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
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
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面：手机号密码登录、QQ 登录，注册和找回密码入口
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mEditPhone)
	private EditText mEditPhone;
	@ViewInject(R.id.mEditPass)
	private EditText mEditPass;
	@ViewInject(R.id.mBtnLogin)
	private Button mBtnLogin;
	private DsHttpUtils http;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private Tencent mTencent;
	private boolean isFirstIn = false;// 首次启动进入，登录后进入主页
	private boolean isFromMy = false;// 从"我的"进入，登录后返回

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// These are static xUtils LogUtils fields, so the tag prefix and the disabled info-level
		// logging apply to every later LogUtils call in the process, not only this screen.
		LogUtils.customTagPrefix = "login";
		LogUtils.allowI = false;
		// Binds the @ViewInject fields and the @OnClick handler; it must run before initData,
		// which writes to mTVtitle.
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID, this);
		// Both extras default to false when the starting intent omits them.
		isFirstIn = getIntent().getBooleanExtra("isFirstIn", false);
		isFromMy = getIntent().getBooleanExtra("isFromMy", false);
		mTVtitle.setText("登录");
	}

	@OnClick({ R.id.mIVBack, R.id.mBtnLogin, R.id.mTVRegister,
			R.id.mTVForget, R.id.mIVQQ })
	public void testButtonClick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			onBackPressed();
			break;
		case R.id.mBtnLogin:
			String phone = mEditPhone.getText().toString().trim();
			String password = mEditPass.getText().toString().trim();
			// Only the trimmed length is checked: any 11-character input passes to login, and 10
			// or 12 characters are rejected.
			if (phone.length() != 11) {
				Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
			} else if (password.length() < 6 || password.length() > 18) {
				Toast.makeText(this, "请输入6-18位的密码", Toast.LENGTH_SHORT).show();
			} else {
				login(phone, password);
			}
			break;
		case R.id.mTVRegister:// 注册
			// Both pages use request code 0; onActivityResult ignores the code and acts only on
			// result 50005.
			startActivityForResult(new Intent(this, RegisterActivity.class)
					.putExtra("isRegister", true), 0);
			break;
		case R.id.mTVForget:// 找回密码
			startActivityForResult(new Intent(this, RegisterActivity.class)
					.putExtra("isRegister", false), 0);
			break;
		case R.id.mIVQQ:// QQ登录
			// The authorization result arrives asynchronously on mQQListener.
			mTencent.login(this, "all", mQQListener);
			break;
		default:
			break;
		}
	}

	private void login(String phone, String password) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("password", password);
		// The button stays disabled while the request is in flight so repeated taps cannot send
		// duplicate logins; both callbacks enable it again.
		mBtnLogin.setEnabled(false);
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/user/login", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mBtnLogin.setEnabled(true);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String msg = jsonObject.optString("msg");
							String res = jsonObject.optString("res");
							// The path ["data","user"] makes JsonUtils.getBean descend into
							// data.user before binding UserInfo.
							List<String> listso = new ArrayList<String>();
							listso.add("data");
							listso.add("user");
							mUserInfo = JsonUtils.getBean(responseInfo.result, listso,
									"", UserInfo.class);
							// Both a "success" res and a parsed user are required; otherwise the
							// server msg is shown, which is "" when absent because optString
							// returns an empty string.
							if ("success".equals(res) && mUserInfo != null) {
								AppConstant.TOKEN = mUserInfo.sesstoken;
								mDsShareUtils.setShareForEntry("Userinfo", mUserInfo);
								CircleFragment.isChange = true;
								toWhere();
							} else {
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mBtnLogin.setEnabled(true);
						Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * QQ 授权得到 openid 后到完善资料页（手机号、验证码、宝宝）完成第三方登录
	 */
	IUiListener mQQListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			// The SDK response is cast to JSONObject; optString yields "" when openid is missing.
			String openid = ((JSONObject) response).optString("openid");
			ThirdModel mThirdModel = new ThirdModel();
			mThirdModel.type = "qq";
			mThirdModel.openid = openid;
			// Only openid is taken from the QQ response, so the other profile fields are sent
			// blank.
			mThirdModel.name = "";
			mThirdModel.avatar = "";
			mThirdModel.gender = "";
			startActivityForResult(new Intent(mContext, ThridLoginActivity.class)
					.putExtra("ThirdModel", mThirdModel), 0);
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(mContext, "QQ登录失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * 登录完成：为结果启动的回到调用者（50005，与注册页相同），首次启动或没有上一页时进入主页
	 */
	private void toWhere() {
		// The order matters: a waiting caller or isFromMy wins over isFirstIn. Started plainly on
		// a fresh task, getCallingActivity() is null and isTaskRoot() is true, so toMain runs.
		// Started plainly above another screen, neither branch applies and the screen just
		// finishes.
		if (isFromMy || getCallingActivity() != null) {
			setResult(50005);
		} else if (isFirstIn || isTaskRoot()) {
			toMain();
		}
		// Runs on every path, so the login screen never stays on the back stack after a login.
		finish();
	}

	private void toMain() {
		// Re-reads the stored user instead of the field, because on the 50005 path the login was
		// saved by another screen and mUserInfo here was never set.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		// An is_expert value of "1" picks the expert home screen; a null or other value picks the
		// normal tab screen.
		if (mUserInfo != null && "1".equals(mUserInfo.is_expert)) {
			startActivity(new Intent(this, ExpertMainActivity.class));
		} else {
			startActivity(new Intent(this, MainTabActivity.class));
		}
	}

	/**
	 * 首次启动时不登录也可以进入主页浏览
	 */
	@Override
	public void onBackPressed() {
		if (isFirstIn) {
			startActivity(new Intent(this, MainTabActivity.class));
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册、找回密码、第三方登录成功后都以 50005 返回
		if (resultCode == 50005
				&& mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class) != null) {
			toWhere();
		}
	}
}
