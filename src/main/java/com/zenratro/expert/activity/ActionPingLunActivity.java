/*
 * Shows the comment list for one event, loaded page by page from a server, and lets the user post
 * a new comment made of text and emoticons. onCreate injects the views, then initData builds the
 * adapter over mActionPinglun, sets up four emoticon pages and asks for page 1 through
 * getFocusActionList, whose result goes to fillData; onFooterLoad asks for later pages. Posting
 * runs startPinglun, then sendPinglun, then sendSuc, which puts the new comment at the top and
 * raises mCount, while isSending blocks overlapping posts. Leaving by the back icon or the back
 * key returns mCount to the caller under result code 168, and isFace, notFace and pingEnd switch
 * between the emoticon panel and the soft keyboard.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.FaceAdapter;
import com.zenratro.expert.adapter.FacePageAdeapter;
import com.zenratro.expert.adapter.ProfressorPinglunAdapter;
import com.zenratro.expert.data.ProfessorPinglun;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CirclePageIndicator;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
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
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动评论
 * 
 */
@ContentView(R.layout.actionpinglun)
public class ActionPingLunActivity extends BaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * One HTTP helper serves both the list request and the post request.
	 */
	private DsHttpUtils http;
	@ViewInject(R.id.mListViewSMS)
	private ListView mListViewSMS;// 评论列表

	/**
	 * Only footer loading is used here; initData turns pull-to-refresh off.
	 */
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView; // 加载更多
	/** 每页请求数据 应该为 10 */
	private int PAGESIZE = 10;
	/** 当前页码 */
	private int PAGE = 1;
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;// 空页面
	@ViewInject(R.id.mEditTextPingLun)
	private EditText mEditTextPingLun;// 输入框
	/**
	 * Set to this activity in initData before initFacePage runs, because the emoticon grids and
	 * adapters are built with it.
	 */
	private Context mContext;
	// 表情控件显示与隐藏的标识·true:表情出现 ；false:输入软键盘出现
	private boolean mIsFaceShow = false;
	// 当前显示的表情界面
	private int mEmotionPage = 0;
	// 编辑框获取焦点，是否显示软键盘
	protected boolean isFocus = false;
	/**
	 * Read again from shared storage on every send attempt; null means no user is logged in.
	 */
	private UserInfo mUserInfo;
	/**
	 * Backing list of the adapter: fetched pages are appended and newly posted comments go in at
	 * index 0, so every change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<ProfessorPinglun> mActionPinglun;
	private ProfressorPinglunAdapter mPinglunAdapter;
	private InputMethodManager mInputMethodManager;
	/**
	 * Copy of the face map keys in keySet order; getGridView uses one index into both this list
	 * and the map's values().toArray(), so the two must iterate in the same order.
	 */
	private List<String> mFaceMapKeys;
	@ViewInject(R.id.indicator)
	private CirclePageIndicator indicator;
	@ViewInject(R.id.face_pager)
	private ViewPager mFaceViewPager;
	@ViewInject(R.id.face_ll)
	private LinearLayout mFaceRoot;
	@ViewInject(R.id.mImageViewFace)
	private ImageView mImageViewFace;
	/**
	 * Delays showing the emoticon panel by 300 ms after the keyboard is hidden.
	 */
	private Handler mHandler = new Handler();
	/**
	 * True while the emoticon panel is the active input and the face icon shows the keyboard
	 * image.
	 */
	private boolean isFace = false;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.mTextVuewSend)
	private TextView mTextVuewSend;
	/**
	 * Set before a post request is sent and cleared on every success, server-error, parse-error
	 * and network-failure path, so the send button works again.
	 */
	private boolean isSending = false;
	private DsShareUtils mDsShareUtils;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	/**
	 * Taken from the "event_id" intent extra; used in the post body and in the list request path.
	 */
	private String mEventId;
	@ViewInject(R.id.mRelativeLayoutSendPinglun)
	private RelativeLayout mRelativeLayoutSendPinglun;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These LogUtils settings are static, so they apply process-wide and not just to this
		// screen.
		LogUtils.customTagPrefix = "detail";
		LogUtils.allowI = false;
		// Must come before initData, which uses the injected views right away.
		ViewUtils.inject(this);
		initData();
	}

	/**
	 * 默认关闭软键盘
	 */
	private void startHideKeyboard() {
		// The keyboard starts hidden and the window resizes when it opens, so the input bar at the
		// bottom stays visible.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private void initData() {
		mContext = ActionPingLunActivity.this;
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		mEventId = getIntent().getStringExtra("event_id");
		mActionPinglun = new ArrayList<ProfessorPinglun>();
		mPinglunAdapter = new ProfressorPinglunAdapter(mContext, mActionPinglun);
		mTVtitle.setText("评论");
		startHideKeyboard();
		initFacePage();
		// The send bar stays hidden until the first list request succeeds.
		mRelativeLayoutSendPinglun.setVisibility(View.GONE);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);
		mListViewSMS.setAdapter(mPinglunAdapter);
		// One listener for both views: touching the list closes the keyboard, touching the input
		// reopens it, and both close the emoticon panel.
		mEditTextPingLun.setOnTouchListener(mOntoucher);
		mListViewSMS.setOnTouchListener(mOntoucher);
		// First request uses PAGE 1.
		getFocusActionList();

	}

	@OnClick({ R.id.mImageViewFace, R.id.mTextVuewSend,
			R.id.mIVBack })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			Intent intent = new Intent();
			// Same result as onKeyDown: the caller gets the number of comments posted here under
			// code 168.
			intent.putExtra("count", mCount);
			setResult(168, intent);
			finish();
			break;
		case R.id.mImageViewFace:
			// Switches input mode: if the emoticon panel is active it is closed and the keyboard
			// toggled back; otherwise the input takes focus, the icon turns into a keyboard, the
			// keyboard is hidden and the panel appears 300 ms later.
			if (isFace) {
				notFace();
				welcomeKeyboard();
			} else {
				mEditTextPingLun.requestFocus();
				mImageViewFace
						.setBackgroundResource(R.drawable.jianpanselecter);
				cancelkeyboard();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mFaceRoot.setVisibility(View.VISIBLE);
					}
				}, 300);
				isFace = true;
			}
			break;

		case R.id.mTextVuewSend:
			// Only zero length is rejected, so text made only of spaces is still posted.
			if (mEditTextPingLun.getText().toString().length() == 0) {
				Toast.makeText(mContext, "评论不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// A tap while a post is in flight is ignored.
			if (isSending) {
				return;
			} else {
				mTextVuewSend.setClickable(true);
				startPinglun();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same result as the back icon, and the event is still
		// passed to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 按下返回键
			Intent intent = new Intent();
			intent.putExtra("count", mCount);
			setResult(168, intent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检查是否具有登录权
	 */
	private void startPinglun() {
		// Reads the stored "Userinfo"; when it is missing, LoginActivity is opened and
		// onActivityResult only calls super, so the user must tap send again after logging in.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo == null) {
			toLogin();
		} else {
			sendPinglun();
		}
	}

	/**
	 * 发表评论
	 */
	private void sendPinglun() {
		isSending = true;
		RequestParams params = new RequestParams();
		// Authenticates the post with the session token of the stored user.
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("event_id", mEventId);
		params.addBodyParameter("content", mEditTextPingLun.getText()
				.toString());
		http.send(HttpRequest.HttpMethod.POST,// 请求方式
				"http://api.example/event/comment", // 请求路径
				params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							JSONObject jsonObject = new JSONObject(result);
							LogUtils.e("onSuccess---" + result);
							// The server's outcome is in "res"; any value other than "success" is
							// shown as a toast and the send lock is released.
							if ("success".equals(jsonObject.getString("res"))) {
								sendSuc(responseInfo);
							} else {
								isSending = false;
								Toast.makeText(ActionPingLunActivity.this,
										jsonObject.getString("res"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							isSending = false;
						}
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						// Network failure only logs and releases the lock, so the typed text stays
						// in the input.
						isSending = false;
					}
				});
	}

	/**
	 * 发表成功
	 * 
	 * @param responseInfo
	 */
	private void sendSuc(ResponseInfo<String> responseInfo) {
		try {
			LogUtils.e("onSuccess---focus" + responseInfo.result);
			LogUtils.e("onSuccess---" + responseInfo.result);
			// Key path data → event_comment tells JsonUtils where the newly created comment sits
			// in the response.
			List<String> list = new ArrayList<String>();
			list.add("data");
			list.add("event_comment");
			ProfessorPinglun result = JsonUtils.getBean(responseInfo.result,
					list, "", ProfessorPinglun.class);
			// Inserted at the top and followed by setSelection(0) so the new comment is visible;
			// mCount tracks these local inserts for onFooterLoad.
			mActionPinglun.add(0, result);
			mPinglunAdapter.notifyDataSetChanged();
			pingEnd(true);
			mCount++;
			mIncludeNull.setVisibility(View.GONE);
			mEditTextPingLun.setText("");
			isSending = false;
			mListViewSMS.setSelection(0);
		} catch (Exception e) {
			// On a parse failure the input is still cleared and the lock released, but nothing is
			// added and mCount is unchanged.
			e.printStackTrace();
			mEditTextPingLun.setText("");
			isSending = false;
		}

	}

	/**
	 * 输入软键盘结束
	 * 
	 * @param isCancel
	 *            true 关闭键盘
	 */
	private void pingEnd(boolean isCancel) {
		// The emoticon panel is always closed first; isCancel true hides the keyboard, false
		// forces it open.
		notFace();
		if (isCancel) {
			cancelkeyboard();
		} else {
			comekeyboard();
		}
	}

	/**
	 * 不表情输入模式开启软键盘
	 */

	private void welcomeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it to show.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 不开启表情键盘
	 */
	private void notFace() {
		isFace = false;
		mImageViewFace.setBackgroundResource(R.drawable.biaoqing_selecter);
		mFaceRoot.setVisibility(View.GONE);
	}

	public void toLogin() {
		startActivityForResult(new Intent(ActionPingLunActivity.this,
				LoginActivity.class), 168);

	}

	/**
	 * 关闭软键盘
	 */
	private void cancelkeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hides the keyboard attached to the input's window.
		imm.hideSoftInputFromWindow(mEditTextPingLun.getWindowToken(), 0);
	}

	/**
	 * 打开软键盘
	 */
	private void comekeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard even when the input hasn't just been focused.
		imm.showSoftInput(mEditTextPingLun,
				InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 获取评论列表
	 */
	private void getFocusActionList() {
		RequestParams params = new RequestParams();
		// Page number and page size are sent as string form parameters.
		params.addBodyParameter("page", PAGE + "");
		params.addBodyParameter("pagesize", PAGESIZE + "");
		http.send(
				HttpRequest.HttpMethod.POST,
				"http://api.example/event/" + mEventId + "/commentlist", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						// A successful response makes the send bar visible and hides the empty
						// view before parsing.
						mRelativeLayoutSendPinglun.setVisibility(View.VISIBLE);
						mIncludeNull.setVisibility(View.GONE);
						fillData(responseInfo.result);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
						mTextViewWord.setText("");
						mRelativeLayoutSendPinglun.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						mTextViewWord.setText("请检查网络连接");
						mRelativeLayoutSendPinglun.setVisibility(View.GONE);
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						// Rolls the page counter back so the next footer load asks for the same
						// page again; page 1 is never lowered.
						if (PAGE > 1) {
							PAGE--;
						}
						mPullRefreshView.onFooterLoadFinish();
					}
				});
	}

	/**
	 * 填充数据
	 * 
	 * @param result
	 */
	protected void fillData(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			// Page 1 replaces the whole list, later pages are appended; comments sit in the
			// "comments" array under "data".
			if (PAGE == 1) {
				mActionPinglun.clear();
				mPinglunAdapter.notifyDataSetChanged();
			}
			ArrayList<ProfessorPinglun> mActionListCur = JsonUtils
					.getBeanList(result, list, "comments",
							ProfessorPinglun.class);
			mActionPinglun.addAll(mActionListCur);
			// Only an empty first page shows the "no comments" state; an empty later page adds
			// nothing.
			if (PAGE == 1 && mActionPinglun.size() == 0) {
				mIncludeNull.setVisibility(View.VISIBLE);
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mTextViewWord.setText("暂时没有评论");
				iv_nodata.setBackgroundResource(R.drawable.nodata);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPullRefreshView.onFooterLoadFinish();
		mPinglunAdapter.notifyDataSetChanged();
		handler.sendEmptyMessage(0);
	}

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			}
			return false;
		}

	});
	private int mCount = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	View.OnTouchListener mOntoucher = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the touch still reaches the view's normal handling, such as
			// scrolling or cursor placement.
			switch (v.getId()) {
			case R.id.mListViewSMS:
				pingEnd(true);
				break;
			case R.id.mEditTextPingLun:
				pingEnd(false);
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * 初始化表情控件，并将其添加到ViewPager中
	 */
	private void initFacePage() {
		// Builds four grid pages with getGridView(0..3) and keeps the selected page in
		// mEmotionPage, which the item click handler needs to turn a grid position into a face
		// index.
		Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap()
				.keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		mInputMethodManager = (InputMethodManager) this.mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 4; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mEmotionPage);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				mEmotionPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 表情页界面
	 * 
	 * @param i
	 *            表情页序号
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(mContext);
		// Six columns with 23 px spacing; the transparent selector removes the default press
		// highlight.
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 屏蔽GridView默认点击效果
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(23);
		gv.setVerticalSpacing(23);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		FaceAdapter mGvAdapter = new FaceAdapter(mContext, i);
		gv.setAdapter(mGvAdapter);
		// The grid is given a touch listener that consumes moves, so the pager gets no scrolling
		// from inside the grid.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 第17项为删除键
				int selectionStart = mEditTextPingLun.getSelectionStart();// 光标位置
				String content = mEditTextPingLun.getText().toString();
				// The position equal to NUM is the delete key: if the character before the cursor
				// is "]" and a "[" lies before it, the whole bracketed code is removed. For
				// "ab[x]" with the cursor at 5, str is "]", index is 2, and 2..5 is deleted,
				// leaving "ab"; otherwise one character goes, and at cursor 0 nothing happens.
				if (arg2 == ZenraTroApplication.NUM) {
					if (selectionStart > 0) {
						String str = content.substring(selectionStart - 1, selectionStart);
						int index = content.lastIndexOf("[", selectionStart - 1);
						if ("]".equals(str) && index >= 0) {
							mEditTextPingLun.getText().delete(index,
									selectionStart);
						} else {
							mEditTextPingLun.getText().delete(
									selectionStart - 1, selectionStart);
						}
					}
				} else {
					// Global face index is the page times NUM plus the position, so page 2,
					// position 3 gives 2*NUM+3 into both the values array and the key list.
					int count = mEmotionPage * ZenraTroApplication.NUM + arg2;
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							(Integer) ZenraTroApplication.getInstance()
									.getFaceMap().values().toArray()[count]);
					// If the resource decodes, the key is inserted at the cursor and the text is
					// rebuilt through StringUtils.addStringLight; if not, the key is inserted as
					// plain text.
					if (bitmap != null) {
						// 拿到表情字符
						String rc = mFaceMapKeys.get(count);
						// 原字符串
						String oStr = mEditTextPingLun.getText().toString();
						// 开始到光标位置的string
						String substring = oStr.substring(0, selectionStart);
						// 光标到结尾的string
						String substring2 = oStr.substring(selectionStart,
								oStr.length());
						// 合拼后的string
						String string = substring + rc + substring2;
						mEditTextPingLun.setText(StringUtils.addStringLight(
								mContext, string));

						// setText resets the cursor, so it is put back just after the inserted
						// key.
						mEditTextPingLun.setSelection(selectionStart
								+ mFaceMapKeys.get(count).length());
					} else {
						String str = mEditTextPingLun.getText().toString();
						int index = mEditTextPingLun.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(str);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						mEditTextPingLun.setText(stringBuilder.toString());
						mEditTextPingLun.setSelection(index
								+ mFaceMapKeys.get(count).length());
					}

				}
			}

		});
		return gv;
	}

	/**
	 * 防止乱pageview乱滚动
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming only ACTION_MOVE stops the grid from scrolling while taps still reach
				// the items.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * 加载跟多
	 * 
	 * @param view
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Fetched comments are the list size minus locally posted ones; the next page is requested
		// only when that count is a multiple of PAGESIZE. With 20 fetched, 20 % 10 is 0 and PAGE
		// goes to 3; with 17 fetched the "all loaded" toast shows, and 0 fetched also counts as a
		// multiple.
		if ((mActionPinglun.size() - mCount) % PAGESIZE == 0) {
			PAGE++;
			getFocusActionList();
		} else {
			Toast.makeText(this, "已经加载完毕", 1000).show();
			// The footer spinner must be finished here, because no request will finish it.
			mPullRefreshView.onFooterLoadFinish();
		}
	}

}
