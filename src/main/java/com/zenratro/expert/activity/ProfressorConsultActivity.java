/*
 * Screen for writing a consultation with a title and a body, with emoji that can be inserted from
 * a paged grid, and a toggle that is sent as the "anm" field. Its input comes from the launching
 * Intent extras and from a draft stored under the "consult" key through DsShareUtils. Leaving with
 * text still in the fields opens a PhotoDialog whose buttons discard the draft, save it, or
 * cancel. Whether the keyboard or the emoji panel is visible is tracked by mIsFaceShow and
 * isTitle. Some of these changes are posted to mHandler as numbered messages, so they run after
 * the current event has been handled.
 */
package com.zenratro.expert.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.FaceAdapter;
import com.zenratro.expert.adapter.FacePageAdeapter;
import com.zenratro.expert.data.NewCard;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.Utils;
import com.zenratro.expert.view.CirclePageIndicator;
import com.zenratro.expert.view.PhotoDialog;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The activity does the validation, the draft saving and the upload itself; the shared helpers
 * only store data and send requests.
 */
public class ProfressorConsultActivity extends BaseActivity {

	private ViewPager mFaceViewPager;
	private CirclePageIndicator indicator;// 分页显示View
	/**
	 * Index of the emoji page that was last selected. It is passed to handleBiaoQing together with
	 * the clicked grid position, so that a position within a page maps to the right entry in
	 * mFaceMapKeys.
	 */
	private int mEmotionPage = 0;
	/**
	 * True while the emoji panel is meant to be open. Touches on the body read it to choose
	 * between the panel and the keyboard, and the body watcher reads it to choose the bottom
	 * margin.
	 */
	private boolean mIsFaceShow = false;
	private EditText et_content;
	private EditText et_title;
	private ImageView iv_jianpan;
	private ImageView iv_yincang;
	private InputMethodManager mInputMethodManager;
	private LinearLayout mFaceRoot;
	private Dialog mProcessDialog;

	private TextView mTextViewLength;

	private RelativeLayout mRelativeLayoutLengh;
	private ImageView mImageViewSnm;

	private PhotoDialog saveDialog;
	private ImageView iv_back;
	private TextView mTVtitle;
	private TextView mTVSend;
	/**
	 * Flipped by mImageViewSnm; getParams_2 sends it as "anm" with the value "1" when true and "0"
	 * when false.
	 */
	protected boolean mIsSnm = false;
	/**
	 * Keys of the application face map, copied once in initData in the set's iteration order;
	 * emoji lookups index into this list.
	 */
	private List<String> mFaceMapKeys;
	private DsHttpUtils mDsHttpUtils;
	private DsShareUtils mDsShareUtils;

	private NewCard mNewCard;
	public ArrayList<String> selectPics = new ArrayList<String>();

	private Context mContext;
	private String mChatId;
	private String mChatName;
	private UserInfo mUserInfo;

	/**
	 * True after the title gains focus and false after the body is touched or clicked; while it is
	 * true, the emoji button only shows a toast.
	 */
	private boolean isTitle;
	/** 是否正在发送中 */
	private boolean isRunning = false;

	/**
	 * Message codes: 1200 shows the panel and sets mIsFaceShow; 1201 opens the keyboard on the
	 * title; 1202 hides the keyboard for both fields; 1204 hides the keyboard and shows the panel
	 * without touching the flag; 1205 finishes the activity. Posting these lets the current touch
	 * or focus event finish before the window changes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1200:
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;

				break;
			case 1201:
				StringUtils.openKeybord(et_title, ProfressorConsultActivity.this);
				break;
			case 1202:
				hideInput(mContext, et_content);
				hideInput(mContext, et_title);
				break;
			case 1204:// 显示表情
				StringUtils.hideSoftKeyBoard(ProfressorConsultActivity.this);
				mFaceRoot.setVisibility(View.VISIBLE);

				break;
			case 1205:
				finish();
				break;

			}
		}

	};

	/**
	 * The order matters. initData writes into views bound by initViews, and registerListener runs
	 * last, so the text watchers do not fire for draft text restored in initData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profressor_consult);
		mContext = this;
		initViews();
		initData();
		initFacePage();
		registerListener();

	}

	private void cancelKeyboard() {
		// STATE_HIDDEN keeps the keyboard closed when the screen opens; ADJUST_RESIZE shrinks the
		// window so the layout stays above the keyboard when it does open.
		getWindow()//启动activity时不自动弹出软件盘
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	private void initViews() {

		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		et_content = (EditText) findViewById(R.id.et_content);
		et_title = (EditText) findViewById(R.id.et_title);
		mTVSend = (TextView) findViewById(R.id.mTVSend);
		mTextViewLength = (TextView) findViewById(R.id.mTextViewLength);
		iv_jianpan = (ImageView) findViewById(R.id.iv_jianpan);
		mTVtitle = (TextView) findViewById(R.id.mTVtitle);
		iv_yincang = (ImageView) findViewById(R.id.iv_yincang);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mImageViewSnm = (ImageView) findViewById(R.id.mImageViewSnm);

		cancelKeyboard();
		// 不自动弹出软键盘

	}

	private void initData() {
		// mChatId is later sent as "user_id"; mChatName becomes the visible title.
		mChatId = getIntent().getStringExtra("mChatId");
		mChatName = getIntent().getStringExtra("mChatName");
		mTVtitle.setText(mChatName);
		mDsHttpUtils = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(mContext);
		// Returns null when no draft is stored or after a draft has been cleared by passing null
		// under the same key.
		mNewCard = mDsShareUtils.getEntryForShare("consult", NewCard.class);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mNewCard == null) {
			selectPics.add("");
		} else {
			// A restored draft gets the 180px bottom margin that the body watcher uses for
			// non-empty text with the panel closed. The length counter is set here by hand because
			// the watchers are not registered yet.
			setMargin((int) getResources().getDimension(R.dimen.dd_dimen_180px));
			et_title.setText(mNewCard.title);
			et_content.setText(StringUtils.addStringLight(mContext, mNewCard.content));
			mTextViewLength.setText("" + mNewCard.content.length());
			selectPics.add("");
		}
		Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		mInputMethodManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 隐藏指定输入框的软键盘
	 * 
	 */
	private void hideInput(Context context, View view) {

		// Both fields are usually passed in turn before leaving or sending, so the keyboard closes
		// whichever field owns it.
		InputMethodManager im = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		im.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}

