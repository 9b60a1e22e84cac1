/*
 * Shows the chat settings screen for one conversation partner and carries out actions on them. The
 * actions are opening their profile, and three dialog-driven POST requests to a report endpoint, a
 * blacklist endpoint and a dialog-delete endpoint. initData loads the partner from a serialized
 * SmsFromEntity extra and the session token from the stored UserInfo; every request reads both
 * later. All three dialogs share one click listener, mOnclcker, which maps button ids to requests,
 * and each request dismisses the dialogs on success. Leaving by the back icon or the back key
 * returns result code 168 with an isClear flag.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.SmsFromEntity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CancelDialog;
import com.zenratro.expert.view.HeimingdanDialog;
import com.zenratro.expert.view.JubaoDialog;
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

@ContentView(R.layout.smssetchat)
public class SettingChatUser extends BaseActivity {

	private DsHttpUtils http;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	/**
	 * Sent back as the "isClear" extra when the screen closes; it starts false, and only the
	 * mButtonExit handler in mOnclcker sets it true, never back to false.
	 */
	private boolean isCealer = false;
	/**
	 * -168 means no list position: it is the getIntExtra default, and clear()'s success handler
	 * checks it before calling mSmsChageAll.clear.
	 */
	private int mComePostion = -168;
	private CancelDialog dialogDEL;
	private HeimingdanDialog dialogHMD;
	private JubaoDialog dialogQB;
	/**
	 * Static, so it is shared by every instance; it is set from outside through setmSmsChage and
	 * read here only in clear()'s success handler.
	 */
	static SmsChage mSmsChageAll;

	public static SmsChage getmSmsChage() {
		return mSmsChageAll;
	}

	public static void setmSmsChage(SmsChage mSmsChage) {
		SettingChatUser.mSmsChageAll = mSmsChage;
	}

	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mImageViewHeader)
	private ImageView mImageViewHeader;
	@ViewInject(R.id.mTextViewChatName)
	private TextView mTextViewChatName;
	@ViewInject(R.id.mLinearLayoutPerson)
	private LinearLayout mLinearLayoutPerson;
	@ViewInject(R.id.mLinearLayoutJubao)
	private LinearLayout mLinearLayoutJubao;
	@ViewInject(R.id.mLinearLayoutHeimingdan)
	private LinearLayout mLinearLayoutHeimingdan;
	@ViewInject(R.id.mLinearLayoutCancel)
	private LinearLayout mLinearLayoutCancel;

	SmsFromEntity mSmsFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These LogUtils fields are static, so the settings hold for logging across the whole
		// process, not just this screen.
		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;
		// Injection must run before initData, which writes to mTVtitle and the header views; those
		// fields are null until then.
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		http = new DsHttpUtils(this);
		mTVtitle.setText("聊天设置");
		mDsShareUtils = new DsShareUtils(this);
		// A missing extra gives -168, so clear() then leaves the shared SmsChage listener alone.
		mComePostion = getIntent().getIntExtra("postion", -168);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		// Null when the extra is absent; the two guarded lines below and the mLinearLayoutPerson
		// click case skip their work in that case.
		mSmsFrom = (SmsFromEntity) getIntent().getSerializableExtra("mSmsFrom");
		if(mSmsFrom != null && !StringUtils.isNullOrEmpty(mSmsFrom.avatar))
			BitmapHelp.getBitmapUtils(this, 2).display(mImageViewHeader, mSmsFrom.avatar);
		if(mSmsFrom != null)
			mTextViewChatName.setText(mSmsFrom.name);
	}

	@OnClick({ R.id.mLinearLayoutCancel, R.id.mLinearLayoutHeimingdan, R.id.mLinearLayoutJubao,
			R.id.mLinearLayoutPerson, R.id.mIVBack })
	public void onclik(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			Intent intent = new Intent();
			intent.putExtra("isClear", isCealer);
			// The caller gets code 168 with the isClear flag; onKeyDown sends the same pair, so
			// both ways out report alike.
			setResult(168, intent);
			finish();
			break;
		case R.id.mLinearLayoutPerson:
			if (mSmsFrom == null)
				break;
			Intent intent1 = new Intent();
			// A partner with is_pro or is_expert equal to "1" opens ProfessorActivity; anyone
			// else, including when both fields are null, opens PersonInfomationActivity, and
			// "1".equals keeps a null field from being dereferenced.
			if (!"1".equals(mSmsFrom.is_pro) && !"1".equals(mSmsFrom.is_expert))
				intent1.setClass(this, PersonInfomationActivity.class);
			else
				intent1.setClass(this, ProfessorActivity.class);
			intent1.putExtra("userid", mSmsFrom.user_id);
			intent1.putExtra("username", mSmsFrom.name);
			startActivity(intent1);
			break;
		case R.id.mLinearLayoutJubao:
			jubaoDialog();
			break;
		case R.id.mLinearLayoutHeimingdan:
			heimingdanDialog();
			break;
		case R.id.mLinearLayoutCancel:
			cancelDialog();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; it sets the same result as the back icon before
		// finishing, and the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("isClear", isCealer);
			setResult(168, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void jubaoDialog() {
		// Each call builds a new dialog and overwrites the field, so dialogdismiss reaches only
		// the most recent dialog of each kind.
		dialogQB = new JubaoDialog(this, mOnclcker);
		dialogQB.show();
	}

	private void heimingdanDialog() {
		dialogHMD = new HeimingdanDialog(this, mOnclcker);
		dialogHMD.show();
	}

	private void cancelDialog() {
		dialogDEL = new CancelDialog(this, mOnclcker);
		dialogDEL.show();
	}

	/**
	 * Dismisses every dialog created so far, whichever one started the action; the fields stay
	 * non-null afterwards, so a later call dismisses them again.
	 */
	private void dialogdismiss() {
		if (dialogDEL != null)
			dialogDEL.dismiss();
		if (dialogHMD != null)
			dialogHMD.dismiss();
		if (dialogQB != null)
			dialogQB.dismiss();
	}

	/**
	 * Posts to the dialog-delete endpoint with the partner's user_id in the path and the session
	 * token as a header. On a "success" res it closes the dialogs and shows a toast. If a list
	 * position was passed in, it also tells the shared SmsChage listener to clear that position.
	 */
	protected void clear() {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "http://api.dev.example/dialog/delete/" + mSmsFrom.user_id, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						try {
							Result result = JsonUtils.getBean(
									responseInfo.result, null, "",
									Result.class);
							// Only the exact string "success" counts; any other res leaves the
							// dialogs open and shows no message.
							if (result.res.equals("success")) {
								dialogdismiss();
								Toast.makeText(SettingChatUser.this, "删除成功",
										Toast.LENGTH_SHORT).show();
								if (mComePostion != -168)
									mSmsChageAll.clear(mComePostion);
							}
						} catch (Exception e) {
							// Parse errors are printed and otherwise ignored, so the user sees no
							// feedback.
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----" + "msg--" + msg);
					}
				});
	}

	/**
	 * Same request shape as clear(), but against the blacklist endpoint, and success only
	 * dismisses the dialogs and shows a toast.
	 */
	private void lahei() {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "http://api.dev.example/user/blacklist/" + mSmsFrom.user_id, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						try {
							Result result = JsonUtils.getBean(
									responseInfo.result, null, "",
									Result.class);
							if (result.res.equals("success")) {
								dialogdismiss();
								Toast.makeText(SettingChatUser.this, "拉黑成功",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----" + "msg--" + msg);
					}
				});
	}

	/**
	 * Report category sent by jubao(); the matching button in mOnclcker sets it to 1, 2 or 3 just
	 * before each call.
	 */
	private int JUBAOTYPE;

	/**
	 * Sends JUBAOTYPE as report_type and the partner's user_id as be_reported in the POST body,
	 * with the session token in a header.
	 */
	private void jubao() {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("report_type", JUBAOTYPE + "");
		params.addBodyParameter("be_reported", mSmsFrom.user_id);
		http.send(HttpRequest.HttpMethod.POST, "http://api.dev.example/report/new", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						try {
							Result result = JsonUtils.getBean(
									responseInfo.result, null, "",
									Result.class);
							if (result.res.equals("success")) {
								dialogdismiss();
								Toast.makeText(SettingChatUser.this, "举报成功",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----" + "msg--" + msg);
					}
				});
	}

	/**
	 * One listener is shared by all three dialogs, so the button id alone decides the action,
	 * whichever dialog is showing. Example: tapping mButtonSex sets JUBAOTYPE to 2 and then calls
	 * jubao(), so the body carries report_type "2".
	 */
	View.OnClickListener mOnclcker = new View.OnClickListener() {
		private VersionDownLoad mVersion;

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mButtonExit:
				// Only sets the result flag and closes the dialogs; no request is sent, and the
				// flag is reported when the screen closes.
				isCealer = true;
				dialogdismiss();
				break;
			case R.id.mButtonCancel:
				dialogdismiss();
				break;
			case R.id.mButtonOk:
				// Starts the blacklist request; the dialogs stay open until the server answers
				// with success.
				lahei();
				break;
			case R.id.mButtonGuanggao:
				JUBAOTYPE = 1;
				jubao();
				break;
			case R.id.mButtonSex:
				JUBAOTYPE = 2;
				jubao();
				break;
			case R.id.mButtonHitHeart:
				JUBAOTYPE = 3;
				jubao();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
