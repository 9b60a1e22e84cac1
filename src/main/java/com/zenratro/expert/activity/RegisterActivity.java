/*
 * Runs one screen for both registration and password recovery, picking the mode from the
 * "isRegister" intent extra in initData. A shared TextWatcher enables the get-code and confirm
 * buttons as the phone, code and password fields become valid, and testButtonClick validates again
 * before posting to the server. A successful code request starts a 60-second countdown driven by
 * mHandler messages, while an SMS ContentObserver posts another message that reads the newest
 * inbox SMS and fills the code field. In register mode the user also builds a grid of up to six
 * babies through AddBabyDialog. The list backing that grid keeps an empty-birthday placeholder
 * last until it is full, and its entries are sent as indexed body parameters.
 */
package com.zenratro.expert.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.GridAdapter;
import com.zenratro.expert.data.Baby;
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
import com.lidroid.xutils.http.client.HttpRequest;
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

/**
 * @Description:注册、找回密码界面
 */
@ContentView(R.layout.register)
public class RegisterActivity extends BaseActivity {
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mEditPhone)
	private EditText mEditPhone;
	@ViewInject(R.id.mEditCode)
	private EditText mEditCode;
	@ViewInject(R.id.mEditPass)
	private EditText mEditPass;
	@ViewInject(R.id.mBtnGetCode)
	private Button mBtnGetCode;
	@ViewInject(R.id.mBtnSureOrRegister)
	private Button mBtnSureOrRegister;
	@ViewInject(R.id.ll_ziliao)
	private LinearLayout ll_ziliao;
	@ViewInject(R.id.mMyGridView)
	private GridView mMyGridView;
	@ViewInject(R.id.ll_ziliao_baby)
	private LinearLayout ll_ziliao_baby;
	@ViewInject(R.id.view_line)
	private View view_line;
	private Context mContext;
	private DsHttpUtils http;
	private DsShareUtils mDsShareUtils;
	/**
	 * Decides whether confirming the baby dialog replaces babies[positon] (true) or inserts a new
	 * baby before the placeholder (false).
	 */
	private boolean isUpdate = false;
	private boolean isRegister = false;// 判断注册还是找回密码界面
	private AddBabyDialog mAddBabyDialog;
	private Baby mBaby;
	private GridAdapter mGridAdapter;
	/**
	 * Countdown seconds for the resend button; the value 60 means no countdown is running, which
	 * afterTextChanged checks before re-enabling the button.
	 */
	private int mReSendTime = 60; // 短信重发
	private UserInfo mUserInfo;
	/**
	 * Backing list shared with mGridAdapter; every change here is followed by notifyDataSetChanged
	 * so the grid redraws.
	 */
	private ArrayList<Baby> babies;
	/**
	 * Index of the baby tapped for editing, read back in mClickListener when isUpdate is true.
	 */
	private int positon;

	/**
	 * Looks only at the newest inbox message (sorted by date descending, first row). If its body
	 * holds the fixed marker text, it returns the first standalone 4-character token; otherwise it
	 * returns null. The cursor is closed on every return path.
	 */
	public String getsmsyzm(Activity activity) {
		// 获取短信
		// 获取符合条件的短信
		Uri uri = Uri.parse("content://sms/inbox");
		String[] projection = new String[] { "address", "person", "body" };
		String[] selectionArgs = new String[0];
		String sortOrder = "date desc";
		Cursor cur = activity.getContentResolver().query(uri, projection, "",
				selectionArgs, sortOrder);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			String body = cur.getString(cur.getColumnIndex("body")).replaceAll(
					"\n", " ");
			if (!StringUtils.isNullOrEmpty(body) && body.contains("大树亲子")) {
				// 符合条件 提取验证码
				cur.close();
				return getyzm(body, 4);
			}else
			{
				cur.close();
				return null;
			}
			
		} else {
			if (cur != null) {
				cur.close();
			}
			return null;
		}

	}

	/**
	 * Returns the first run of exactly yzmlength letters or digits that is not part of a longer
	 * run, or null when none exists. Example with length 4: in "验证码5821，请勿泄露" the Chinese
	 * characters are outside [a-zA-Z0-9], so "5821" is bounded on both sides and returned, while
	 * "58210" would not match at all.
	 */
	public static String getyzm(String body, int yzmlength) {

		// The negative lookbehind and lookahead reject a match that has another letter or digit
		// directly before or after it.
		Pattern p = Pattern.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{" + yzmlength
				+ "})(?![a-zA-Z0-9])");
		Matcher m = p.matcher(body);
		String yzm = null;
		if (m.find()) {
			System.out.println(m.group());
			// Group 0 equals group 1 here because the capture group spans the whole pattern.
			yzm = m.group(0);
		}
		return yzm;

	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// These are static fields on LogUtils, so the tag prefix and info-level switch apply to
		// every LogUtils call in the process.
		LogUtils.customTagPrefix = "login";
		LogUtils.allowI = false;
		// Injection must happen before initData, which reads the injected views.
		ViewUtils.inject(this);
		initData();
		registerListener();

	}

	private void registerListener() {
		// One watcher serves all three fields because afterTextChanged rereads every field, so
		// editing any of them recomputes both buttons' state.
		mEditCode.addTextChangedListener(mTextWatcher);
		mEditPass.addTextChangedListener(mTextWatcher);
		mEditPhone.addTextChangedListener(mTextWatcher);

		mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DsLogUtil.e("info", "---babies.get(position)--"
						+ babies.get(position).toString());
				// An empty birthday marks the placeholder cell, which opens the dialog in add
				// mode; a real baby opens it in edit mode and its position is remembered.
				if (StringUtils.isNullOrEmpty(babies.get(position).birthday)) {
					// 添加新的 宝宝
					isUpdate = false;
					mAddBabyDialog = new AddBabyDialog(mContext, mClickListener,
							babies.get(position), false);
					mAddBabyDialog.show();
				} else {
					// 修改宝宝资料
					positon = position;
					isUpdate = true;
					mAddBabyDialog = new AddBabyDialog(mContext, mClickListener,
							babies.get(position), true);
					mAddBabyDialog.show();
				}
			}
		});
		// 长按删除宝宝
		mMyGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Only real babies can be deleted; a long press on the placeholder does nothing,
				// and returning true consumes the event so the item click does not also fire.
				if (!StringUtils
						.isNullOrEmpty(babies.get(position).birthday)) {
					Dialog dialog = new AlertDialog.Builder(
							RegisterActivity.this)
							.setTitle("确定删除吗？")
							.setNegativeButton("取消", null)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// 列表已满时补回一个空位
											if (babies.size() == 6
													&& !StringUtils
															.isNullOrEmpty(babies
																	.get(babies
																			.size() - 1).birthday)) {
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
		mContext = this;
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		// Watches the whole sms tree including descendants; the observer is unregistered in
		// onDestroy.
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms"), true, mSmsObserver);
		// The mode flag decides the title, the button text, whether baby info is shown, and later
		// the request status and body.
		isRegister = getIntent().getBooleanExtra("isRegister", false);
		if (isRegister) {
			mTVtitle.setText("注册");
			mBtnSureOrRegister.setText("注册");
			ll_ziliao.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);
		} else {
			mTVtitle.setText("找回密码");
			mBtnSureOrRegister.setText("确定");
			ll_ziliao.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
		}
		// Both buttons start disabled; the TextWatcher is what enables them once input is valid.
		mBtnSureOrRegister.setEnabled(false);
		mBtnGetCode.setEnabled(false);
		// The grid starts with a single placeholder entry so the user has a cell to tap to add the
		// first baby.
		babies = new ArrayList<Baby>();
		mBaby = new Baby();
		babies.add(mBaby);
		mGridAdapter = new GridAdapter(babies, mContext);
		mMyGridView.setAdapter(mGridAdapter);
	}

	@OnClick({ R.id.mBtnSureOrRegister, R.id.mIVBack, R.id.mEditBaby,
			R.id.mBtnGetCode })
	public void testButtonClick(View v) {
		String phone = mEditPhone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mEditBaby: // 输入宝宝生日
			mAddBabyDialog = new AddBabyDialog(mContext, mClickListener,
					mBaby, false);
			mAddBabyDialog.show();
			break;
		case R.id.mBtnGetCode: // 获取验证码
			RequestParams params = new RequestParams();
			// Only the length is checked here, which is looser than the prefix pattern the
			// TextWatcher applies.
			if (phone.length() == 11) {
				getCode(params, phone);
			} else {
				Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT)
						.show();
			}

			break;

		case R.id.mBtnSureOrRegister: // 确认
			if (phone.length() == 11) {
				if (mEditCode.getText().length() == 4) {
					// Accepts passwords of 6 to 18 characters.
					if (19 > mEditPass.length() && mEditPass.length() > 5) {
						if (isRegister) {
							// Real babies are always inserted before the placeholder, so an empty
							// birthday at index 0 means no baby has been added yet.
							if (babies.size() == 0
									|| StringUtils
											.isNullOrEmpty(babies.get(0).birthday)) {
								Toast.makeText(mContext, "至少添加一个宝宝",
										Toast.LENGTH_SHORT).show();
							} else {
								// Status 2 selects the register endpoint; the recovery branch
								// below uses status 3.
								loginOrRegister(mEditPass.getText().toString()
										.trim(), phone, mEditCode.getText()
										.toString().trim(), 2);
							}
						} else {
							loginOrRegister(mEditPass.getText().toString()
									.trim(), phone, mEditCode.getText()
									.toString().trim(), 3);
						}
					} else {
						Toast.makeText(this, "请输入6-18位的密码",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 获取request 的parameters;
	 * 
	 * @param babies
	 * @return
	 */
	private RequestParams getParams(ArrayList<Baby> babies) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < babies.size(); i++) {
			DsLogUtil.e("key", babies.get(i).toString());
			// 非空的宝宝
			if (!StringUtils.isNullOrEmpty(babies.get(i).birthday)) {
				params.addBodyParameter("babies[" + i + "]['gender']",
						babies.get(i).gender);
				params.addBodyParameter("babies[" + i + "]['birthday']",
						babies.get(i).birthday);
				params.addBodyParameter("babies[" + i + "]"
						+ "['friendly_birthday']",
						babies.get(i).friendly_birthday);
			}
		}
		return params;
	}

	/**
	 * 登录、注册或者找回密码
	 * 
	 * @param password
	 * @param phone
	 * @param code
	 * @param statues
	 */
	private void loginOrRegister(String password, String phone, String code,
			int statues) {
		RequestParams params;

		// Baby fields go into the body only in register mode; recovery starts from empty
		// parameters.
		if (isRegister) {
			params = getParams(babies);
		} else {
			params = new RequestParams();
		}
		params.addBodyParameter("mobile", phone);
		String url = "";
		// The status chooses the endpoint and the field names: login sends password plus an empty
		// sesstoken, register sends verify_code and password, and recovery sends verify_code and
		// new_password.
		if (statues == 1) {
			// 登录
			url = "user/expert/login";
			params.addBodyParameter("password", password);
			params.addBodyParameter("sesstoken", "");
		} else if (statues == 2) {
			// 注册
			url = "user/register";
			params.addBodyParameter("verify_code", code);
			params.addBodyParameter("password", password);
		} else if (statues == 3) {
			// 找回密码
			url = "user/forget";
			params.addBodyParameter("verify_code", code);
			params.addBodyParameter("new_password", password);
		}
		LogUtils.e("https://apidev.app.example/" + url);
		http.send(HttpRequest.HttpMethod.POST, "https://apidev.app.example/" + url, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result
									.toString());
							String msg = jsonObject.optString("msg");
							String res = jsonObject.optString("res");
							jsonObject.optString("data");
							List<String> listso = new ArrayList<String>();
							listso.add("data");
							listso.add("user");
							try {
								// Parses the user object at the data → user path of the response.
								// A parse failure is only printed, so mUserInfo keeps whatever
								// value it held before (null on first use).
								mUserInfo = JsonUtils.getBean(
										responseInfo.result.toString(), listso,
										"", UserInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							LogUtils.e("mUserInfo---" + mUserInfo);
							LogUtils.e("responseInfo.result---"
									+ responseInfo.result.toString());
							// Success needs both res equal to "success" and a parsed user. The
							// session token then goes into the global AppConstant.TOKEN and the
							// user is persisted under the "Userinfo" key.
							if ("success".equals(res) && mUserInfo != null) {
								AppConstant.TOKEN = mUserInfo.sesstoken;
								mDsShareUtils.setShareForEntry("Userinfo",
										mUserInfo);

								// Sets a static flag on CircleFragment before leaving this screen.
								CircleFragment.isChange=true;
								if (isRegister) {
									Intent intent = new Intent();
									intent.setClass(RegisterActivity.this,
											UserActivity.class);
									// Request code 0; the returned result is handled in
									// onActivityResult, which closes this screen when it receives
									// 50005.
									startActivityForResult(intent, 0);
								} else {
									// 完成当前界面 跳转到相应界面去
									toWhere();
								}
							} else {
								LogUtils.e("msg---" + msg);
								// On failure the server's msg text is shown as it arrived.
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
	 * Posts the mobile number to the verify endpoint. The server's msg is toasted whether or not
	 * res is "success", and only success starts the countdown.
	 */
	private void getCode(RequestParams params, String phone) {
		params.addBodyParameter("mobile", phone);
		http.send(HttpRequest.HttpMethod.POST, "https://apidev.app.example/user/verify", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result
									.toString());
							String msg = jsonObject.optString("msg");
							String res = jsonObject.optString("res");
							DsLogUtil.e("info", "res---" + res);
							if ("success".equals(res)) {
								DsLogUtil.e("info", "success");
								// Message 1 starts the resend countdown; each tick reschedules
								// itself in handleMessage.
								mHandler.sendEmptyMessage(1);
							}
							Toast.makeText(RegisterActivity.this, msg,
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
						Toast.makeText(RegisterActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	// 添加宝宝相关
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnSureBaby:
				// isSelectBoy returns 0 when no gender is chosen; 1 and 2 map directly to the
				// gender strings "1" and "2".
				if (mAddBabyDialog.isSelectBoy() == 0) {
					Toast.makeText(mContext, "请选择宝宝性别", Toast.LENGTH_SHORT)
							.show();
				} else {
					String ss = mAddBabyDialog.getTime();
					// A negative month count from CalendarUtils is taken as an invalid birthday
					// and rejects the entry.
					int month = CalendarUtils.getMonths(ss);
					if (month < 0) {
						Toast.makeText(mContext, "选择的日期不正确",
								Toast.LENGTH_SHORT).show();
					} else {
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
							// 添加宝宝
							babies.add(babies.size() - 1, mBaby);
							for (int i = 0; i < babies.size(); i++) {
								DsLogUtil.e("info",
										"--mBaby--" + babies.get(i).toString());
							}
							// 限制添加 宝宝
							if (babies.size() == 7) {
								babies.get(5).isFinish = true;
								babies.remove(babies.size() - 1);
							}
						} else {
							// 修改宝宝资料
							if (babies.size() == 6) {
								mBaby.isFinish = true;
							}
							babies.remove(positon);
							babies.add(positon, mBaby);
						}
						mGridAdapter.notifyDataSetChanged();
						// Once a baby is saved, the intro layout is swapped for the baby grid.
						ll_ziliao.setVisibility(View.GONE);
						ll_ziliao_baby.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.mBtnCancelBaby:
				mAddBabyDialog.dismiss();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * What 0 means an SMS change, which reads and fills the code; what 1 is one countdown tick.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String code;
				// Any exception while reading the SMS or setting the field is ignored, leaving the
				// code field unchanged.
				try {
					code = getsmsyzm(RegisterActivity.this);
					mEditCode.setText(code);
				} catch (Exception e) {
				}

				break;
			case 1:
				DsLogUtil.e("info", "mReSendTime---" + mReSendTime);
				// Each tick decrements and reschedules itself one second later. Starting from 60,
				// the button shows 59 down to 1; the tick that finds the value 1 resets it to 60
				// and re-enables the button.
				if (mReSendTime > 1) {
					mReSendTime--;
					mBtnGetCode.setEnabled(false);
					mBtnGetCode.setText("重新获取(" + mReSendTime + ")");
					mHandler.sendEmptyMessageDelayed(1, 1000);
					mBtnGetCode.setTextColor(mContext.getResources().getColor(
							R.color.white));
					mBtnGetCode.setBackgroundResource(R.drawable.loginerror);
				} else {
					mReSendTime = 60;
					mBtnGetCode.setEnabled(true);
					mBtnGetCode.setText("获取验证码");
					mBtnGetCode
							.setBackgroundResource(R.drawable.verifycode_shap_orange);
				}

				break;

			default:
				break;
			}
		}
	};
	// 收到新短信时尝试自动填入验证码
	ContentObserver mSmsObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mHandler.sendEmptyMessage(0);
		}
	};

	private void toWhere() {
		// Result code 50005 tells the calling activity that the flow completed; onActivityResult
		// forwards the same code.
		setResult(50005);
		finish();
	};

	/**
	 * 输入框字体监听用于判断按钮的状态
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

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
			String password = mEditPass.getText().toString().trim();
			// The phone must start with 1 followed by ten more characters matched by the pattern.
			boolean isPhone = phoneNumber.matches("^1[3|5|7|8|][0-9]{9}$");
			DsLogUtil.e("info", "mReSendTime-----" + mReSendTime);
			if (!StringUtils.isNullOrEmpty(phoneNumber) && isPhone) {
				// The get-code button is re-enabled only while no countdown is running, so typing
				// cannot cut a countdown short.
				if (mReSendTime == 60) {
					mBtnGetCode.setEnabled(isPhone);
					mBtnGetCode
							.setBackgroundResource(isPhone ? R.drawable.login
									: R.drawable.loginerror);
				}
			}
			// The confirm button needs all three checks: a valid phone, exactly four digits of
			// code, and a trimmed password longer than five characters.
			boolean isCodeError = verifycode.matches("^[0-9]{4}$");
			boolean InputInfo = !StringUtils.isNullOrEmpty(password)
					&& password.length() > 5;
			mBtnSureOrRegister.setEnabled(isPhone && isCodeError && InputInfo);
			mBtnSureOrRegister.setBackgroundResource((isPhone && isCodeError
					&& InputInfo) ? R.drawable.login_register_selecter
					: R.drawable.loginerror);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards 50005 from the user screen so the caller receives it after registration
		// completes.
		if (resultCode == 50005) {
			setResult(50005);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops SMS callbacks, which would otherwise keep posting to mHandler after the activity
		// is gone.
		getContentResolver().unregisterContentObserver(mSmsObserver);
		super.onDestroy();
	}
}
