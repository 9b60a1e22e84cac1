/*
 * Finishes a third-party sign-in by collecting a phone number, an SMS verification code and up to
 * six baby profiles, then posting them together with the third-party identity taken from the
 * launching intent. A content observer on the SMS provider posts message 0 to the handler, which
 * reads the newest inbox message and fills the code field. Message 1 drives a 60-second resend
 * countdown that starts once the code request succeeds. A shared text watcher enables the code and
 * submit buttons from the phone and code formats. On a "success" reply the user info is stored,
 * the token is set and the activity finishes with result 50005.
 */
package com.zenratro.expert.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.GridAdapter;
import com.zenratro.expert.data.Baby;
import com.zenratro.expert.data.ThirdModel;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.fragment.CircleFragment;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.CalendarUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.AddBabyDialog;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.register)
public class ThridLoginActivity extends BaseActivity {
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mEditPhone)
	private EditText mEditPhone;
	@ViewInject(R.id.mEditCode)
	private EditText mEditCode;
	@ViewInject(R.id.mEditPass)
	private EditText mEditPass;
	@ViewInject(R.id.ll_line_pass)
	private LinearLayout ll_line_pass;
	@ViewInject(R.id.ll_ziliao)
	private LinearLayout ll_ziliao;
	@ViewInject(R.id.view_line)
	private View view_line;
	@ViewInject(R.id.v_line_pass)
	private View v_line_pass;
	@ViewInject(R.id.mMyGridView)
	private GridView mMyGridView;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.ll_ziliao_baby)
	private LinearLayout ll_ziliao_baby;
	@ViewInject(R.id.mBtnSureOrRegister)
	private Button mBtnSureOrRegister;
	@ViewInject(R.id.mBtnGetCode)
	private Button mBtnGetCode;
	/**
	 * Sends both POST requests: the code request and the final registration.
	 */
	private DsHttpUtils http;
	private AddBabyDialog mAddBabyDialog;
	/**
	 * Grid data. Filled entries come first. While fewer than six are filled, an entry with an
	 * empty birthday sits last and acts as the "add" slot.
	 */
	private ArrayList<Baby> babies;
	/**
	 * Holds the baby most recently built by the dialog. At first it is the empty add slot, which
	 * the mEditBaby click also hands to the dialog.
	 */
	private Baby mBaby;
	private GridAdapter mGridAdapter;
	private Context mContext;
	/**
	 * Identity read from the "ThirdModel" intent extra; its fields are sent in loginOrRegister.
	 */
	private ThirdModel mThirdModel;
	private UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;
	/**
	 * Index of the baby being edited. It is set only when a filled entry is tapped and is read by
	 * the confirm button when isUpdate is true.
	 */
	private int positon;
	/**
	 * Makes the confirm button choose between inserting before the add slot (false) and replacing
	 * the entry at positon (true).
	 */
	private boolean isUpdate = false;

	// Reads the newest inbox SMS and extracts the 4-character verification code
	public String getsmsyzm(Activity activity) {
		Uri SMS_INBOX = Uri.parse("content://sms/inbox");
		String[] projection = new String[] { "address", "person", "body" };
		String selection = "";
		String[] selectionArgs = new String[] {};
		// Sorting by date descending puts the newest message in the first row. The empty selection
		// means no filter.
		String sortOrder = "date desc";

		ContentResolver cr = activity.getContentResolver();
		Cursor cur = cr.query(SMS_INBOX, projection, selection, selectionArgs,
				sortOrder);
		// Only the first row is inspected, so the method returns null if the newest message lacks
		// the marker, even when an older one has it.
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			String dis = cur.getString(cur.getColumnIndex("body"));
			dis = dis.replaceAll("\n", " ");

			if (!StringUtils.isNullOrEmpty(dis)) {

				// The marker check keeps unrelated messages from filling the code field.
				if (dis.contains("示例应用")) {
					cur.close();
					return getyzm(dis, 4);
				}
			}

		}
		cur.close();
		return null;
	}

	/**
	 * Returns the first run of exactly yzmLength letters or digits that has no letter or digit on
	 * either side, or null if there is none. The lookarounds reject longer runs. With length 4,
	 * "PIN is 8391" yields "8391" and "12345" yields nothing.
	 */
	public static String getyzm(String text, int yzmLength) {
		String infonum = null;

		String reg = "(?<![a-zA-Z0-9])([a-zA-Z0-9]{" + yzmLength + "})(?![a-zA-Z0-9])";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(text);
		if (m.find()) {
			System.out.println(m.group());
			infonum = m.group(0);
		}

		return infonum;
	}

	/**
	 * A value of 60 means no countdown is running. The text watcher touches mBtnGetCode only in
	 * that state, so it does not overwrite the countdown styling.
	 */
	private int mReSendTime = 60;
	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages run
	 * on the UI thread and may touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					String codestr = getsmsyzm(ThridLoginActivity.this);
					mEditCode.setText(codestr);
				} catch (Exception e) {

				}
				break;
			case 1:
				// Resend countdown, ticking once per second
				DsLogUtil.e("info", "mReSendTime---" + mReSendTime);
				// Each tick reschedules itself one second later. From 60 the button shows 59 down
				// to 1. The next tick then resets to 60 and re-enables the button.
				if (mReSendTime > 1) {
					mReSendTime--;
					mBtnGetCode.setEnabled(false);
					mBtnGetCode.setText("重新获取(" + mReSendTime + ")");
					mHandler.sendEmptyMessageDelayed(1, 1000);
					mBtnGetCode.setTextColor(mContext.getResources().getColor(
							R.color.white));
					mBtnGetCode
							.setBackgroundResource(R.drawable.loginerror);
				} else {
					mReSendTime = 60;
					mBtnGetCode.setEnabled(true);
					mBtnGetCode.setText("获取验证码");
					mBtnGetCode.setBackgroundResource(R.drawable.verifycode_shap_orange);
				}
				break;
			}
		}
	};
	/**
	 * Any change under the SMS provider, not only new inbox messages, triggers a reread through
	 * the handler.
	 */
	ContentObserver mContentObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mHandler.sendEmptyMessage(0);
		}
	};
	OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnCancelBaby:
				mAddBabyDialog.dismiss();
				break;

			case R.id.mBtnSureBaby:
				// A value of 0 means no gender was chosen. Values 1 and 2 are stored as the gender
				// strings "1" and "2".
				if (mAddBabyDialog.isSelectBoy() == 0) {
					Toast.makeText(mContext, "请选择宝宝性别", Toast.LENGTH_SHORT)
							.show();
				} else {
					String ss = mAddBabyDialog.getTime();
					// A negative month count from the chosen date is rejected before any Baby is
					// built.
					int i = CalendarUtils.getMonths(ss);
					if (i < 0) {
						Toast.makeText(mContext, "选择的日期不正确",
								Toast.LENGTH_SHORT).show();
						return;
					}
					mBaby = new Baby();
					mBaby.birthday = ss;
					mBaby.friendly_birthday = CalendarUtils.getAge(ss);
					if (mAddBabyDialog.isSelectBoy() == 1) {
						mBaby.gender = "1";
					} else if (mAddBabyDialog.isSelectBoy() == 2) {
						mBaby.gender = "2";
					}
					mAddBabyDialog.dismiss();
					DsLogUtil.e("info", "isUpdate-ppp--" + isUpdate);
					if (!isUpdate) {
						// Inserting at size-1 keeps the empty add slot last. For example, [A,
						// slot] becomes [A, B, slot].
						babies.add(babies.size() - 1, mBaby);
						for (int j = 0; j < babies.size(); j++) {
							DsLogUtil.e("info", "--mBaby--"
									+ babies.get(j).toString());
						}

						// At most six babies: drop the trailing "add" slot
						if (babies.size() == 7) {
							// A size of 7 means six filled entries plus the slot. The sixth filled
							// entry, at index 5, is marked finished and the slot is removed.
							babies.get(5).isFinish = true;
							babies.remove(babies.size() - 1);
						}
					} else {
						// Six entries with a filled last entry means the list is full and has no
						// slot, so the replacement is flagged finished like the others.
						if (babies.size() == 6
								&& !StringUtils.isNullOrEmpty(babies.get(babies.size() - 1).birthday)) {

							mBaby.isFinish = true;
						}
						// Removing and re-adding at the same index keeps the grid order.
						babies.remove(positon);
						babies.add(positon, mBaby);
					}
					mGridAdapter.notifyDataSetChanged();
					// Hides the personal-info panel and shows the baby panel.
					ll_ziliao.setVisibility(View.GONE);
					ll_ziliao_baby.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	/**
	 * One instance watches the code, password and phone fields, so any edit re-evaluates both
	 * buttons from the current phone and code values.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private int editEnd;
		private int editStart;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String verifycode = mEditCode.getText().toString().trim();

			String phoneNumber = mEditPhone.getText().toString().trim();
			// The phone must be 11 characters starting with 1.
			boolean isMobileNo = phoneNumber.matches("^1[3|5|7|8|][0-9]{9}$");

			DsLogUtil.e("info", "mReSendTime-----" + mReSendTime);
			if (!StringUtils.isNullOrEmpty(phoneNumber) && isMobileNo) {
				// The button is only updated while no countdown is running.
				if (mReSendTime == 60) {
					mBtnGetCode.setEnabled(isMobileNo);
					mBtnGetCode
							.setBackgroundResource(isMobileNo ? R.drawable.login
									: R.drawable.loginerror);
				}
			} else if (mReSendTime == 60) {
				mBtnGetCode.setEnabled(false);
				mBtnGetCode.setBackgroundResource(R.drawable.loginerror);
			}

			// Submit needs a valid phone and exactly four digits. For example, a valid number with
			// "0427" enables it, while "042" does not.
			boolean flag = verifycode.matches("^[0-9]{4}$");

			mBtnSureOrRegister.setEnabled(isMobileNo && flag);
			mBtnSureOrRegister
					.setBackgroundResource((isMobileNo && flag) ? R.drawable.login_register_selecter
							: R.drawable.loginerror);
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// ViewUtils.inject applies the content view and injected fields, and it must come first
		// because initData uses those views.
		LogUtils.customTagPrefix = "login";
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initData();
		registerListener();
	}

	private void registerListener() {

		mEditCode.addTextChangedListener(mTextWatcher);
		mEditPass.addTextChangedListener(mTextWatcher);
		mEditPhone.addTextChangedListener(mTextWatcher);
		// Tapping an empty entry opens the dialog in add mode. Tapping a filled entry opens it in
		// edit mode and records its position for the replacement.
		mMyGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DsLogUtil.e("info",
						"---babies.get(position)--"
								+ babies.get(position).toString());
				if (StringUtils.isNullOrEmpty(babies.get(position).birthday)) {
					isUpdate = false;
					mAddBabyDialog = new AddBabyDialog(mContext,
							mClickListener, babies.get(position), false);
					mAddBabyDialog.show();
				} else {
					positon = position;
					isUpdate = true;
					mAddBabyDialog = new AddBabyDialog(mContext,
							mClickListener, babies.get(position), true);
					mAddBabyDialog.show();

				}

			}
		});

		mMyGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Only filled entries can be deleted. The listener returns true in every case,
				// consuming the long press.
				if (!StringUtils.isNullOrEmpty(babies.get(position).birthday)) {
					Dialog dialog = new AlertDialog.Builder(mContext)
							.setTitle("确定删除吗？")
							.setNegativeButton("取消", null)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A full list has no "add" slot; restore it after deleting
									if (babies.size() == 6
											&& !StringUtils
													.isNullOrEmpty(babies.get(
															babies.size() - 1).birthday)) {
										babies.remove(position);

										mBaby = new Baby();
										mBaby.isFinish = false;
										babies.add(mBaby);

									} else {
										babies.remove(position);

									}
									Toast.makeText(mContext, "删除成功",
											Toast.LENGTH_SHORT).show();
									mGridAdapter.notifyDataSetChanged();

								}
							}).create();
					dialog.show();
				}
				return true;
			}
		});

	}

	private void initData() {
		mContext = ThridLoginActivity.this;
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		// Watches the SMS provider and its descendants. This is paired with the unregister call in
		// onDestroy.
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mContentObserver);

		mThirdModel = (ThirdModel) getIntent().getSerializableExtra(
				"ThirdModel");

		mTVtitle.setText("完善个人信息");
		mBtnSureOrRegister.setText("保存");
		ll_ziliao.setVisibility(View.VISIBLE);
		view_line.setVisibility(View.VISIBLE);
		v_line_pass.setVisibility(View.GONE);
		ll_line_pass.setVisibility(View.GONE);
		mEditPhone.setHint("手机号（必填）");
		mBtnGetCode.setEnabled(false);
		// The list starts with one empty Baby, which serves as the add slot.
		babies = new ArrayList<Baby>();
		mBaby = new Baby();
		babies.add(mBaby);
		mGridAdapter = new GridAdapter(babies, mContext);
		mMyGridView.setAdapter(mGridAdapter);
	}

	/**
	 * Bound through xUtils to the back icon, the baby field, the get-code button and the submit
	 * button.
	 */
	@OnClick({ R.id.mIVBack, R.id.mEditBaby, R.id.mBtnGetCode,
			R.id.mBtnSureOrRegister })
	public void testButtonClick(View v) {
		String phone = mEditPhone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		// Opens the dialog in add mode for mBaby, so confirming inserts before the slot.
		case R.id.mEditBaby:
			mAddBabyDialog = new AddBabyDialog(mContext, mClickListener,
					mBaby, false);
			mAddBabyDialog.show();
			break;
		case R.id.mBtnGetCode:
			RequestParams params = new RequestParams();
			// Only the length is checked here; the format check lives in the text watcher.
			if (phone.length() == 11) {
				getCode(params, phone);
			} else {
				Toast.makeText(ThridLoginActivity.this, "请输入正确的电话号码",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mBtnSureOrRegister:
			if (phone.length() == 11) {
				if (mEditCode.getText().length() != 4) {

				} else {
					// Filled entries precede the slot, so an empty birthday at index 0 means no
					// baby was added.
					if (babies.size() == 0
							|| StringUtils.isNullOrEmpty(babies.get(0).birthday)) {
						Toast.makeText(mContext, "至少添加一个宝宝", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					String code = mEditCode.getText().toString().trim();
					loginOrRegister(phone, code);
				}
			} else {
				Toast.makeText(ThridLoginActivity.this, "请输入正确的电话号码",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Builds indexed body fields for filled entries only. The slot is always last, so indexes stay
	 * contiguous: [A, B, slot] gives babies[0] and babies[1].
	 */
	private RequestParams getParams(ArrayList<Baby> babies) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < babies.size(); i++) {
			DsLogUtil.e("key", babies.get(i).toString());
			if (!StringUtils.isNullOrEmpty(babies.get(i).birthday)) {
				params.addBodyParameter("babies[" + i + "]['gender']",
						babies.get(i).gender);
				params.addBodyParameter("babies[" + i + "]['birthday']",
						babies.get(i).birthday);
				params.addBodyParameter(
						"babies[" + i + "]['friendly_birthday']",
						babies.get(i).friendly_birthday);
			}
		}
		return params;
	}

	/**
	 * Combines the baby fields with the phone, the code and the third-party identity into one
	 * registration request.
	 */
	private void loginOrRegister(String phone, String code) {
		RequestParams params = getParams(babies);
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("verify_code", code);
		params.addBodyParameter("login_type", mThirdModel.type);
		params.addBodyParameter("open_id", mThirdModel.openid);
		params.addBodyParameter("gender", mThirdModel.gender);
		params.addBodyParameter("avatar", mThirdModel.avatar);
		params.addBodyParameter("name", mThirdModel.name);
		LogUtils.e("https://api.example/user/thirdregister2?"
				+ params.toString());
		http.send(HttpMethod.POST,
				"https://api.example/user/thirdregister2", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result.toString());
							String msg = jsonObject.optString("msg");
							String res = jsonObject.optString("res");
							jsonObject.optString("data");

							List<String> listso = new ArrayList<String>();
							listso.add("data");
							listso.add("user");

							try {
								// Pulls the nested data.user object into UserInfo. A parse failure
								// is only logged and leaves the previous value.
								mUserInfo = JsonUtils.getBean(
										responseInfo.result.toString(), listso,
										"", UserInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// On success the session token becomes global, the user is persisted
							// and the circle fragment is flagged to refresh. Otherwise the server
							// message is shown.
							if ("success".equals(res)) {
								AppConstant.TOKEN = mUserInfo.sesstoken;
								mDsShareUtils.setShareForEntry("Userinfo",
										mUserInfo);
								CircleFragment.isChange = true;
								toWhere();

							} else {
								LogUtils.e("msg---" + msg);
								Toast.makeText(mContext, msg,
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
					}
				});
	}

	/**
	 * Starts the countdown only when res is "success", but the server message is toasted in either
	 * case.
	 */
	private void getCode(RequestParams params, String phone) {
		params.addBodyParameter("mobile", phone);
		http.send(HttpMethod.POST,
				"https://api.example/user/verify", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result.toString());
							String msg = jsonObject.optString("msg");
							String res = jsonObject.optString("res");
							DsLogUtil.e("info", "res---" + res);
							if ("success".equals(res)) {
								DsLogUtil.e("info", "success");
								mHandler.sendEmptyMessage(1);
							}
							Toast.makeText(ThridLoginActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ThridLoginActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 50005 from a child activity is passed up, and this activity closes.
		if (resultCode == 50005) {
			setResult(50005);
			finish();
		}
	}

	/**
	 * Signals completion to the caller with result 50005 and closes.
	 */
	private void toWhere() {
		setResult(50005);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the observer so SMS changes no longer reach this destroyed activity's
		// handler.
		getContentResolver().unregisterContentObserver(mContentObserver);
		super.onDestroy();
	}
}
