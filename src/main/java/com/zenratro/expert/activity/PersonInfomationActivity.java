/*
 * Shows another user's profile (avatar, name, location and babies) and lets the viewer follow or
 * unfollow them. onCreate fetches the profile once from user/profile/<userid>; a success response
 * is parsed from data.user into mPerson, whose is_focused field drives the follow button.
 * Following needs a stored login; without one, LoginActivity opens with request 168 and the follow
 * is retried when it returns. After a follow change, the static SmsChage listener set through
 * setmSmsChage receives the list position taken from the "postion" extra.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.BabyGridAdapter;
import com.zenratro.expert.data.Baby;
import com.zenratro.expert.data.NearByTree;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 用户主页：头像、昵称、所在地、宝宝、粉丝入口，关注/取消关注（变化经 SmsChage 告诉列表页）
 */
@ContentView(R.layout.person_infomation)
public class PersonInfomationActivity extends BaseActivity {
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mCircleImage)
	private ImageView mCircleImage;
	@ViewInject(R.id.mTextViewName)
	private TextView mTextViewName;
	@ViewInject(R.id.mTextViewLocation)
	private TextView mTextViewLocation;
	@ViewInject(R.id.mBtnFocus)
	private TextView mBtnFocus;
	@ViewInject(R.id.mMyGridView)
	private GridView mMyGridView;
	/**
	 * Static, so one listener is shared by all instances until replaced; when it is null, no list
	 * notifications are sent.
	 */
	static SmsChage mSmsChageAll;
	private DsHttpUtils http;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private NearByTree mPerson;
	private ArrayList<Baby> babies;
	private String mUserId;
	private int mComeType;
	private int mComePostion;

	public static SmsChage getmSmsChage() {
		return mSmsChageAll;
	}

	public static void setmSmsChage(SmsChage mSmsChage) {
		mSmsChageAll = mSmsChage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		getPersonData();
	}

	private void initData() {
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mUserId = getIntent().getStringExtra("userid");
		// -168 marks a missing extra; a position of -168 turns off list notifications in focus().
		mComeType = getIntent().getIntExtra("comeType", -168);
		mComePostion = getIntent().getIntExtra("postion", -168);
		mTVtitle.setText(getIntent().getStringExtra("username"));
		babies = new ArrayList<Baby>();
		mMyGridView.setAdapter(new BabyGridAdapter(babies, this));
		// 自己的主页（"我的"里进入）不显示关注
		if ("600".equals(getIntent().getStringExtra("type"))
				|| (mUserInfo != null && mUserId != null && mUserId.equals(mUserInfo.user_id))) {
			// The check is null-safe: a missing userid or stored user only skips the id
			// comparison.
			mBtnFocus.setVisibility(View.GONE);
		}
	}

	private void getPersonData() {
		RequestParams params = new RequestParams();
		if (mUserInfo != null)
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		// The profile request always asks for page 1 with page size 1.
		params.addBodyParameter("page", "1");
		params.addBodyParameter("pagesize", "1");
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/user/profile/" + mUserId, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// A null path makes getBean read res from the top-level object.
							Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
							if ("success".equals(result.res)) {
								fillData(responseInfo.result);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void fillData(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		list.add("user");
		// mPerson is assigned only here; until then, startFocus does nothing for a logged-in user.
		mPerson = JsonUtils.getBean(result, list, "", NearByTree.class);
		mTextViewName.setText(mPerson.name);
		mTextViewLocation.setText(mPerson.location);
		BitmapHelp.getBitmapUtils(this, 4).display(mCircleImage, mPerson.avatar);
		// Clearing and refilling keeps the same list instance that BabyGridAdapter was given in
		// initData.
		babies.clear();
		babies.addAll(JsonUtils.getBeanList(result, list, "babies", Baby.class));
		((BabyGridAdapter) mMyGridView.getAdapter()).notifyDataSetChanged();
		setFocus();
	}

	private void setFocus() {
		if ("1".equals(mPerson.is_focused)) {
			mBtnFocus.setTextColor(getResources().getColor(R.color.dsa4a4a4));
			mBtnFocus.setText("已关注");
		} else {
			mBtnFocus.setTextColor(getResources().getColor(R.color.main));
			mBtnFocus.setText("关注");
		}
	}

	@OnClick({ R.id.mIVBack, R.id.mBtnFocus, R.id.mTextViewFensi })
	public void testButtonClick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mTextViewFensi:// TA的粉丝
			startActivity(new Intent(this, FocusFensi.class).putExtra("userid", mUserId));
			break;
		case R.id.mBtnFocus:
			startFocus();
			break;
		default:
			break;
		}
	}

	/**
	 * 开始关注 判断是否取消关注 还是开始关注
	 */
	private void startFocus() {
		// Re-read so a login finished just now through onActivityResult is seen.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo == null) {
			startActivityForResult(new Intent(this, LoginActivity.class), 168);
		} else if (mPerson != null) {
			// Toggles: when is_focused is "1" it unfollows (false); for any other value it
			// follows.
			focus(!"1".equals(mPerson.is_focused));
		}
	}

	/**
	 * 关注（user/focus）或取消关注（user/notfocus）
	 */
	private void focus(final boolean isFocus) {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/user/"
				+ (isFocus ? "focus/" : "notfocus/") + mUserId, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---focus" + responseInfo.result);
						try {
							Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
							if ("success".equals(result.res)) {
								// Local state and the button change only after the server reports
								// success.
								mPerson.is_focused = isFocus ? "1" : "0";
								setFocus();
								// A follow calls changeNomal(position) and an unfollow calls
								// changeVoice(position). Example: opened from position 4 with
								// comeType 168, an unfollow calls changeVoice(4) and moves the
								// position to 0, so a re-follow calls changeNomal(0).
								if (mComePostion != -168 && mSmsChageAll != null) {
									if (isFocus) {
										mSmsChageAll.changeNomal(mComePostion);
									} else {
										mSmsChageAll.changeVoice(mComePostion);
										// 关注列表中取消后该项被移除，再关注时加回到第一位
										if (mComeType == 168) {
											mComePostion = 0;
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
					}
				});
	}

	/**
	 * 登录返回后继续关注
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of login gives RESULT_CANCELED and skips the retry; a 50005 result from a
		// successful login retries startFocus, which checks the stored user again.
		if (resultCode != RESULT_CANCELED && requestCode == 168) {
			startFocus();
		}
	}
}
