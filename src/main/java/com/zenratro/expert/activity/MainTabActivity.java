/*
 * Builds a three-tab home screen on a FragmentTabHost and offers an app update when a stored
 * download entry names a version other than the installed one. onCreate runs initView, which
 * builds one tab per index from the three parallel arrays of fragment class, icon and label. It
 * then runs initData, which registers the "login_success" receiver, runs the update check and
 * selects tab 0. The check reads the entry stored under "download" through DsShareUtils.
 * showDialog keeps at most one dialog in mDialog, dismissing a showing one before building the
 * next. onResume reruns the check for a forced update, and onActivityResult reruns it for every
 * level; the receiver registered in initData is unregistered in onDestroy.
 */
package com.zenratro.expert.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.fragment.FragmentPage5;
import com.zenratro.expert.fragment.XueTanFragment;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;

public class MainTabActivity extends BaseActivity {
	private LayoutInflater layoutInflater;
	private Context mContext ;

	private FragmentTabHost mTabHost;
	/**
	 * 标题栏文字
	 */
	private TextView mTVtitle;
	private ImageView mTVRight;
	private DsShareUtils mDsShareUtils;
	/**
	 * Entry last read by comeUpadata; onResume tests its level, and the dialog buttons hand it to
	 * StringUtils.download.
	 */
	private VersionDownLoad mVersion;
	private ImageView mIVBack;

	// Fragment数组界面
	private Class<?>[] fragmentArray = { XueTanFragment.class, TreeActivity.class, FragmentPage5.class };
	// 图标
	private int[] mImageViewArray = { R.drawable.home, R.drawable.action, R.drawable.mine };
	/**
	 * 文字描述
	 */
	private String[] mTextviewArray = { "学堂", "活动", "我的" };

	/*
	 * 显示升级消息对话框
	 */
	private AlertDialog mDialog = null;

	/**
	 * Static, so one value is shared by every instance of this activity; it is set and read
	 * through the two accessors below.
	 */
	static NewMessage mMessage;

	public static NewMessage getMessage() {
		return mMessage;
	}

	public static void setMessage(NewMessage mMessage) {
		MainTabActivity.mMessage = mMessage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		mDsShareUtils = new DsShareUtils(this);
		// Must be set before initView, which reads resources through mContext, and before any
		// dialog is built with it.
		mContext = this;
		// initView must run first: initData selects a tab, and the receiver looks up tab widgets,
		// both of which need the tabs already added.
		initView();
		initData();
	}

	/**
	 * 设置或清除状态栏透明标志
	 * 
	 * @param on
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// OR-ing the flag in or AND-ing its complement changes only this bit and keeps every other
		// window flag as it was.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initData() {
		// 注册广播
		registerBoradcastReceiver();
		// 版本检测
		comeUpadata();
		mTabHost.setCurrentTab(0);
	}

	/**
	 * Pairs with the registration in initData, which every onCreate runs, so the receiver is
	 * always registered when this unregisters it.
	 */
	@Override
	protected void onDestroy() {
		/**
		 * 反注册广播 要注意广播注册和销毁的成对
		 */
		unregisterReceiver(mBroadcastReceiver);

		super.onDestroy();
	}

