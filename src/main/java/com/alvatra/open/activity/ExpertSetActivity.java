/*
 * Runs the expert settings screen. It opens the price, profile and radio editors, and it handles
 * logout. onCreate binds the views, reads the cached Version, UserInfo and VersionDownLoad entries
 * from DsShareUtils, and then makes this activity the click listener. The three editors are
 * started with request code 0. A UPDATEALL result from any of them sets updateinfo, so leaving
 * this screen passes UPDATEALL on to its caller. Logout sends a logout request, clears the cached
 * user info and opens LoginActivity.
 */
package com.alvatra.open.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.Version;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.fragment.CircleFragment;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.ScreenManager;
import com.zenratro.expert.view.ExitDialog;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class ExpertSetActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_setprice;
	private TextView tv_setRadio;
	private TextView tv_exit;
	private TextView tv_updateUserInfo;
	
	private ImageView mMIVBack;
	private TextView mMTVtitle;
	private boolean isNew = true;

	private Version version;
	private DsShareUtils mDsShareUtils;
	private ExitDialog dialogExit;
	private DsHttpUtils http;
	private UserInfo mUserInfo;
	private VersionDownLoad mVersion;
	private VersionDownLoad versionDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_set);
		// The order matters: initData writes the title into mMTVtitle and registerListener
		// attaches to the views, so both need bindViews to have run first.
		bindViews();
		initData();
		registerListener();
	}

	private void bindViews() {
		tv_setprice = (TextView) findViewById(R.id.tv_setprice);
		tv_updateUserInfo = (TextView) findViewById(R.id.tv_updateUserInfo);
		tv_setRadio = (TextView) findViewById(R.id.tv_setRadio);
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		
		mMIVBack = (ImageView) findViewById(R.id.mIVBack);
		mMTVtitle = (TextView) findViewById(R.id.mTVtitle);
	}

	private void initData() {
		mMTVtitle.setText("设置");
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(ExpertSetActivity.this);
		// These entries are read once, when the screen is created. Later changes to shared storage
		// are not seen until the activity is recreated.
		version = mDsShareUtils.getEntryForShare("Version", Version.class);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mVersion = mDsShareUtils.getEntryForShare("download",VersionDownLoad.class);
	}

	private void registerListener() {
		tv_setprice.setOnClickListener(this);
		tv_updateUserInfo.setOnClickListener(this);
		tv_setRadio.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		
		mMIVBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mIVBack:
			back();
			break;
		case R.id.tv_setprice:
			startActivityForResult(new Intent(this, ExpertSetPriceActivity.class), 0);
			break;
		case R.id.tv_updateUserInfo:
			startActivityForResult(new Intent(this, ExpertUserInfoActivity.class), 0);
			break;
		case R.id.tv_setRadio:
			startActivityForResult(new Intent(this, ExpertSetRadioActivity.class), 0);
			break;
		case R.id.tv_exit:
			// With no cached user info, the confirmation dialog and the server call are skipped.
			// The screen goes straight to local cleanup and the login screen.
			if (mUserInfo == null) {
				fillData();
			} else {
				dialog();
			}
			break;
		// These two ids are not among the views bound in bindViews. dialogExit is built with this
		// activity as its second argument. The logout request runs asynchronously, and fillData
		// clears local state at once without waiting for the reply.
		case R.id.mButtonExit:
			exit();
			fillData();
			
			break;
		case R.id.mButtonCancel:
			dialogExit.dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key runs back() so that UPDATEALL is set as the result if needed. The method
		// then returns whatever the default key handling returns.
		case KeyEvent.KEYCODE_BACK:
			back();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// updateinfo is true only after some child screen returned UPDATEALL. In that case the
		// same code is forwarded; otherwise the screen finishes without setting a result.
		if (updateinfo) {
			setResult(ExpertMainActivity.UPDATEALL);
			finish();
		}else {
			finish();
		}
	}

	/**
	 * Starts false and is set only in onActivityResult. It never goes back to false while this
	 * activity lives.
	 */
	private boolean updateinfo = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode rather than requestCode because all three child screens use
		// request code 0.
		switch (resultCode) {
		case ExpertMainActivity.UPDATEALL:
			updateinfo = true;
			break;
		default:
			break;
		}
	}

	// 退出对话框
	private void dialog() {
		// A new dialog is built on each tap. dialogExit keeps the latest one so the cancel button
		// and fillData can dismiss it.
		dialogExit = new ExitDialog(this, this, 0);
		dialogExit.show();
	}

	private void exit() {
		RequestParams params = new RequestParams();
		if (mUserInfo != null) {
			// The session token is sent as a header only when user info was cached. Without it,
			// the request carries no token.
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		// The callbacks only log, plus a network toast on failure. The response body is not used
		// to decide anything.
		http.send(HttpRequest.HttpMethod.POST, "https://api-dev.example/user/logout",
				params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuc---" + responseInfo.result);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						Toast.makeText(ExpertSetActivity.this, "请检查网络连接",
								Toast.LENGTH_SHORT).show();
					}

				});

	}

	protected void fillData() {
		// Order: drop the cached user info, flag CircleFragment, dismiss any open dialog, set
		// result 100, let ScreenManager exit, then start LoginActivity and finish this screen.
		mDsShareUtils.clearShare("Userinfo");
		CircleFragment.isChange = true;
		if (dialogExit != null) {
			dialogExit.dismiss();
		}
		setResult(100);
		ScreenManager.getScreenManager().exit(ExpertSetActivity.class);
		startActivity(new Intent(ExpertSetActivity.this, LoginActivity.class));
		finish();
	}
}