	private void registerListener() {
		mTVSend.setOnClickListener(mOnClickListener);
		iv_jianpan.setOnClickListener(mOnClickListener);
		iv_yincang.setOnClickListener(mOnClickListener);
		iv_back.setOnClickListener(mOnClickListener);
		mImageViewSnm.setOnClickListener(mOnClickListener);
		et_title.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The toast fires only when the length is exactly 30 after a change. The watcher
				// itself never trims the text.
				if (s.length() == 30) {
					Toast.makeText(mContext, "标题不能超过30个字符！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_title.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus on the title closes the panel, resets the emoji icon and marks the title
				// as active. Opening the keyboard is posted as 1201 so it runs after the focus
				// change is complete.
				if (hasFocus) {
					if (mFaceRoot.getVisibility() == View.VISIBLE) {
						mFaceRoot.setVisibility(View.GONE);
					}
					iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
					isTitle = true;
					mIsFaceShow = false;
					mHandler.sendEmptyMessage(1201);
				}
			}
		});
		et_content.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// If the panel is open, it stays open and 1204 hides the keyboard; otherwise the
				// panel closes and the keyboard opens on the body. Returning false lets the
				// EditText still place the cursor. The click and long-click listeners below repeat
				// this same branch.
				if (mIsFaceShow) {
					mIsFaceShow = true;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);
					mHandler.sendEmptyMessage(1204);
				} else {
					mIsFaceShow = false;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
					mFaceRoot.setVisibility(View.GONE);
					StringUtils.openKeybord(et_content, ProfressorConsultActivity.this);

				}
				return false;
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {

				// Bottom margin rule: empty text gets 0, text with the panel open gets 557px, and
				// any other text gets 180px. The counter shows the raw character count.
				if (s.toString().length() == 0) {
					setMargin(0);
				} else if (mIsFaceShow) {
					setMargin((int) getResources().getDimension(R.dimen.dd_dimen_557px));
				} else {
					setMargin((int) getResources().getDimension(R.dimen.dd_dimen_180px));
				}

				mTextViewLength.setText("" + s.toString().length());
			}
		});
		et_content.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		et_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same branch as the touch listener, so the state stays correct when a click
				// arrives without a preceding touch change.
				if (mIsFaceShow) {
					mIsFaceShow = true;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);
					mHandler.sendEmptyMessage(1204);
				} else {
					mIsFaceShow = false;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
					mFaceRoot.setVisibility(View.GONE);
					StringUtils.openKeybord(et_content, ProfressorConsultActivity.this);

				}

			}
		});
		et_content.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mIsFaceShow) {
					mIsFaceShow = true;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);
					mHandler.sendEmptyMessage(1204);
				} else {
					mIsFaceShow = false;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
					mFaceRoot.setVisibility(View.GONE);
					StringUtils.openKeybord(et_content, ProfressorConsultActivity.this);
				}
				// Returning false lets the default long-press behaviour, such as text selection,
				// continue.
				return false;
			}
		});
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mTVSend://发布
				// isRunning is set true in the request's onStart and false on success or failure,
				// so taps during an upload are ignored.
				if (!isRunning) {
					hideInput(mContext, et_content);
					hideInput(mContext, et_title);
					pubNewCard();
				}
				break;
			case R.id.iv_back:
				// With both fields blank after trimming, the screen finishes through message 1205.
				// Otherwise one PhotoDialog is created on first use and shown again on later uses.
				if (isEmpty()) {
					hideInput(mContext, et_content);
					hideInput(mContext, et_title);
					mHandler.sendEmptyMessage(1205);
				} else {
					mInputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);

					if (saveDialog == null) {
						saveDialog = new PhotoDialog(mContext, mOnClickListener2, 3);
						saveDialog.show();
					} else {

						saveDialog.show();
					}

				}

				break;

			case R.id.iv_jianpan:
				// Opening the panel: close the keyboard, go back to page 0, swap the icon, set the
				// 557px margin if there is text, then post 1200 after 100 ms so the panel appears
				// after the keyboard has gone. Closing reverses this, using the 180px margin.
				if (isTitle) {
					Toast.makeText(mContext, "标题不能添加表情", Toast.LENGTH_SHORT).show();
				} else {
					if (!mIsFaceShow) {

						mInputMethodManager.hideSoftInputFromWindow(
								et_content.getWindowToken(), 0);
						mFaceViewPager.setCurrentItem(0);
						iv_jianpan
								.setImageResource(R.drawable.jianpanselecter);
						DsLogUtil.e("length1", (int) getResources().getDimension(
								R.dimen.dd_dimen_80px)
								+ "+");
						DsLogUtil.e("length", mFaceRoot.getHeight() + "");
						if (et_content.getText().toString().length() > 0) {
							setMargin((int) getResources().getDimension(
									R.dimen.dd_dimen_557px));
						}
						mHandler.sendEmptyMessageDelayed(
								1200, 100);
					} else {
						iv_jianpan
								.setImageResource(R.drawable.biaoqing_selecter);
						StringUtils.openKeybord(et_content, ProfressorConsultActivity.this);
						mFaceRoot.setVisibility(View.GONE);
						mIsFaceShow = false;
						if (et_content.getText().toString().length() > 0) {
							setMargin((int) getResources().getDimension(
									R.dimen.dd_dimen_180px));
						}
					}
				}

				break;

			case R.id.iv_yincang:
				// Hides the keyboard for both fields and the panel. The margin falls to 0 for an
				// empty body and 180px otherwise.
				mInputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				mInputMethodManager.hideSoftInputFromWindow(et_title.getWindowToken(), 0);
				mIsFaceShow = false;
				iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
				mFaceRoot.setVisibility(View.GONE);
				if (StringUtils.isNullOrEmpty(et_content.getText().toString())) {
					setMargin(0);
				} else {
					setMargin((int) getResources().getDimension(R.dimen.dd_dimen_180px));
				}
				break;

			case R.id.mImageViewSnm:
				if (mIsSnm) {
					mIsSnm = false;
					mImageViewSnm.setImageResource(R.drawable.check_question);
				} else {
					mImageViewSnm.setImageResource(R.drawable.checked_question);
					mIsSnm = true;
				}
				break;
			}
		}
	};

	OnClickListener mOnClickListener2 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// mBtnCarmera stores null under "consult", which drops any saved draft, and leaves.
			// mBtnPhoto saves the current text through saveNewCard. mBtnCancel only closes the
			// dialog and keeps the screen open.
			case R.id.mBtnCarmera:
				mDsShareUtils.setShareForEntry("consult", null);
				hideInput(mContext, et_content);
				hideInput(mContext, et_title);
				saveDialog.dismiss();
				finish();

				break;
			case R.id.mBtnPhoto:

				saveNewCard();
				hideInput(mContext, et_content);
				hideInput(mContext, et_title);
				saveDialog.dismiss();
				finish();
				break;

			case R.id.mBtnCancel:

				hideInput(mContext, et_content);
				hideInput(mContext, et_title);
				saveDialog.dismiss();
				break;

			}

		}
	};

	private void saveNewCard() {

		// This local shadows the field. Only the title and body are stored; the anm toggle is not
		// part of the saved draft.
		NewCard mNewCard = new NewCard();
		String title = et_title.getText().toString();
		String content = et_content.getText().toString();
		mNewCard.title = title;
		mNewCard.content = content;
		mDsShareUtils.setShareForEntry("consult", mNewCard);
		StringUtils.closeInputSoftState(this);
		finish();

	}

	private void setMargin(int height) {
		// Copies the current layout params, then sets 20px left and right margins, an 89px top
		// margin and the given bottom margin. It reapplies the result as RelativeLayout params,
		// which assumes the body's parent is a RelativeLayout.
		MarginLayoutParams m = new MarginLayoutParams(et_content.getLayoutParams());
		m.setMargins((int) getResources().getDimension(R.dimen.dd_dimen_20px),
				(int) getResources().getDimension(R.dimen.dd_dimen_89px),
				(int) getResources().getDimension(R.dimen.dd_dimen_20px), height);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(m);
		et_content.setLayoutParams(layoutParams2);

	}

	private void initFacePage() {
		List<View> views = new ArrayList<View>();
		// Builds four emoji pages; each GridView receives its page index for its FaceAdapter.
		for (int i = 0; i < 4; i++)
			views.add(getGridView(i));
		final FacePageAdeapter adapter = new FacePageAdeapter(views);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mEmotionPage);
		indicator.setViewPager(mFaceViewPager);

		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		// The listener is registered on the indicator, which was bound to the pager just above, so
		// page changes update mEmotionPage.
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mEmotionPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every ACTION_MOVE stops the grid from scrolling its own content. Down
				// and up events still reach it, so item clicks work.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	private GridView getGridView(final int i) {
		GridView gv = new GridView(mContext);
		// Six columns with 23px spacing; FaceAdapter(mContext, i) supplies the emoji for page i.
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(23);
		gv.setVerticalSpacing(23);
		gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(mContext, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// handleBiaoQing gets the position within the page plus mEmotionPage, the last
				// page reported as selected, and writes into the body field.
				StringUtils.handleBiaoQing(et_content, position, mEmotionPage, mContext, mFaceMapKeys);
			}
		});
		return gv;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key follows the same empty-or-prompt logic as the back icon.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK://返回的事件
			if (isEmpty()) {
				StringUtils.closeInputSoftState(this);
				mHandler.sendEmptyMessage(1205);
			} else {
				mInputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);

				if (saveDialog == null) {
					saveDialog = new PhotoDialog(mContext, mOnClickListener2, 3);
					saveDialog.show();
				} else {
					saveDialog.show();
				}

			}

			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 根据输入框中是否有内容确定是否返回的同时提示用户保存内容
	 * 
	 * @return
	 */
	private boolean isEmpty() {

		// Trimming means text made only of whitespace counts as empty, so it leaves without asking
		// to save.
		return StringUtils.isNullOrEmpty(et_title.getText().toString().trim())
				&& StringUtils.isNullOrEmpty(et_content.getText().toString().trim());
	}

	private boolean isNotFit() {
		// Checks run in this order: title, body, then body length; the first failure shows a toast
		// and returns true. For example, 99 characters are rejected and 100 are accepted. These
		// checks are not trimmed, unlike isEmpty.
		if (StringUtils.isNullOrEmpty(et_title.getText().toString())) {
			Toast.makeText(mContext, "标题不能为空", Toast.LENGTH_SHORT).show();
			return true;
		} else if (StringUtils.isNullOrEmpty(et_content.getText().toString())) {
			Toast.makeText(mContext, "咨询内容不能为空", Toast.LENGTH_SHORT).show();
			return true;
		} else if (et_content.getText().toString().length() < 100) {
			Toast.makeText(mContext, "咨询内容必须在100字以上", Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 配置好所有参数
	 * 
	 * @return
	 */
	private RequestParams getParams_2() {
		RequestParams params = new RequestParams();
		// Body fields: the title text, the body as "issue", mChatId as "user_id", and the anm
		// flag.
		params.addBodyParameter("title", et_title.getText().toString());
		params.addBodyParameter("issue", et_content.getText().toString());
		params.addBodyParameter("user_id", mChatId);
		if (mIsSnm) {
			params.addBodyParameter("anm", "1");
		} else {
			params.addBodyParameter("anm", "0");
		}
		return params;
	}

	/**
	 * 提交新的咨询数据
	 */
	private void pubNewCard() {
		if (!isNotFit()) {
			RequestParams mRequestParams = getParams_2();
			// POSTs the form through DsHttpUtils. onStart marks the request as running and shows a
			// progress dialog, and both outcome callbacks dismiss it and reset the flag.
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://apidev.consult-service.example/expert/consult/v2/commit", mRequestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(mContext, "咨询发送失败", Toast.LENGTH_SHORT).show();
							mProcessDialog.dismiss();
							mProcessDialog = null;
							isRunning = false;
						}

						@Override
						public void onStart() {
							super.onStart();
							isRunning = true;
							// The null check keeps onStart from stacking a second progress dialog
							// over one that is already shown.
							if (mProcessDialog == null) {
								mProcessDialog = Utils.showProcessDialog(mContext);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							mProcessDialog.dismiss();
							mProcessDialog = null;
							isRunning = false;
							DsLogUtil.e("suc", responseInfo.result);
							// Only a reply that isSuc accepts clears the draft and closes the
							// screen. Any other reply is logged and leaves the screen open with
							// the text kept.
							if (mDsHttpUtils.isSuc(responseInfo.result)) {
								mDsShareUtils.setShareForEntry("consult", null);
								Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
								finish();
							}

						}

					});
		}

	}

}