	/**
	 * 1:检测是否是新版本
	 */
	private void comeUpadata() {
		// Level "1" is a forced update: it gets a single update button and cannot be cancelled.
		// Level "2" offers update or skip. Any other level, or no stored entry whose version differs
		// from the installed one, shows nothing. A null info falls back to a fixed message.
		mVersion = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
		// getIsNew reads the same stored entry again and compares its version; a null entry skips
		// the check entirely.
		if (mVersion != null && getIsNew()) {
			// 有新版本更新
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

	@Override
	protected void onResume() {
		// Clicking an AlertDialog button dismisses it, so a forced-update dialog is rebuilt each
		// time the activity returns. On first start with level "1", onCreate shows it and onResume
		// shows it again, and showDialog dismisses the first copy.
		if (mVersion != null) {
			/**
			 * 强制更新时不能点返回按钮
			 */
			if ("1".equals(mVersion.level)) {
				comeUpadata();
			}
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request or result code, so a level "2" prompt also comes back after
		// returning from another screen.
		comeUpadata();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 版本提示框
	 * 
	 * @param title
	 * @param content
	 * @param rightButton
	 *            立即更新按钮文字，为null时只显示强制更新按钮
	 * @param leftButton
	 *            确定按钮文字
	 */
	private void showDialog(String title, String content, String rightButton, String leftButton) {
		// A null rightButton gives the single-button forced form. Both non-null give two buttons,
		// and any other mix shows nothing. In the level "2" call, "立即更新" arrives as rightButton
		// and becomes the negative button that downloads, while "暂不更新" becomes the positive button
		// that only dismisses.
		if (rightButton == null) {
			if (mDialog != null) {
				if (mDialog.isShowing())
					mDialog.dismiss();

			}
			mDialog = new AlertDialog.Builder(mContext).setTitle(title).setMessage(content).setCancelable(false)
					// 设置显示的内容
					.setPositiveButton(leftButton, new DialogInterface.OnClickListener() {// 添加确定按钮
								@Override
								public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
									// The "Userinfo" share is cleared before the download starts,
									// for both the forced and the optional path.
									mDsShareUtils.clearShare("Userinfo");
									StringUtils.download(mVersion, mContext);
								}

							}).show();
		} else if (leftButton != null && rightButton != null) {
			if (mDialog != null) {
				if (mDialog.isShowing())
					mDialog.dismiss();

			}
			mDialog = new AlertDialog.Builder(mContext).setTitle(title).setMessage(content).setCancelable(false)
					// 设置显示的内容
					.setPositiveButton(leftButton, new DialogInterface.OnClickListener() {// 添加确定按钮
								@Override
								public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
									dialog.dismiss();
								}

							}).setNegativeButton(rightButton, new DialogInterface.OnClickListener() {// 添加更新按钮

								@Override
								public void onClick(DialogInterface dialog, int which) {// 响应事件
									// Same download action as the forced dialog, here wired to the
									// negative button.
									mDsShareUtils.clearShare("Userinfo");
									StringUtils.download(mVersion, mContext);
								}

							}).show();

		}

	}

	/**
	 * 2:初始化控件
	 */
	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		// FragmentTabHost expects the android.R.id.tabhost id, and setup must run before any
		// addTab call.
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mIVBack = (ImageView) findViewById(R.id.mIVBack);
		mIVBack.setVisibility(View.GONE);
		mTVRight = (ImageView) findViewById(R.id.mTVRight);

		// 设置标题名称
		mTVtitle = (TextView) findViewById(R.id.mTVtitle);
		mTVtitle.setText("标题");

		// The loop count comes from fragmentArray, so the icon and label arrays must be at least
		// as long. Index i picks the matching class, icon and label.
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// getChildAt(i) is valid here because tab i was added on the line above.
			mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(mContext.getResources().getColor(R.color.fcfcfc));
		}
	}

	/**
	 * 3：获取单个的tab选项卡
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		// 主布局消息条数
		ImageView tipImageView = (ImageView) view.findViewById(R.id.mMainXiaoiTiaoshu);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);

		return view;
	}

	/**
	 * 4:判断是否是新版本
	 * 
	 * @return false 老版本 true：新版本
	 */
	private boolean getIsNew() {
		// Versions are compared for plain string equality, not order: a stored "1.0" against an
		// installed "1.1" returns true, as would the reverse. A missing entry or version returns
		// false.
		String versionName = StringUtils.getVersionName(this);
		VersionDownLoad mVersionLocation = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
		if (mVersionLocation != null && mVersionLocation.version != null) {
			if (!versionName.equals(mVersionLocation.version)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// After finish() the key event still goes on to super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
			finish();

			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 登录成功广播接收
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// The filter registers only "login_success"; index 2 is the third tab, whose view carries
		// the mMainXiaoiTiaoshu badge image.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("login_success")) {
				ImageView view = (ImageView) mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.mMainXiaoiTiaoshu);
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("login_success");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 新消息提醒
	 */
	public interface NewMessage {
		/**
		 * Implemented outside this activity and stored through setMessage.
		 */
		public void setNum();
	}
}
