/*
 * Expert home screen showing the expert's avatar, follower count, three prices and a five-entry
 * function grid, plus app update prompts. initData loads the cached UserInfo, installs the grid
 * adapter, then calls getUserDetail, whose POST callback hands the body to dealJson. dealJson
 * caches the parsed data under "mExpertMain" and pushes the question and booking counts to the
 * adapter and to MsgNum storage. Screens opened for result can return UPDATEALL to trigger a
 * refresh from both network and cache. An "update_msg_num" broadcast re-reads the counts; the
 * receiver is registered in registerListener and unregistered in onDestroy.
 */
package com.alvatra.open.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DSRequestCallBack;
import com.zenratro.expert.utils.DoubleUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.killer.whale.R;
import com.alvatra.open.adapter.ExpertFunctionAdapter;
import com.alvatra.open.bean.ExpertMain;
import com.alvatra.open.bean.MsgNum;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Random;

/**
 * 专家的主页
 */
public class ExpertMainActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private RoundImageView mAuthorImg;
	private TextView mTv_author_name;
	private TextView mTv_fensi_num;
	private TextView mTv_zixun_price;
	private TextView mTv_yueke_price;
	private ImageView mIv_share;
	private GridView mGv_function;
	private View mIncludeNull;
	private RelativeLayout rl_nodataornetwork;
	private ZenratroImageView mDSloadview;
	private RelativeLayout rl_all;
	private ImageView iv_big_header;
	private TextView tv_radio_price;

	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private Context mContext;
	private ExpertMain mExpertMain;
	private ImageView mIv_top_bac;

	private ExpertFunctionAdapter mExpertFunctionAdapter;
	private VersionDownLoad mVersion;
	/**
	 * Set from send until success or failure; while true, getUserDetail issues no new request, so
	 * taps on retry cannot stack requests.
	 */
	private boolean isRunning = false;

	/**
	 * Request code for the radio setup and settings screens; UPDATEALL is the result code they
	 * return to ask this screen to refresh.
	 */
	public static final int UPDATEUSERINFO = 0X1000;
	public static final int UPDATEALL = 2455;
	/**
	 * Ten backgrounds; the random index picked in initData is only written to shared storage,
	 * while this screen always shows bgs[0].
	 */
	private int[] bgs = new int[] { R.drawable.ebg_1, R.drawable.ebg_2,
			R.drawable.ebg_3, R.drawable.ebg_4, R.drawable.ebg_5,
			R.drawable.ebg_6, R.drawable.ebg_7, R.drawable.ebg_8,
			R.drawable.ebg_9, R.drawable.ebg_10 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_main);

		bindViews();
		initData();
		registerListener();
	}

	private void bindViews() {
		mIv_top_bac = (ImageView) findViewById(R.id.iv_top_bac);
		mAuthorImg = (RoundImageView) findViewById(R.id.mAuthorImg);
		mTv_author_name = (TextView) findViewById(R.id.tv_author_name);
		mTv_fensi_num = (TextView) findViewById(R.id.tv_fensi_num);
		mTv_zixun_price = (TextView) findViewById(R.id.tv_zixun_price);
		mTv_yueke_price = (TextView) findViewById(R.id.tv_yueke_price);
		tv_radio_price = (TextView) findViewById(R.id.tv_radio_price);
		mIv_share = (ImageView) findViewById(R.id.iv_share);
		mGv_function = (GridView) findViewById(R.id.gv_function);
		mIncludeNull = findViewById(R.id.mIncludeNull);
		rl_nodataornetwork = (RelativeLayout) findViewById(R.id.rl_nodataornetwork);
		mDSloadview = (ZenratroImageView) findViewById(R.id.mDSloadview);
		rl_all = (RelativeLayout) findViewById(R.id.rl_all);
		iv_big_header = (ImageView) findViewById(R.id.iv_big_header);
	}

	private void dealJson(String responseInfo) {
		try {

			// Any exception here, such as malformed JSON or a null res or data, is caught below,
			// and the views keep their previous text.
			mExpertMain = JSONObject.parseObject(responseInfo, ExpertMain.class);
			// The cache write comes before the res check, so it runs for failure responses too.
			mDsShareUtils.setShareForEntry("mExpertMain", mExpertMain.data);
			if (mExpertMain.res.equals("success")) {
				if (!StringUtils.isNullOrEmpty(mExpertMain.data.name)) {

					mTv_author_name.setText(mExpertMain.data.name);
				}
				mTv_fensi_num.setText("粉丝 " + mExpertMain.data.follow_num);
				// A price of zero shows the fixed "0.00" text; any other value is formatted by
				// DoubleUtils.dealprice with a per-use, per-hour or per-year suffix.
				if (mExpertMain.data.price_q != 0) {
					mTv_zixun_price.setText("语音咨询："
							+ DoubleUtils.dealprice(mExpertMain.data.price_q)
							+ "/次");
				} else {
					mTv_zixun_price.setText("语音咨询：0.00/次");
				}
				if (mExpertMain.data.price_v != 0) {
					mTv_yueke_price.setText("约课："
							+ DoubleUtils.dealprice(mExpertMain.data.price_v)
							+ "/小时");
				} else {
					mTv_yueke_price.setText("约课：0.00/小时");
				}

				if (mExpertMain.data.price_r != 0) {
					tv_radio_price.setText("电台订阅："
							+ DoubleUtils.dealprice(mExpertMain.data.price_r)
							+ "/年");
				} else {
					tv_radio_price.setText("电台订阅：0.00/年");
				}

				// The counts go both to the adapter for immediate display and to MsgNum storage,
				// from which notifyrednum later reloads them.
				mExpertFunctionAdapter.setQNum(mExpertMain.data.q_num);
				mExpertFunctionAdapter.setYueKeNum(mExpertMain.data.v_num);
				MsgNum.setnum(mDsShareUtils, mExpertMain.data.q_num,
						mExpertMain.data.v_num);
				mExpertFunctionAdapter.notifyDataSetChanged();

			} else {

				Toast.makeText(this, mExpertMain.msg, Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		mContext = this;
		mDsShareUtils = new DsShareUtils(mContext);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		// 获取背景图

		Random random = new Random();
		// nextInt(10) returns 0 to 9, which matches the ten entries in bgs.
		int bgIndex = random.nextInt(10);
		mDsShareUtils.setIntForShare("bg", "bg", bgIndex);

		mExpertFunctionAdapter = new ExpertFunctionAdapter(this);
		mGv_function.setAdapter(mExpertFunctionAdapter);
		mExpertFunctionAdapter.notifyDataSetChanged();

		// mUserInfo is dereferenced directly, so a "Userinfo" entry must be cached before this
		// screen opens.
		BitmapHelp.getBitmapUtils(mContext, 10).display(mAuthorImg,
				mUserInfo.avatar);

		BitmapHelp.setImage(mContext, iv_big_header, mUserInfo.avatar);
		mIv_top_bac.setImageResource(bgs[0]);
		getUserDetail();
		// Runs right after the request is sent and does not wait for its response.
		comeUpadata();

	}

	private void registerListener() {
		registerBoradcastReceiver();
		mIv_share.setOnClickListener(this);
		mGv_function.setOnItemClickListener(this);
		rl_all.setOnClickListener(this);
		mAuthorImg.setOnClickListener(this);
		mIncludeNull.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The overlay doubles as the retry target after a network error.
		case R.id.mIncludeNull:
			getUserDetail();
			break;
		// Tapping the full-screen layer hides the enlarged avatar again.
		case R.id.rl_all:
			rl_all.setVisibility(View.GONE);
			break;
		case R.id.mAuthorImg:
			int[] location = new int[2];
			mAuthorImg.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];

			// With this constructor the pivot is in pixels relative to iv_big_header, so the
			// avatar's screen position becomes the point the big image grows from; an avatar at
			// (40, 300) scales out from (40, 300) over 200 ms.
			ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1,
					x, y);
			scaleAnimation.setDuration(200);
			iv_big_header.startAnimation(scaleAnimation);

			iv_big_header.setVisibility(View.VISIBLE);
			rl_all.setVisibility(View.VISIBLE);
			break;
		default:
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.gv_function:
			switch (position) {
			// Entry 0 is ignored until a successful response has filled mExpertMain; has_radio 0
			// opens the setup screen for result, and any other value opens the radio list.
			case 0:

				if (mExpertMain == null || mExpertMain.data == null) {
					break;
				}
				if (mExpertMain.data.has_radio == 0) {
					Intent it = new Intent(this, ExpertSetRadioActivity.class);
					startActivityForResult(it, UPDATEUSERINFO);
				} else {
					Intent it = new Intent(this, ExRadioListActivity.class);
					startActivity(it);
				}

				break;
			case 1:
				Intent it2 = new Intent(this, ExVoiceConsutingActivity.class);
				startActivity(it2);

				break;
			case 2:
				Intent it3 = new Intent(this, ExYueKeActivity.class);
				startActivity(it3);

				break;
			case 3:
				Intent it4 = new Intent(this, MyIncomeActivity.class);
				startActivity(it4);

				break;
			case 4:
				Intent it5 = new Intent(this, ExpertSetActivity.class);
				startActivityForResult(it5, UPDATEUSERINFO);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * When offline, the retry overlay and a toast are shown and the flag is cleared; when online,
	 * a request is sent only if none is in flight.
	 */
	private void getUserDetail() {
		if (!DSDeviceUtil.isNetworkAvailable(ExpertMainActivity.this)) {

			isRunning = false;
			mIncludeNull.setVisibility(View.VISIBLE);
			rl_nodataornetwork.setVisibility(View.VISIBLE);
			mDSloadview.setVisibility(View.GONE);
			Toast
					.makeText(ExpertMainActivity.this, "请检查网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {

			if (!isRunning) {

				isRunning = true;
				DsHttpUtils mDsHttpUtils = new DsHttpUtils(ExpertMainActivity.this);
				mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/" + AppConstant.USERINFO,
						new DSRequestCallBack<String>(ExpertMainActivity.this) {
							@Override
							public void continueFunction(
									ResponseInfo<String> responseInfo) {
								DsLogUtil.e("onsuccess", "responseInfo---"
										+ responseInfo.result);
								isRunning = false;
								// The overlay is hidden before parsing, so it goes away even if
								// dealJson then fails.
								mIncludeNull.setVisibility(View.GONE);
								dealJson(responseInfo.result);
							}

							@Override
							public void onStart() {
								isRunning = true;
								// While loading, the overlay shows the spinner instead of the
								// no-data view.
								mIncludeNull.setVisibility(View.VISIBLE);
								rl_nodataornetwork.setVisibility(View.GONE);
								mDSloadview.setVisibility(View.VISIBLE);

							}

							@Override
							public void onFailure(HttpException error, String msg) {

								isRunning = false;
								mIncludeNull.setVisibility(View.VISIBLE);
								rl_nodataornetwork.setVisibility(View.VISIBLE);
								mDSloadview.setVisibility(View.GONE);
							}
						});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case UPDATEUSERINFO:
			switch (resultCode) {
			// A new request is started and the screen is also redrawn at once from whatever is
			// cached under "mExpertMain", so prices change before the response arrives.
			case UPDATEALL:
				getUserDetail();
				ExpertMain.ExpertMainBean mExpertMainBean = mDsShareUtils
						.getEntryForShare("mExpertMain", ExpertMain.ExpertMainBean.class);
				if (mExpertMainBean != null) {
					if (mExpertMain != null) {
						// Replaced only if a response was already parsed; otherwise mExpertMain
						// stays null and grid entry 0 stays inactive.
						mExpertMain.data = mExpertMainBean;
					}
					mTv_zixun_price.setText("语音咨询："
							+ DoubleUtils.dealprice(mExpertMainBean.price_q) + "/次");
					mTv_yueke_price.setText("约课："
							+ DoubleUtils.dealprice(mExpertMainBean.price_v) + "/小时");
					tv_radio_price.setText("电台订阅："
							+ DoubleUtils.dealprice(mExpertMainBean.price_r) + "/年");
				}

				mUserInfo = mDsShareUtils.getEntryForShare(
						"Userinfo", UserInfo.class);
				BitmapHelp.getBitmapUtils(mContext, 2).display(mAuthorImg,
						mUserInfo.avatar);
				BitmapHelp.setImage(mContext, iv_big_header, mUserInfo.avatar);
				mTv_author_name.setText(mUserInfo.name);
				break;

			default:
				break;
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Only a forced update (level "1") is checked again on each resume. Because onResume also
		// runs right after onCreate, the dialog is built twice on launch, and showDialog dismisses
		// the first one.
		if (mVersion != null)
			if ("1".equals(mVersion.level)) {
				comeUpadata();
			}
		super.onResume();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("update_msg_num")) {
				notifyrednum();
			}
		}
	};

	/**
	 * Reloads the badge counts from MsgNum storage, where dealJson or other screens saved them.
	 */
	public void notifyrednum() {
		if (mExpertFunctionAdapter != null) {
			mExpertFunctionAdapter.setQNum(MsgNum.getqnum(mDsShareUtils));
			mExpertFunctionAdapter.setYueKeNum(MsgNum.getvnum(mDsShareUtils));
			mExpertFunctionAdapter.notifyDataSetChanged();
		}

	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("update_msg_num");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in registerListener during onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Reads the cached "download" entry. Level "1" forces the update, level "2" offers it, and any
	 * other level, a missing entry or the installed version shows nothing. A null info falls back to
	 * the generic message.
	 */
	private void comeUpadata() {
		mVersion = mDsShareUtils.getEntryForShare("download",
				VersionDownLoad.class);
		// Any difference from the installed versionName triggers the prompt, because the check is
		// plain string inequality and does not compare which version is newer.
		if (mVersion != null && !StringUtils.getVersionName(mContext).equals(mVersion.version)) {
			if (mVersion.info != null) {
				if ("1".equals(mVersion.level)) {
					showDialog("版本更新", mVersion.info, null, "立即更新");
				} else if ("2".equals(mVersion.level)) {
					showDialog("版本更新", mVersion.info, "立即更新", "暂不更新");
				}
			} else {
				if ("1".equals(mVersion.level)) {
					showDialog("版本更新", "有新版本了，赶紧更新吧。", null, "立即更新");
				} else if ("2".equals(mVersion.level)) {
					showDialog("版本更新", "有新版本了，赶紧更新吧。", "立即更新", "暂不更新");
				}
			}
		}
	}

	/**
	 * Holds the last dialog shown, so a new prompt can dismiss it before replacing it.
	 */
	private AlertDialog mDialog = null;

	/**
	 * Without leftButtonStr the update is forced: the only button downloads it.
	 */
	private void showDialog(String title, String content,
			String leftButtonStr, String rightButtonStr) {

		// A null left label means a forced update: the dialog cannot be cancelled, and its single
		// button starts the download without closing it.
		if (leftButtonStr == null) {
			if (mDialog != null) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}

			mDialog = new AlertDialog.Builder(mContext)
					.setTitle(title)
					.setMessage(content)
					.setCancelable(false)
					.setPositiveButton(rightButtonStr,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									StringUtils
											.download(mVersion, mContext);

								}
							}).show();

		} else if (rightButtonStr != null && leftButtonStr != null) {

			if (mDialog != null) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
			mDialog = new AlertDialog.Builder(mContext)
					.setTitle(title)
					.setMessage(content)
					.setCancelable(false)
					.setPositiveButton(rightButtonStr,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// In the optional dialog the positive button carries the right
									// label and only dismisses; the negative one carries the left
									// label, clears the cached "Userinfo" entry and then starts
									// the download.
									dialog.dismiss();
								}
							})
					.setNegativeButton(leftButtonStr,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mDsShareUtils
											.clearShare("Userinfo");
									StringUtils
											.download(mVersion, mContext);
								}
							}).show();
		}
	}

}
