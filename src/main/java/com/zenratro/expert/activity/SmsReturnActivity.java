/*
 * Provides a text-entry screen that sends either an expert's answer to a consultation or a plain
 * feedback message, chosen by the "mComeType" intent extra, with a switchable emoji panel in place
 * of the soft keyboard. onCreate runs view lookup, intent and draft loading, emoji page building
 * and listener registration, in that order, because each later step uses views or data from the
 * earlier ones. The mIsFaceShow flag, the bottom margin set by setMargin and the keyboard icon are
 * kept in step by the input listeners, the button listener and the Handler messages. Leaving with
 * non-empty text opens a dialog that saves the text as a draft under the "answer" key, clears that
 * draft, or cancels; initData reloads the draft in answer mode.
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
import android.view.ViewGroup;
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
import com.zenratro.expert.adapter.SelectedImageGridAdapter;
import com.zenratro.expert.data.NewCard;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.Utils;
import com.zenratro.expert.view.CirclePageIndicator;
import com.zenratro.expert.view.PhotoDialog;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SmsReturnActivity extends BaseActivity {

	private ImageView iv_back;
	private LinearLayout mTVSend;
	private EditText mEditTextInput;
	private LinearLayout mFaceRoot;
	/**
	 * Index of the emoji page last selected, written by onPageSelected and passed with the tapped
	 * grid position so the right emoji is inserted.
	 */
	private int mEmotionPage = 0;
	/**
	 * True while the emoji panel is meant to be showing; it decides the input's bottom margin and
	 * which way the toggle button switches.
	 */
	private boolean mIsFaceShow = false;
	// 管理表情
	private CirclePageIndicator indicator;
	private ViewPager mFaceViewPager;
	private List<String> mFaceMapKeys;
	private InputMethodManager mInputMethodManager;
	private Context mContext;
	private String mChatName;
	/**
	 * mConsult is sent as "consult_id" alongside the answer text in answer mode.
	 */
	private String mChatId,mConsult;
	/**
	 * 168 selects expert-answer mode (title, hint, draft, answer endpoint); any other value,
	 * including the default 0, selects feedback mode.
	 */
	private int mComeType;
	private Dialog mProcessDialog;
	/**
	 * Set only by pubNewCard's callbacks; while true, taps on the send button are ignored.
	 */
	private boolean isRunning = false;
	private SelectedImageGridAdapter mSelectedImageGridAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smsreturn);
		mContext = this;
		// initViews must run first: initData writes to mTVtitle and mEditTextInput, and
		// registerListener and initFacePage use the other views it finds.
		initViews();
		initData();
		initFacePage();
		registerListener();
	}

	/**
	 * Makes the window resize around the soft keyboard and asks for the
	 * keyboard to be shown on entry.
	 */
	private void showKeyboardOnEntry() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void initViews() {
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mEditTextInput = (EditText) findViewById(R.id.mEditTextInput);
		mTVSend = (LinearLayout) findViewById(R.id.mLinearLayoutShare);
		iv_jianpan = (ImageView) findViewById(R.id.iv_jianpan);
		mTVtitle = (TextView) findViewById(R.id.mTVtitle);
		iv_yincang = (ImageView) findViewById(R.id.iv_yincang);
		iv_back = (ImageView) findViewById(R.id.mIVBack);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		 
		// Applied from onCreate, so the soft input mode is set before the window is first shown.
		showKeyboardOnEntry();
	}
	private TextView mTVtitle;
	private void initData() {
		mChatName = getIntent().getStringExtra("mChatName");
		mChatId = getIntent().getStringExtra("mChatId");
		mConsult = getIntent().getStringExtra("consult_id");
		mComeType = getIntent().getIntExtra("mComeType", 0);
		// In answer mode the title and hint are replaced; in feedback mode the layout's own text
		// stays.
		if(mComeType==168){
			mTVtitle.setText("专家解答");
			mEditTextInput.setHint("您的人品爆棚啊，快来解答用户的提问吧！");
		}
		mDsHttpUtils = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(mContext);
		mNewCard = mDsShareUtils.getEntryForShare("answer", NewCard.class);
		if(mComeType == 168){//专家回复热问题
			// A saved draft exists only if saveNewCard stored one; with a draft, its content is
			// restored and the input is lifted by the same margin used while the keyboard is up.
			if (mNewCard == null) {
				selectPics.add("");
			} else {
				setMargin( (int)getResources().getDimension(
						R.dimen.dd_dimen_180px));
				mEditTextInput.setText(StringUtils.addStringLight(mContext, mNewCard.content));
				selectPics.add("");
			}
		}
		// The face map's keys are copied into a list so StringUtils.handleBiaoQing can look an
		// emoji up by position.
		Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap()
				.keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		mInputMethodManager = (InputMethodManager) mContext
				.getSystemService(mContext.INPUT_METHOD_SERVICE);
	}
	private DsHttpUtils mDsHttpUtils;
	private void hideInput(Context context, View v) {  
		  InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
		 }  

	private void registerListener() {
		mTVSend.setOnClickListener(mOnClickListener);
		iv_jianpan.setOnClickListener(mOnClickListener);
		iv_yincang.setOnClickListener(mOnClickListener);
		iv_back.setOnClickListener(mOnClickListener);
		// The touch, click and long-click listeners below repeat the same logic: if the emoji
		// panel is flagged as shown, the icon changes and MSG_HIDE_FACE is sent; otherwise the
		// panel is hidden and the keyboard opened. Returning false lets the EditText still handle
		// the touch itself, so focus and cursor placement work.
		mEditTextInput.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mIsFaceShow) {
					mIsFaceShow = true;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);
					mHandler.sendEmptyMessage(MSG_HIDE_FACE);
				} else {
					mIsFaceShow = false;
					isTitle = false;
					iv_jianpan
							.setImageResource(R.drawable.biaoqing_selecter);
					mFaceRoot.setVisibility(View.GONE);
					StringUtils.openKeybord(mEditTextInput,
							SmsReturnActivity.this);
				}
				return false;
			}

		});

		// 编辑输入框变动事件监听
		mEditTextInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The bottom margin follows the text: 0 when empty, the 557px dimension while the
				// emoji panel is shown, and the 180px dimension when the keyboard is in use. For
				// example, typing one character with the panel shown sets the 557px margin.
				if (s.toString().length() == 0) {
						setMargin(0);
				} else {
					if (mIsFaceShow) {
						setMargin((int) getResources().getDimension(
								R.dimen.dd_dimen_557px));
					} else {
						setMargin( (int)getResources().getDimension(
								R.dimen.dd_dimen_180px));
					}
				}
			}
		});
		mEditTextInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});

		mEditTextInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsFaceShow) {
					mIsFaceShow = true;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);
					mHandler.sendEmptyMessage(MSG_HIDE_FACE);
				} else {
					mIsFaceShow = false;
					isTitle = false;
					iv_jianpan
							.setImageResource(R.drawable.biaoqing_selecter);
					mFaceRoot.setVisibility(View.GONE);
					StringUtils.openKeybord(mEditTextInput,
							SmsReturnActivity.this);
				}

			}

		});

		mEditTextInput.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mIsFaceShow) {
					mIsFaceShow = true;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);
					mHandler.sendEmptyMessage(MSG_HIDE_FACE);
				} else {
					mIsFaceShow = false;
					isTitle = false;
					iv_jianpan
							.setImageResource(R.drawable.biaoqing_selecter);
					mFaceRoot.setVisibility(View.GONE);
					StringUtils.openKeybord(mEditTextInput,
							SmsReturnActivity.this);
				}
				return false;
			}

		});
	}
	/**
	 * Message codes for mHandler; hide_input is handled but not sent anywhere in this class.
	 */
	private static final int MSG_SHOW_FACE = 1200;
	private static final int MSG_HIDE_FACE = 1204;
	private static final int hide_input  = 1202;
	private static final int go_back = 1205;
	/**
	 * Runs on the main thread, so a delayed MSG_SHOW_FACE changes views safely after the keyboard
	 * hide request.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_FACE: {
				mFaceRoot.setVisibility(View.VISIBLE);
				// mIsFaceShow becomes true only here, so a second toggle tap within the 100 ms
				// delay still takes the "show panel" branch.
				mIsFaceShow = true;
					break;
			}
		
			case hide_input:
				hideInput(mContext, mEditTextInput);
			break;
			case MSG_HIDE_FACE:
				// Hides the soft keyboard and leaves the emoji panel visible; mIsFaceShow is not
				// changed here.
				StringUtils.hideSoftKeyBoard(SmsReturnActivity.this);
				mFaceRoot.setVisibility(View.VISIBLE);
				break;
			case go_back:
				finish();
				break;
			}
		}
	};
	
	/**
	 * 按钮监听事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mIVBack:
				// Empty or whitespace-only text leaves at once; anything else hides the keyboard
				// and offers the save-draft dialog, which is created once and reused.
				if(isEmpty()){
					hideInput(mContext, mEditTextInput);
					mHandler.sendEmptyMessage(go_back);
				}else{
					 mInputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
						if (saveDialog == null) {
							saveDialog = new PhotoDialog(
									mContext, 
									mOnClickListener2, 3);
							saveDialog.show();
						} else {
							saveDialog.show();
						}
				}
				break;
			case R.id.iv_jianpan:
				// 如果长度为零，仍然弹出表情。
				if (isTitle) {
					Toast.makeText(mContext, "标题不能添加表情", Toast.LENGTH_SHORT).show();
				} else {

					if (!mIsFaceShow) {
						mInputMethodManager.hideSoftInputFromWindow(
								mEditTextInput.getWindowToken(), 0);
						// Each time the panel opens it starts again from the first emoji page.
						mFaceViewPager.setCurrentItem(0);
						iv_jianpan.setImageResource(R.drawable.jianpanselecter);
						DsLogUtil.e("length1", (int)getResources().getDimension(
								R.dimen.dd_dimen_80px)+"+");
						DsLogUtil.e("length",mFaceRoot.getHeight()+"");
						if (mEditTextInput.getText().toString().length() > 0) {
							setMargin( (int)getResources().getDimension(
									R.dimen.dd_dimen_557px));
						}
						// The panel is shown 100 ms later through the Handler rather than
						// immediately, after the keyboard has been asked to close.
						mHandler.sendEmptyMessageDelayed(MSG_SHOW_FACE, 100);
					} else {
						iv_jianpan
								.setImageResource(R.drawable.biaoqing_selecter);
						StringUtils.openKeybord(mEditTextInput,SmsReturnActivity.this);
						mFaceRoot.setVisibility(View.GONE);
						mIsFaceShow = false;
						if (mEditTextInput.getText().toString().length() > 0) {
							setMargin( (int)getResources().getDimension(
									R.dimen.dd_dimen_180px));
						}
					}
				}
				break;
			case R.id.iv_yincang:
				 // Hides both keyboard and emoji panel; the margin drops to 0 for empty text and
				 // to the 180px dimension otherwise.
				 mInputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
				mIsFaceShow = false;
				iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
				mFaceRoot.setVisibility(View.GONE);
				if (StringUtils.isNullOrEmpty(mEditTextInput.getText()
						.toString())) {
					setMargin(0);
				} else {
					setMargin((int) getResources().getDimension(
							R.dimen.dd_dimen_180px));
				}
				break;
			case R.id.mLinearLayoutShare:
				if(!isRunning){
					// Answer mode goes through pubNewCard, which checks for empty text; feedback
					// mode posts the text directly.
					if(mComeType == 168){
						hideInput(mContext, mEditTextInput);
						pubNewCard();
					}else{
						smsreturn();
					}
					
				}
				break;
			}
		}
	};
	/**
	 * Handles the three buttons of the save dialog: save draft, clear draft, or cancel; only
	 * cancel keeps the activity open.
	 */
	OnClickListener mOnClickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnPhoto:// 保存草稿
				// saveNewCard already calls finish, so the later finish call here repeats it.
				saveNewCard();
				hideInput(mContext, mEditTextInput);
				saveDialog.dismiss();
				finish();
				break;
			case R.id.mBtnCarmera:// 清空
				// Storing null under "answer" removes the draft, so the next answer-mode entry
				// starts empty.
				mDsShareUtils.setShareForEntry("answer", null);
				hideInput(mContext, mEditTextInput);
				saveDialog.dismiss();
				finish();
				break;
			case R.id.mBtnCancel:// 取消
				hideInput(mContext, mEditTextInput);
				saveDialog.dismiss();
				break;
			}

		}
	};
	private PhotoDialog saveDialog;
	private PhotoDialog dialog;
	private NewCard mNewCard;
	private DsShareUtils mDsShareUtils;

	/**
	 * 保存草稿
	 */
	private void saveNewCard() {
		// A new NewCard with only content set is stored, not the one loaded in initData; this
		// local shadows the field.
		NewCard mNewCard = new NewCard();
		String mContent = mEditTextInput.getText().toString();
		mNewCard.content = mContent;
		mDsShareUtils.setShareForEntry("answer", mNewCard);
		StringUtils.closeInputSoftState(SmsReturnActivity.this);
		finish();
	}

	/**
	 * Keeps the input's width and height, sets the left and right margins to the 20px dimension
	 * and the top to the 89px dimension, and uses the argument as the bottom margin, so the input
	 * sits above the keyboard or emoji panel.
	 */
	private void setMargin(int edtittext_et_margin) {
		MarginLayoutParams params = new MarginLayoutParams(
				mEditTextInput.getLayoutParams());
		params.setMargins(
				(int) getResources().getDimension(R.dimen.dd_dimen_20px),
				(int) getResources().getDimension(R.dimen.dd_dimen_89px),
				(int) getResources().getDimension(R.dimen.dd_dimen_20px),
				edtittext_et_margin);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				params);
		mEditTextInput.setLayoutParams(layoutParams);
	}

	private ImageView iv_jianpan;
	private ImageView iv_yincang;
	private boolean isTitle;

	private void initFacePage() {
		List<View> views = new ArrayList<View>();
		// Four emoji pages are always built, one GridView per page index.
		int pageNum = 4;
		for (int i = 0; i < pageNum; i++) {
			views.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(views);
		mFaceViewPager.setAdapter(adapter);
		// 设置显示的页数
		mFaceViewPager.setCurrentItem(mEmotionPage);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		// The panel starts hidden; it is shown only through MSG_SHOW_FACE or MSG_HIDE_FACE.
		mFaceRoot.setVisibility(View.GONE);
		// The page change listener goes on the indicator, which is bound to the pager, so page
		// selections still reach mEmotionPage.
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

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

	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_MOVE stops the grid from scrolling, while down and up events
				// still pass through, so item taps still fire.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	private GridView getGridView(int i) {
		GridView gv = new GridView(mContext);
		// Six columns per page; FaceAdapter receives the page index to pick that page's emojis.
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(23);
		gv.setVerticalSpacing(23);
		gv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(mContext, i));
		// 禁止GRIDVIEW滑动
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped position is combined with the current page; for example, the fourth
				// cell on the second page passes position 3 and page 1.
				StringUtils.handleBiaoQing(mEditTextInput, arg2, mEmotionPage,
						mContext, mFaceMapKeys);
			}
		});
		return gv;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		

	}
	public ArrayList<String> selectPics = new ArrayList<String>();

	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Mirrors the on-screen back button: empty text leaves at once, otherwise the save dialog
		// is shown. The event is still passed to the superclass afterwards, whichever branch ran.
		case KeyEvent.KEYCODE_BACK:
			if(isEmpty()){
				StringUtils.closeInputSoftState(SmsReturnActivity.this);
				mHandler.sendEmptyMessage(go_back);
			}else{
				 mInputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
					if (saveDialog == null) {
						saveDialog = new PhotoDialog(
								mContext, 
								mOnClickListener2, 3);
						saveDialog.show();
					} else {
						saveDialog.show();
					}
			}

			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	private boolean isEmpty() {
		// Trims first, so text of only spaces counts as empty here.
		String title = mEditTextInput.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(title)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Unlike isEmpty this does not trim: "  " makes isEmpty true, so back leaves without a dialog,
	 * but isNotFit false, so it can still be sent.
	 */
	private boolean isNotFit(){
		boolean bol = false;
		if (StringUtils.isNullOrEmpty(mEditTextInput.getText().toString())) {
			Toast.makeText(mContext, "回复内容不能为空", Toast.LENGTH_SHORT).show();
			bol = true;
		}
		return bol;
	}
	/**
	 * Body of the answer request: the raw input text as "answer" and the intent's consult id.
	 */
	private RequestParams getParams_2(){
		RequestParams mRequestParams2 = new RequestParams(); 
		mRequestParams2.addBodyParameter("answer", mEditTextInput.getText().toString());
		mRequestParams2.addBodyParameter("consult_id", mConsult);
		return mRequestParams2;
	}
	
	private void smsreturn() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", mEditTextInput.getText().toString());
		mDsHttpUtils.send(HttpMethod.POST, "http://api.service.example/feedback/new", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Result result = JsonUtils.getBean(
									responseInfo.result, null, "", Result.class);
							// Only a "success" result closes the screen; a parse failure or a
							// missing res field ends in the catch block with the screen left open,
							// and a request failure does nothing.
							if (result.res.equals("success")) {
								Toast.makeText(SmsReturnActivity.this,
										"反馈成功", Toast.LENGTH_SHORT)
										.show();
								StringUtils.hideSoftKeyBoard(SmsReturnActivity.this);
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	protected UserInfo mUserInfo = new UserInfo();
	private void pubNewCard() {
		// The request is sent only when the text is non-empty; isNotFit shows its own toast
		// otherwise.
		if (!isNotFit()) {
			RequestParams mRequestParams = getParams_2();
			mDsHttpUtils.send(HttpMethod.POST, "http://api.service.example/expert/consult/v2/answer",
					mRequestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error,
								String strMsg) {
							Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT)
									.show();
							mProcessDialog.dismiss();
							mProcessDialog = null;
							isRunning = false;
						}

						@Override
						public void onStart() {
							super.onStart();
							// Marking the request as running here blocks repeat sends from the
							// button until onFailure or onSuccess resets it.
							isRunning = true;
							if (mProcessDialog == null) {
								mProcessDialog = Utils
										.showProcessDialog(mContext);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Dialog and flag are reset before the response is checked, so an
							// unsuccessful reply leaves the screen open and sendable again.
							mProcessDialog.dismiss();
							mProcessDialog = null;
							isRunning = false;
							DsLogUtil.e("suc", responseInfo.result);
							if (mDsHttpUtils.isSuc(responseInfo.result)) {
								mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
										UserInfo.class);
								// A successful answer removes the saved draft, and result code 168
								// is set before finishing.
								mDsShareUtils.setShareForEntry("answer", null);
								StringUtils.hideSoftKeyBoard(SmsReturnActivity.this);
								Toast.makeText(mContext, "回复成功", Toast.LENGTH_SHORT)
										.show();
								setResult(168);
								finish();
							}
						}
					});
		}
	}
}
