/*
 * Shows one expert's profile screen with three tabs: a detail list of lectures, articles and
 * books, a paged consultation list, and a paged comment list. initData reads the expert id from
 * the intent and fires the profile, comment and consultation requests in parallel; each success
 * callback parses JSON, fills the shared lists and adapters, and then posts a message to handler
 * to reveal the views. Follow, like, consult and comment actions need a stored login: when there
 * is none they start LoginActivity for a result, and onActivityResult repeats the action. Sharing
 * goes to WeChat, QQ or Weibo through their SDKs. The flags isPingLun, isFace, isTouch and
 * isSeting tie the scroll, touch and layout listeners together, so the comment bar, keyboard and
 * emoji panel open and close in step.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.FaceAdapter;
import com.zenratro.expert.adapter.FacePageAdeapter;
import com.zenratro.expert.adapter.ProDetailListAdapter;
import com.zenratro.expert.adapter.ProfressorActionAdapter;
import com.zenratro.expert.adapter.ProfressorAnswerAdapter;
import com.zenratro.expert.adapter.ProfressorPinglunAdapter;
import com.zenratro.expert.data.Articles;
import com.zenratro.expert.data.Books;
import com.zenratro.expert.data.FocusAction;
import com.zenratro.expert.data.FocusCircle;
import com.zenratro.expert.data.FocusPost;
import com.zenratro.expert.data.FocusProfessor;
import com.zenratro.expert.data.Lectures;
import com.zenratro.expert.data.ProfessorAction;
import com.zenratro.expert.data.ProfessorPinglun;
import com.zenratro.expert.data.ProfresorEntity;
import com.zenratro.expert.data.ProfressorAanswer;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CirclePageIndicator;
import com.zenratro.expert.view.LVForSV;
import com.zenratro.expert.view.NewScrollView;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.expert.view.ShreDialog;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The layout comes from the annotation and is bound in onCreate by ViewUtils.inject; onFooterLoad
 * is the paging hook for the pull view, and it only acts on tabs 2 and 3.
 */
@ContentView(R.layout.professor)
public class ProfessorActivity extends BaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * Static, so one listener is shared by every instance of this screen; the screen that opens
	 * this one installs it through setmSmsChage. The follow and unfollow success paths call it
	 * with mComePostion so that the caller can update its own row.
	 */
	static SmsChage mSmsChageAll;

	public static SmsChage getmSmsChage() {
		return mSmsChageAll;
	}

	public static void setmSmsChage(SmsChage mSmsChage) {
		mSmsChageAll = mSmsChage;
	}

	@ViewInject(R.id.mRoot)
	private FrameLayout mRoot;
	@ViewInject(R.id.indicator)
	private CirclePageIndicator indicator;
	@ViewInject(R.id.face_pager)
	private ViewPager mFaceViewPager;
	/**
	 * Keys of the application's face map, copied in the set's iteration order; handleBiaoQing gets
	 * this list together with the page and cell index to choose which face to insert.
	 */
	private List<String> mFaceMapKeys;
	@ViewInject(R.id.face_ll)
	private LinearLayout mFaceRoot;
	// -- 表情的页数
	private int mEmotionPage = 0;
	/**
	 * True while the emoji panel is open; the global layout listener checks it so that closing the
	 * keyboard to show the panel does not also close the comment bar.
	 */
	private boolean isFace = false;
	@ViewInject(R.id.mImageViewFace)
	private ImageView mImageViewFace;
	/**
	 * Used only for delayed UI steps that must wait for the keyboard to finish opening or closing;
	 * the tab messages go through the separate handler field.
	 */
	private Handler mHandler = new Handler();
	@ViewInject(R.id.mImageViewS)
	private ImageView mImageViewS;
	// -- 分享对话框的点击事件
	View.OnClickListener mOnclcker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// -- 微信好友
			case R.id.mLinearLayoutWeixin:
				toShareWeixin(true);
				dialog.dismiss();

				break;
			case R.id.mLinearLayoutQq:
				dialog.dismiss();
				// Any value other than 5 lets qqShareListener show its cancel toast, and this is
				// the only place shareType is set.
				shareType = 1;
				Bundle params = new Bundle();
				// 标题
				params.putString("title",
						mProfessor.name);
				// 摘要
				params.putString("summary",
						mProfessor.introduction);
				// 内容地址
				params.putString("targetUrl",
						mProfessor.share_link);
				// 图片
				params.putString("imageUrl",
						mProfessor.share_image);

				toShareQQ(params);
				break;
			case R.id.mBtnCancel:
				dialog.dismiss();

				break;

			// -- 微信朋友圈
			case R.id.mLinearLayoutWeixinfri:
				toShareWeixin(false);
				dialog.dismiss();
				break;

			// -- 新浪微博
			case R.id.mLinearLayoutWeibo:
				toShareWeibo();
				dialog.dismiss();

				break;
			default:
				break;
			}
		}
	};
	private Tencent mTencent;
	private FocusCircle mCircle;
	private InputMethodManager mInputMethodManager;
	private DsHttpUtils http;
	@ViewInject(R.id.mListViewPinglun)
	private LVForSV mListViewPinglun;
	@ViewInject(R.id.mListViewProAction)
	private LVForSV mListViewProAction;
	@ViewInject(R.id.mTextViewNoData)
	private TextView mTextViewNoData;
	@ViewInject(R.id.mLine)
	private View mLine;
	@ViewInject(R.id.rl_all)
	private RelativeLayout rl_all;
	@ViewInject(R.id.mImageViewF)
	private ImageView mImageViewF;
	@ViewInject(R.id.mImageViewT)
	private ImageView mImageViewT;
	@ViewInject(R.id.mTextViewF)
	private TextView mTextViewF;
	@ViewInject(R.id.mTextViewS)
	private TextView mTextViewS;
	@ViewInject(R.id.iv_big_header)
	private ImageView iv_big_header;

	@ViewInject(R.id.mTextViewT)
	private TextView mTextViewT;
	@ViewInject(R.id.mRelativeLayoutF)
	private RelativeLayout mRelativeLayoutF;
	@ViewInject(R.id.mRelativeLayoutS)
	private RelativeLayout mRelativeLayoutS;
	@ViewInject(R.id.mRelativeLayoutT)
	private RelativeLayout mRelativeLayoutT;
	@ViewInject(R.id.mRelativeLayoutSendSms)
	private RelativeLayout mRelativeLayoutSendSms;
	@ViewInject(R.id.mRelativeLayoutFocus)
	private RelativeLayout mRelativeLayoutFocus;
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	@ViewInject(R.id.mTextViewPro)
	private TextView mTextViewPro;
	@ViewInject(R.id.mBtnCall)
	private Button mBtnCall;
	@ViewInject(R.id.mBtnFocus)
	private Button mBtnFocus;
	@ViewInject(R.id.mCircleImage)
	private RoundImageView mCircleImage;
	@ViewInject(R.id.mImageViewPro)
	private ImageView mImageViewPro;
	/**
	 * -- listview进行二次adapter
	 */
	@ViewInject(R.id.mListViewProfessor)
	private LVForSV mListViewProfessor;
	/**
	 * -- 专家详情列表的adapter
	 */
	private ProDetailListAdapter mProDeatail;
	/**
	 * -- 话题评论
	 */
	private ProfressorPinglunAdapter mPinglunAdapter;
	/**
	 * -- 答疑解惑
	 */
	private ProfressorAnswerAdapter mAnswerAdapter;
	/**
	 * Comments in display order; a newly posted comment goes in at index 0, and loading page 1
	 * clears the list before the server's items are appended.
	 */
	private ArrayList<ProfessorPinglun> mActionPinglun;
	/**
	 * -- 为进行二次分类adapter构造的list
	 */
	private ArrayList<Integer> mProfressorList;
	/**
	 * -- 答疑解惑的集合
	 */
	private ArrayList<ProfressorAanswer> mAnswerList;
	/**
	 * -- 话题动态
	 */
	private ArrayList<ProfessorAction> mActionList;
	/**
	 * 话题 前主页
	 */
	private ProfressorActionAdapter mActionAdapter;
	/**
	 * -- 一个侦听滑动的scrollview
	 */
	@ViewInject(R.id.mScrollViewProfessor)
	private NewScrollView mScrollViewProfessor;
	/**
	 * -- 动态话题评论 的分别的滑动一页时的count
	 */
	private int PINGLUNPAGESIZE = 10;
	/**
	 * 1-based page number, used by both getPinglunList and getActionList. onFooterLoad raises it
	 * before a request, and a failed request lowers it again (never below 1), so the next load
	 * retries the same page.
	 */
	private int PINGPAGE = 1;
	/**
	 * -- 动态专家资讯 分别的滑动一页时的count
	 */
	private int ZIXUNPAGESIZE = 5;
	/**
	 * 1-based consultation page, raised by onFooterLoad and lowered again on a failed request;
	 * fillZiXun clears mAnswerList only when it is 1.
	 */
	private int ZIXUNPAGE = 1;
	private ProfresorEntity mProfessor;
	private String mProfessorId;
	private DsShareUtils mDsShareUtils;
	private Context mContext;
	/**
	 * 话题评论 动态 答疑解惑
	 */
	private int mCurrentSelect = 1;
	/***
	 * 话题评论 动态 答疑解惑 跳转
	 */
	@ViewInject(R.id.mLinearLayoutToPinglun)
	private LinearLayout mLinearLayoutToPinglun;
	@ViewInject(R.id.mLinearLayoutToPinglunTop)
	private LinearLayout mLinearLayoutToPinglunTop;
	@ViewInject(R.id.mTextVuewSend)
	private TextView mTextVuewSend;
	@ViewInject(R.id.mTextViewZixunTop)
	private TextView mTextViewZixunTop;

	@ViewInject(R.id.mEditTextPingLun)
	private EditText mEditTextPingLun;
	/**
	 * 分享对话框
	 */
	private ShreDialog dialog;
	/**
	 * Guards against posting twice: it is set when sending starts and cleared on empty input, on
	 * failure, on a non-success reply, or 300 ms after a successful post.
	 */
	private boolean isSending = false;
	@ViewInject(R.id.mTextViewZixun)
	private TextView mTextViewZixun;
	@ViewInject(R.id.mTextViewPinglunNum)
	private TextView mTextViewPinglunNum;

	@ViewInject(R.id.mRelativeLayoutPinglun)
	private RelativeLayout mRelativeLayoutPinglun;
	@ViewInject(R.id.mRelativeLayoutPingluntop)
	private RelativeLayout mRelativeLayoutPingluntop;

	@ViewInject(R.id.mRelativeLayoutZiXun)
	private RelativeLayout mRelativeLayoutZiXun;
	@ViewInject(R.id.mRelativeLayoutZiXuntop)
	private RelativeLayout mRelativeLayoutZiXuntop;
	/**
	 * -- 顶部的评论数
	 */
	@ViewInject(R.id.mTextViewPinglunNumTop)
	private TextView mTextViewPinglunNumTop;

	/**
	 * 点赞 是否点 的状态切换
	 */
	@ViewInject(R.id.mImageViewZan)
	private ImageView mImageViewZan;
	private boolean mIsFaceShow = false;
	/**
	 * 点赞文字
	 */
	@ViewInject(R.id.mTextViewDianzan)
	private TextView mTextViewDianzan;
	/**
	 * 点赞
	 */
	@ViewInject(R.id.mLinearLayoutZan)
	private LinearLayout mLinearLayoutZan;
	/**
	 * 专家名称
	 */
	private String mProfessorName;
	/**
	 * 来源列表中的位置
	 */
	private int mComePostion;
	@ViewInject(R.id.mViewHeader)
	private View mViewHeader;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	/**
	 * From the "comeType" extra, which defaults to -168 when absent; a value of 168 makes a
	 * successful unfollow reset mComePostion to 0.
	 */
	private int mComeType;
	/**
	 * 粉丝数量
	 */
	@ViewInject(R.id.mTextViewProFensi)
	private TextView mTextViewProFensi;
	/**
	 * 专家的粉丝数量的跳转提示
	 */
	@ViewInject(R.id.mTextViewProFensijump)
	private TextView mTextViewProFensijump;
	/**
	 * -- 认证专家的标识 认证专家 和认证大牛
	 */
	@ViewInject(R.id.mTextViewRenzheng)
	private TextView mTextViewRenzheng;

	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	@ViewInject(R.id.iv_biaoqing)
	private ImageView iv_biaoqing;
	private UserInfo mUserInfo;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;

	@ViewInject(R.id.mTopView)
	private FrameLayout mTopView;
	@ViewInject(R.id.mTopBac)
	private View mTopBac;
	@ViewInject(R.id.mLinearLayoutShare)
	private ImageView mLinearLayoutShare;

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;

	/**
	 * inject must run before initData, because initData writes to injected views and sets their
	 * adapters; the listeners are registered after the data setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Gives log lines a "detail" tag prefix and turns off info-level logging; the error-level
		// calls in the callbacks still log.
		LogUtils.customTagPrefix = "detail";
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initData();
		registerLisner();
	}

	private void registerLisner() {
		// The scroll view gets both listeners: touching it can close the comment bar, and
		// scrolling drives the fading header and the pinned tab bars.
		mScrollViewProfessor.setOnTouchListener(mOntoucher);
		mScrollViewProfessor.setOnScrollListener(mScroll);
		// The global layout callback runs on every relayout of the window; because
		// startHideKeyboard set adjust-resize mode, a keyboard shows up there as a shrunken mRoot.
		mRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				onGlobalLayoutListener);
		mRoot.setOnTouchListener(mOntoucher);
		mPullRefreshView.setOnFooterLoadListener(this);
		// Pull-down refresh is off, so only the footer load-more gesture reaches onFooterLoad.
		mPullRefreshView.setPullRefreshEnable(false);
		mEditTextPingLun.setOnTouchListener(mOntoucher);
		mListViewPinglun.setOnTouchListener(mOntoucher);
		rl_all.setOnTouchListener(mOntoucher);

	}

	/**
	 * 隐藏键盘
	 */
	private void cancelkeyboard() {
		// Hiding needs the window token of a view in this window; the comment box supplies it
		// whether or not it has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditTextPingLun.getWindowToken(), 0);

	}

	private void comekeyboard() {
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.showSoftInput(mEditTextPingLun, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * --listview进行二次点击事件
	 *
	 * @param adapterView
	 * @param view
	 * @param postion
	 * @param id
	 */
	@OnItemClick(R.id.mListViewProfessor)
	public void itemClick(AdapterView<?> adapterView, View view, int postion,
			long id) {
	}

	/**
	 * Chooses a target screen from a row kind: 1 or 5 opens a post, 2 an event, 3 a circle list,
	 * and 4 another expert's profile, which reuses this same activity. Each kind parses its own
	 * JSON field of the action; any parse or null failure is printed and no screen opens.
	 */
	private void jump(int postion, ProfessorAction mAction) {
		try {
			if (postion == 1 || postion == 5) {
				if (!StringUtils.isNullOrEmpty(mAction.post)) {
					FocusPost mPost = JsonUtils.getBean(mAction.post, null,
							null, FocusPost.class);
					Intent intent = new Intent();
					intent.putExtra("post_id", mPost.post_id);
					intent.putExtra("mCircle_id", mPost.circle_id);
					intent.setClass(ProfessorActivity.this,
							CardDetailActivity.class);
					startActivity(intent);
				}
			} else if (postion == 2) {
				FocusAction mPost = JsonUtils.getBean(mAction.event, null,
						null, FocusAction.class);
				Intent intent = new Intent();
				intent.putExtra("event_id", mPost.event_id);
				intent.setClass(ProfessorActivity.this,
						ActionDetailActivity.class);
				startActivity(intent);

			} else if (postion == 3) {
				if (!StringUtils.isNullOrEmpty(mAction.circle)) {
					mCircle = JsonUtils.getBean(mAction.circle, null, null,
							FocusCircle.class);
					Intent intent = new Intent();
					intent.putExtra("mCircle_id", mCircle.circle_id);
					intent.setClass(ProfessorActivity.this,
							CardListActivity.class);
					startActivity(intent);
				}
			} else if (postion == 4) {
				FocusProfessor mPost = JsonUtils.getBean(mAction.expert, null,
						null, FocusProfessor.class);
				Intent intent = new Intent();
				intent.putExtra("userid", mPost.user_id);
				intent.putExtra("username", mPost.name);
				intent.setClass(ProfessorActivity.this,
						ProfessorActivity.class);
				startActivity(intent);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 * 
	 */
	@OnClick({ R.id.mBtnFocus, R.id.mBtnCall, R.id.mImageViewFace,
			R.id.mTextVuewSend, R.id.mIVBack, R.id.mCircleImage,
			R.id.mLinearLayoutShare, R.id.mLinearLayoutZan, R.id.mRelativeLayoutF,
			R.id.mRelativeLayoutS, R.id.mRelativeLayoutT,
			R.id.mLinearLayoutToPinglun, R.id.mLinearLayoutToPinglunTop })
	private void onclick(View v) {
		switch (v.getId()) {
		// -- 点击关注进行事件
		case R.id.mBtnFocus:
			// Compares the stored login's user id with the profile's; a user viewing their own
			// profile is told they cannot follow themselves, and no request is sent.
			if (null != mUserInfo && null != mProfessor && mUserInfo.user_id.equals(mProfessor.user_id)) {
				Toast.makeText(mContext, "不能关注自己", 0).show();
				break;
			} else if (!isPingLun) {
				startFocus();
			}

			break;
		// --进行咨询
		case R.id.mBtnCall:
			if (null != mUserInfo && null != mProfessor && mUserInfo.user_id.equals(mProfessor.user_id)) {
				Toast.makeText(mContext, "不能咨询自己", 0).show();
				break;
			} else if (!isPingLun) {
				toCall();
			}
			break;
		case R.id.mImageViewFace:
			if (isFace) {
				pingEnd(false);
			} else {
				toface();
			}
			break;
		case R.id.mTextVuewSend:
			// While a post is in flight the button is disabled; otherwise it is re-enabled and
			// startPinglun checks the login before sending.
			if (isSending) {
				mTextVuewSend.setEnabled(false);
			} else {
				mTextVuewSend.setEnabled(true);
				startPinglun();
			}

			break;
		case R.id.mIVBack:
			this.finish();
			break;
		case R.id.mCircleImage:
			// Shows the full-size avatar overlay; tapping the overlay hides it again through
			// mOntoucher.
			showBigImage(mCircleImage);
			break;
		case R.id.mLinearLayoutShare:
			if (!isPingLun) {
				if (null != mProfessor)
					share();
			}
			break;
		case R.id.mLinearLayoutZan:
			if (!isPingLun) {
				startZan();
			}
			break;
		// The three tab headers set mCurrentSelect to 1, 2 or 3 before setPage, so the listeners
		// read the new tab.
		case R.id.mRelativeLayoutF:
			mCurrentSelect = 1;
			setPage(mCurrentSelect);
			break;
		case R.id.mRelativeLayoutS:
			mCurrentSelect = 2;
			setPage(mCurrentSelect);
			break;
		case R.id.mRelativeLayoutT:
			mCurrentSelect = 3;
			setPage(mCurrentSelect);
			break;
		case R.id.mLinearLayoutToPinglun:
			if (!isPingLun) {
				goToPinglun();
			}
			break;
		case R.id.mLinearLayoutToPinglunTop:
			if (!isPingLun) {
				goToPinglun();
			}
			break;
		default:
			break;
		}
	}

	private void showBigImage(RoundImageView mCircleImage1) {

		// With this constructor the pivot is in absolute pixels, so the overlay grows from 0 to
		// full size out of the small avatar's x and y position over 200 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f,
				1.0f,
				mCircleImage1.getX(), mCircleImage1.getY());
		scaleAnimation.setDuration(200);
		iv_big_header.startAnimation(scaleAnimation);
		iv_big_header.setVisibility(View.VISIBLE);
		rl_all.setVisibility(View.VISIBLE);
	}

	// 分享QQ
	IUiListener qqShareListener = new IUiListener() {
		// Result callbacks for shareToQQ. The cancel toast is shown unless shareType is 5;
		// completion and error each show a toast.
		@Override
		public void onCancel() {
			if (shareType != 5) {
				Toast.makeText(ProfessorActivity.this, "分享取消: "
						, 3000).show();
			}
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(ProfessorActivity.this, "分享完成" , 3000).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(ProfessorActivity.this, "分享失败", 3000).show();
		}
	};
	private IWeiboShareAPI mWeiboShareAPI = null;
	private int shareType = 1;
	/**
	 * Fades the top bar in and swaps the back and share icons as the header image scrolls away.
	 * With an image height of 600 and a top bar of 150, mHeight is 450 and twoThirds is 300: at
	 * scrollY 150 the bar alpha is 0.33 and the light icons show at alpha (300-150)/300 = 0.5; at
	 * scrollY 375 the dark icons show at alpha (375-300)/150 = 0.5.
	 */
	NewScrollView.OnScrollListener mScroll = new NewScrollView.OnScrollListener() {

		@Override
		public void onScroll(int scrollY) {
			float mDistance = (float) mScrollViewProfessor.getScrollY();
			// The scroll distance over which the header is considered to be leaving: the image
			// height minus the top bar that overlaps it.
			float mHeight = (float) mImageViewPro.getHeight()- (float) mTopBac.getHeight();
			float twoThirds = 2.0f * mHeight / 3;
			float alpha = (mDistance - twoThirds )/ (1.0f * mHeight / 3);
			// Alpha is updated only while the header is partly visible; once scrollY reaches
			// mHeight the divider line appears and the bar keeps the alpha it had last.
			if (mHeight > mDistance) {
				mLine.setVisibility(View.GONE);
				mTopBac.setAlpha(mDistance / mHeight);
				if (mDistance > twoThirds) {
					mIVBack.setImageDrawable(getResources().getDrawable(R.drawable.back_2));
					mLinearLayoutShare.setImageDrawable(getResources().getDrawable(R.drawable.share_html));
					mIVBack.setAlpha(alpha);
					mLinearLayoutShare.setAlpha(alpha);
				} else {
					// Below two thirds, the icons fade out from 1 at the top to 0 at two thirds,
					// and then the other branch fades the darker pair back in.
					alpha = (twoThirds -mDistance ) / twoThirds;
					mIVBack.setAlpha(alpha);
					mLinearLayoutShare.setAlpha(alpha);
					mLinearLayoutShare.setImageDrawable(getResources().getDrawable(R.drawable.share_2));
					mIVBack.setImageDrawable(getResources().getDrawable(R.drawable.back_3));
				}

			} else {
				mLine.setVisibility(View.VISIBLE);
			}

			// On the comment and consultation tabs, a copy of the tab bar at the top replaces the
			// in-page bar once the header has scrolled past; isSeting records that the pinned copy
			// is showing.
			if (mCurrentSelect == 3) {
				if (mDistance > mHeight) {

					mRelativeLayoutPinglun.setVisibility(View.INVISIBLE);
					mRelativeLayoutPingluntop.setVisibility(View.VISIBLE);
					// goToPinglun reads this flag and skips its scroll-by when the bar is already
					// pinned.
					isSeting = true;
				} else {
					isSeting = false;
					mRelativeLayoutPinglun.setVisibility(View.VISIBLE);
					mRelativeLayoutPingluntop.setVisibility(View.INVISIBLE);
				}
			} else if (mCurrentSelect == 2) {
				if (mDistance > mHeight) {
					mTopView.setBackgroundColor(getResources().getColor(
							android.R.color.white));
					mRelativeLayoutZiXun.setVisibility(View.INVISIBLE);
					mRelativeLayoutZiXuntop.setVisibility(View.VISIBLE);
					isSeting = true;
				} else {
					mTopView.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
					isSeting = false;
					mRelativeLayoutZiXun.setVisibility(View.VISIBLE);
					mRelativeLayoutZiXuntop.setVisibility(View.INVISIBLE);
				}
			}

		}

	};

	protected boolean isPingLun = false;
	protected boolean isSeting = false;

	/**
	 * Posts the share to the main thread through the QQ SDK's handler; if the Tencent instance was
	 * not created, nothing is shared and no toast is shown.
	 */
	private void toShareQQ(final Bundle params) {
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(ProfessorActivity.this, params, qqShareListener);
                }
            }
        });
    }

	protected void toShareWeibo() {
		// Only a Weibo client that supports the SDK call gets a request; otherwise a toast tells
		// the user the client is missing or unsupported.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			TextObject mTextObject = new TextObject();
			mTextObject.text = mProfessor.name + "：" + mProfessor.introduction;
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = mProfessor.name;
			// Introductions longer than 50 characters are cut to their first 49 for the card
			// description; shorter ones are used whole.
			if (mProfessor.introduction.length() > 50) {
				mediaObject.description = mProfessor.introduction.substring(0,
						49);
			} else {
				mediaObject.description = mProfessor.introduction;
			}
			mediaObject.setThumbImage(BitmapHelp.getAuthorImage(
					mProfessor.share_image, this));
			mediaObject.actionUrl = mProfessor.share_link;
			mediaObject.defaultText = mProfessor.name;
			weiboMessage.mediaObject = mediaObject;
			weiboMessage.textObject = mTextObject;
			// 2. 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			// The transaction string is the current time in milliseconds, so each request gets a
			// new value.
			request.multiMessage = weiboMessage;
			// 3. 发送请求消息到微博，唤起微博分享界面
			mWeiboShareAPI.sendRequest(this, request);
		} else {
			Toast.makeText(
					this,
					"微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * isPeople true sends to a chat session, with the name as title and the introduction as
	 * description; false sends to the timeline, where the title carries both name and
	 * introduction.
	 */
	protected void toShareWeixin(boolean isPeople) {
		WXWebpageObject webpageObject = new WXWebpageObject(
				mProfessor.share_link);
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.setThumbImage(BitmapHelp.getAuthorImage(mProfessor.share_image,
				this));
		msg.mediaObject = webpageObject;
		if (isPeople) {
			msg.title = mProfessor.name;
			if (mProfessor.introduction.length() > 50) {
				msg.description = mProfessor.introduction.substring(0, 49);
			} else {
				msg.description = mProfessor.introduction;
			}
		} else {
			// In the timeline case, the name and the introduction (cut to 49 characters when
			// longer than 50) are joined with a full-width colon as the title.
			if (mProfessor.introduction.length() > 50) {
				msg.title = mProfessor.name + "："
						+ mProfessor.introduction.substring(0, 49);
			} else {
				msg.title = mProfessor.name + "：" + mProfessor.introduction;
			}
		}

		// send request to wechat
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isPeople ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		// A new API object is created on every share, using the app id from AppConstant.
		IWXAPI iWXAPI = WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID);

		iWXAPI.sendReq(req);

	}

	/**
	 * Makes a unique transaction id, for example "webpage" followed by the current milliseconds; a
	 * null type gives just the milliseconds.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void share() {
		dialog = new ShreDialog(this, mOnclcker);
		dialog.show();
	}
	
	
	/**
	 * Handles the "reveal" step. setPage sends 1, 2 or 3 to show that tab's list, and the fill
	 * methods send 0, which only runs the common part below.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				mListViewProfessor.setVisibility(View.VISIBLE);
				break;
			case 2:
				mListViewProAction.setVisibility(View.VISIBLE);
				mRelativeLayoutZiXun.setVisibility(View.VISIBLE);
				break;
			case 3:
				mListViewPinglun.setVisibility(View.VISIBLE);
				mRelativeLayoutPinglun.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			// Common to every message: close the comment bar, scroll to the top, show the header
			// and hide the empty-state view.
			mRelativeLayoutSendSms.setVisibility(View.GONE);
			mScrollViewProfessor.smoothScrollTo(0, 0);
			mViewHeader.setVisibility(View.VISIBLE);
			mIncludeNull.setVisibility(View.GONE);
			// false means the message also goes on to the Handler's own handleMessage, which does
			// nothing here.
			return false;
		}
	});

	View.OnClickListener mOnclckerItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ProfessorActivity.this, TreeActivity.class);
			startActivity(intent);
		}
	};
	
	// --去评论
	private void goToPinglun() {
		// Opens the comment bar: the focus bar and emoji panel are hidden and isPingLun is set, so
		// the global layout listener keeps the bar open once the keyboard appears.
		mRelativeLayoutFocus.setVisibility(View.GONE);
		isPingLun = true;
		mFaceRoot.setVisibility(View.GONE);
		mRelativeLayoutSendSms.setVisibility(View.VISIBLE);
		// With a zero delay the runnable runs after the current event, once the bar is laid out.
		// It then opens the keyboard and, unless the tab bar is already pinned, scrolls by the
		// header height so the comment list sits under the bar.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				welcomeKeyboard();
				if (!isSeting) {
					mScrollViewProfessor.smoothScrollBy(0,
							mImageViewPro.getHeight());
				}
			}
		}, 0);

	}

	/**
	 * 隐藏键盘 显示表情面板
	 */
	private void toface() {
		// Switches the face button to its keyboard icon, so the next tap goes to pingEnd(false)
		// and back to the keyboard.
		isFace = true;
		mImageViewFace.setBackgroundResource(R.drawable.jianpanselecter);
		cancelkeyboard();
		// Waits 300 ms so that the keyboard is closed before the panel appears in the space it
		// frees.
		mHandler.postDelayed(new Runnable() {
			public void run() {
			mFaceRoot.setVisibility(View.VISIBLE);}
		}, 300);

	}

	/**
	 * 取消评论
	 * 
	 * @param end
	 */
	private void pingEnd(boolean end) {
		// end true closes the whole comment bar and the keyboard; end false only swaps the emoji
		// panel back for the keyboard, after 300 ms.
		notFace();
		if (end) {
			isPingLun = false;
			mHandler.postDelayed(new Runnable() {
				public void run() {
					// Delayed to match the keyboard's closing; the bar itself is hidden at once
					// below.
					mRelativeLayoutFocus.setVisibility(View.GONE);
				}
			}, 300);
			cancelkeyboard();
			mRelativeLayoutSendSms.setVisibility(View.GONE);
		} else {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					welcomeKeyboard();
				}
			}, 300);
		}

	}

	/**
	 * Resets the face button icon and hides the panel; it does not touch the keyboard.
	 */
	private void notFace() {
		isFace = false;
		mImageViewFace.setBackgroundResource(R.drawable.biaoqing_selecter);
		mFaceRoot.setVisibility(View.GONE);
	}

	/**
	 * toggleSoftInput flips the keyboard state, so it opens the keyboard only when the keyboard is
	 * currently hidden.
	 */
	private void welcomeKeyboard() {
		// -- 如果显示表情的时候 点击出键盘
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
						0, InputMethodManager.SHOW_FORCED);

	}

	/**
	 * Keeps the keyboard closed on entry and makes the window resize around it, which is what lets
	 * onGlobalLayoutListener detect it by height.
	 */
	private void startHideKeyboard() {
		// -- 进入时隐藏键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	/**
	 * 发送评论
	 */
	private void sendPinglun() {
		// Set first so that a second tap on send is disabled while this request is pending.
		isSending = true;
		String content = mEditTextPingLun.getText().toString();
		if (StringUtils.isNullOrEmpty(content)) {
			Toast.makeText(this, "评论不能为空", 1000).show();
			isSending = false;
		} else {
			RequestParams params = new RequestParams();
			// startPinglun has just checked that mUserInfo is non-null before calling here.
			params.addHeader("sesstoken", mUserInfo.sesstoken);
			// user_id names the expert being commented on, not the poster; the poster is known
			// from the session token header.
			params.addBodyParameter("user_id", mProfessorId);
			params.addBodyParameter("content", content);
			http.send(HttpRequest.HttpMethod.POST,
					"http://api.example/expert/comment", params,
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							LogUtils.e("onLoading---");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							LogUtils.e("onSuccess---pinglun"
									+ responseInfo.result);
							try {
								Result result = JsonUtils.getBean(
										responseInfo.result, null, "",
										Result.class);
								// Only a reply whose res is "success" is parsed further; any other
								// reply, or a parse exception, re-enables sending.
								if (result.res.equals("success")) {
									pinglunsuc(responseInfo);

								} else {
									isSending = false;
									mTextVuewSend.setEnabled(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
								isSending = false;
								mTextVuewSend.setEnabled(true);

							}

						}

						// Reads the new comment from data.expert_comment, puts it at the top,
						// closes the bar, clears the input and adds one to the count. A count of
						// "7" becomes "8"; a non-numeric count throws into the catch below after
						// the comment has been added.
						private void pinglunsuc(
								ResponseInfo<String> responseInfo) {
							List<String> list = new ArrayList<String>();
							list.add("data");
							list.add("expert_comment");
							try {
								ProfessorPinglun result = JsonUtils.getBean(
										responseInfo.result, list, "",
										ProfessorPinglun.class);
								// Inserted at 0 so that the new comment shows first without
								// reloading the list.
								mActionPinglun.add(0, result);
								mPinglunAdapter.notifyDataSetChanged();
								pingEnd(true);
								mEditTextPingLun.setText("");
								mProfessor.comments_num = ""
										+ (Integer
												.parseInt(mProfessor.comments_num) + 1);
								setNum();
								// After 300 ms, when the keyboard has closed, sending is
								// re-enabled and the view returns to the top of the list.
								mHandler.postDelayed(new Runnable() {
									public void run() {
										isSending = false;
										mTextVuewSend.setEnabled(true);
										mScrollViewProfessor.scrollTo(0, 0);
										mListViewPinglun.setSelection(0);
									}
								}, 300);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onStart() {
							LogUtils.e("onStart---");
						}

						// Network failure only unlocks sending; the typed text stays in the box.
						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e("onFailure-----msg--" + msg);
							isSending = false;
							mTextVuewSend.setEnabled(true);
						}
					});
		}
	}

	/**
	 * 动态 评论 咨询的 textview的更换
	 * 
	 * @param select
	 */
	private void setPage(int select) {
		// Closes any open comment bar first, so switching tabs never leaves the keyboard or emoji
		// panel over a different list.
		pingEnd(true);
		if (select == 3) {
			mTextViewNoData.setVisibility(View.GONE);
			// Load-more is enabled only when the comment list already has items; onFooterLoad also
			// returns at once for an empty list.
			if (mActionPinglun.size() == 0) {
				mPullRefreshView.setLoadMoreEnable(false);
			} else {
				mPullRefreshView.setLoadMoreEnable(true);
			}
			mRelativeLayoutZiXun.setVisibility(View.GONE);
			mListViewProfessor.setVisibility(View.GONE);
			mPinglunAdapter.notifyDataSetChanged();
			mListViewProAction.setVisibility(View.GONE);
			mImageViewF.setVisibility(View.GONE);
			mImageViewT.setVisibility(View.VISIBLE);
			mImageViewS.setVisibility(View.GONE);
			mTextViewF.setAlpha((float) 0.40);
			mTextViewT.setAlpha((float) 1.0);
			mTextViewS.setAlpha((float) 0.40);

		} else if (select == 2) {
			// With no consultations the no-data text is shown and load-more is turned off.
			if (mAnswerList.size() == 0) {
				mTextViewNoData.setVisibility(View.VISIBLE);
			} else {
				mTextViewNoData.setVisibility(View.GONE);
			}
			if (mAnswerList.size() == 0) {
				mPullRefreshView.setLoadMoreEnable(false);
			} else {
				mPullRefreshView.setLoadMoreEnable(true);
			}
			mAnswerAdapter.notifyDataSetChanged();
			mListViewPinglun.setVisibility(View.GONE);
			mRelativeLayoutPinglun.setVisibility(View.GONE);
			mListViewProfessor.setVisibility(View.GONE);
			mImageViewF.setVisibility(View.GONE);
			mImageViewT.setVisibility(View.GONE);
			mImageViewS.setVisibility(View.VISIBLE);
			mTextViewF.setAlpha((float) 0.40);
			mTextViewT.setAlpha((float) 0.40);
			mTextViewS.setAlpha((float) 1.0);

		} else {
			mTextViewNoData.setVisibility(View.GONE);
			// The detail tab never pages, so load-more is always off here.
			mPullRefreshView.setLoadMoreEnable(false);
			mListViewProAction.setVisibility(View.GONE);
			mListViewPinglun.setVisibility(View.GONE);
			mRelativeLayoutPinglun.setVisibility(View.GONE);
			mProDeatail.notifyDataSetChanged();
			mRelativeLayoutZiXun.setVisibility(View.GONE);
			mImageViewF.setVisibility(View.VISIBLE);
			mImageViewS.setVisibility(View.GONE);
			mImageViewT.setVisibility(View.GONE);
			mTextViewF.setAlpha((float) 1.0);
			mTextViewS.setAlpha((float) 0.40);
			mTextViewT.setAlpha((float) 0.40);
		}
		mEditTextPingLun.clearFocus();
		// Sends the tab number, so handler reveals that tab's list and runs the common reset.
		handler.sendEmptyMessage(select);
	}

	/**
	 * 发送咨询
	 */
	private void toCall() {
		// Rereads the login from storage each time, so a login finished in LoginActivity is picked
		// up on the retry from onActivityResult.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		if (mUserInfo == null) {
			// Each action uses its own request code (158 consult, 168 follow, 668 comment, 888
			// like), and onActivityResult uses it to repeat that action.
			toLogin(158);
		} else {
			Intent intent = new Intent();
			intent.putExtra("mChatId", mProfessorId);
			intent.putExtra("mChatName", mProfessorName);
			intent.setClass(ProfessorActivity.this,
					ProfressorConsultActivity.class);
			startActivity(intent);
		}

	}

	public void toLogin(int type) {
		startActivityForResult(new Intent(this, LoginActivity.class), type);
	}

	/**
	 * 开始关注 判断是否取消关注 还是开始关注
	 */
	private void startFocus() {
		// Reloads the login, then toggles: "1" in is_focused unfollows and any other value
		// follows. While mProfessor is still null it always follows.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		if (mUserInfo == null) {
			toLogin(168);
		} else if (mProfessor != null && "1".equals(mProfessor.is_focused)) {
			deleFocus();
		} else {
			toFocus();
		}
	}

	/**
	 * 开始赞 判断是否点用赞
	 */
	private void startZan() {
		// Same pattern as startFocus, with is_like deciding between unliking and liking.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		if (mUserInfo == null) {
			toLogin(888);
		} else if (mProfessor != null && "1".equals(mProfessor.is_like)) {
			deleZan();
		} else {
			toZan();
		}
	}

	/**
	 * 开始评论
	 */
	private void startPinglun() {
		// Comment posting needs a login; without one, LoginActivity returns with code 668 and
		// sending is retried.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		if (mUserInfo == null) {
			toLogin(668);
		} else {
			sendPinglun();
		}
	}

	/**
	 * 关注
	 */
	private void toFocus() {
		// The expert id is part of the request path; the session token header identifies the
		// follower.
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "http://api.example"
				+ "/user/focus/" + mProfessorId, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---focus" + responseInfo.result);

						LogUtils.e("onSuccess---" + responseInfo.result);
						try {
							Result result = JsonUtils.getBean(
									responseInfo.result, null, "", Result.class);

							// Local state changes only after a "success" reply; there is no
							// optimistic update.
							if (result.res.equals("success")) {
								mProfessor.is_focused = "1";
								// Fan count is kept as a string: "12" becomes "13". A non-numeric
								// value throws after is_focused is already "1", so the button text
								// is not updated in that case.
								mProfessor.fans_num = ""
										+ (Integer
												.parseInt(mProfessor.fans_num) + 1);
								mTextViewProFensi.setText(mProfessor.fans_num);
								mBtnFocus.setTextColor(getResources().getColor(
										R.color.dsa4a4a4));
								mBtnFocus.setText("已关注");
								// -168 is the default used when the opener passed no "postion"
								// extra; only a real position is reported back through the static
								// listener.
								if (mComePostion != -168) {
									mSmsChageAll.changeNomal(mComePostion);
								}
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
						LogUtils.e("onFailure-----msg--" + msg);
					}
				});
	}

	/**
	 * 取消关注
	 */
	private void deleFocus() {
		// Mirror of toFocus: on success it sets is_focused to "0", lowers the fan count by one and
		// restores the "follow" label and colour.
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "http://api.example"
				+ "/user/notfocus/" + mProfessorId, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.e("onSuccess---del"
									+ responseInfo.result);

							Result result = JsonUtils.getBean(
									responseInfo.result, null, "", Result.class);

							if (result.res.equals("success")) {
								mProfessor.is_focused = "0";
								mProfessor.fans_num = (Integer
										.parseInt(mProfessor.fans_num) - 1)
										+ "";
								mTextViewProFensi.setText(mProfessor.fans_num);
								mBtnFocus.setTextColor(getResources().getColor(
										R.color.main));
								mBtnFocus.setText("关注");
								if (mComePostion != -168) {
									mSmsChageAll.changeVoice(mComePostion);
									// For comeType 168 the stored position is reset to 0 after the
									// callback, so a later follow reports row 0.
									if (mComeType == 168) {
										mComePostion = 0;
									}
								}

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
						LogUtils.e("onFailure-----msg--" + msg);
					}
				});

	}

	/**
	 * 点赞
	 */
	private void toZan() {
		// Like request; on success is_like becomes "1", the count goes up by one and the filled
		// like icon is shown.
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "http://api.example"
				+ "/user/like/" + mProfessorId, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---focus" + responseInfo.result);

						LogUtils.e("onSuccess---" + responseInfo.result);
						try {
							Result result = JsonUtils.getBean(
									responseInfo.result, null, "", Result.class);

							if (result.res.equals("success")) {
								mProfessor.is_like = "1";
								mProfessor.like_num = ""
										+ (Integer
												.parseInt(mProfessor.like_num) + 1);
								mTextViewDianzan.setText(mProfessor.like_num);
								mImageViewZan
										.setBackgroundResource(R.drawable.zan_p);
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
						LogUtils.e("onFailure-----msg--" + msg);
					}
				});
	}

	/**
	 * 取消 点赞
	 */
	private void deleZan() {
		// Unlike request; on success is_like becomes "0", the count goes down by one and the empty
		// like icon is shown.
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "http://api.example"
				+ "/user/notlike/" + mProfessorId, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.e("onSuccess---del"
									+ responseInfo.result);

							Result result = JsonUtils.getBean(
									responseInfo.result, null, "", Result.class);

							if (result.res.equals("success")) {
								mProfessor.is_like = "0";
								mProfessor.like_num = (Integer
										.parseInt(mProfessor.like_num) - 1)
										+ "";
								mTextViewDianzan.setText(mProfessor.like_num);
								mImageViewZan
										.setBackgroundResource(R.drawable.ex_zan);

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
						LogUtils.e("onFailure-----msg--" + msg);
					}
				});

	}

	/**
	 * Detects the keyboard by comparing the root view height with mRoot; with adjust-resize, a
	 * visible keyboard shrinks mRoot. On the comment tab a gap above 150 px opens the bar, focuses
	 * the input and sets isPingLun.
	 */
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			int heightDiff = mRoot.getRootView().getHeight() - mRoot.getHeight();
			// more than 150 pixels is probably a keyboard
			if (heightDiff > 150 && mCurrentSelect == 3) {
				mRelativeLayoutSendSms.setVisibility(View.VISIBLE);
				mEditTextPingLun.requestFocus();
				isPingLun = true;
			} else {
				// When the keyboard is gone, the bar closes unless the emoji panel is open
				// (isFace) or the layout was caused by touching the input (isTouch), which is used
				// up once.
				if (!isFace) {
					if (isTouch) {
						isTouch = false;
					} else {
						isPingLun = false;
						mRelativeLayoutSendSms.setVisibility(View.GONE);
						mRelativeLayoutFocus.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/**
	 * Set when the comment input is touched; it makes the next keyboard-less layout keep the bar
	 * open, and the layout listener then clears it.
	 */
	protected boolean isTouch = false;
	
	
	/**
	 * Shared by several views, and it branches on the touched view's id. On the comment tab, a
	 * touch on the list, root or scroll view while composing closes the bar.
	 */
	View.OnTouchListener mOntoucher = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.mListViewPinglun:
				if (mCurrentSelect == 3) {
					if (isPingLun) {
						pingEnd(true);
					}
				}
				break;
			case R.id.mRoot:
				if (mCurrentSelect == 3) {
					if (isPingLun) {
						pingEnd(true);
					}
				}
				break;
			case R.id.mScrollViewProfessor:
				if (mCurrentSelect == 3) {
					if (isPingLun) {
						pingEnd(true);
					}
				}
				break;
			// Touching the input hides the emoji panel and marks isTouch, so the relayout that
			// follows does not close the bar before the keyboard opens.
			case R.id.mEditTextPingLun:
				isTouch = true;

				notFace();

				break;

			// Any touch on the overlay hides the enlarged avatar.
			case R.id.rl_all:
				rl_all.setVisibility(View.GONE);

			default:
				break;
			}
			// false lets every touched view keep handling its own events, so scrolling and typing
			// still work.
			return false;
		}
	};
	
	

	/**
	 * 登录返回后 继续对应的操作
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			Intent data) {
		// Hides the keyboard on every return from LoginActivity, whatever the result.
		cancelkeyboard();
		// A cancelled login does nothing, so the user stays logged out and no action runs.
		if (resultCode == RESULT_CANCELED) {

		} else {
			// Each request code resumes the action that started the login; the start* methods
			// reread the stored login before acting.
			if (requestCode == 168) {
				cancelkeyboard();
				startFocus();
			} else if (requestCode == 668) {

				startPinglun();
			} else if (requestCode == 888) {
				startZan();
			} else if (requestCode == 158) {
				toCall();
			}
		}
		// Called last so the base activity also sees the result after this screen has acted on it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化全局信息
	 */
	private void initData() {
		// Sets the keyboard mode and creates the share SDK objects, HTTP helper and stored login;
		// then builds the lists and adapters before any request is sent, so the callbacks always
		// find them.
		startHideKeyboard();
		mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID, this);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				AppConstant.SINA_APP_KEY);
		mContext = this;
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		mUserInfo = mDsShareUtils
				.getEntryForShare("Userinfo", UserInfo.class);
		mAnswerList = new ArrayList<ProfressorAanswer>();
		mActionList = new ArrayList<ProfessorAction>();
		mActionPinglun = new ArrayList<ProfessorPinglun>();
		mProfressorList = new ArrayList<Integer>();
		// The single 1 is the first row of the detail list, present before any profile data
		// arrives.
		mProfressorList.add(1);
		// "userid" and "username" come from the opener; the name is shown at once, before the
		// profile loads.
		mProfessorId = getIntent().getStringExtra("userid");
		mComeType = getIntent().getIntExtra("comeType", -168);
		mComePostion = getIntent().getIntExtra("postion", -168);
		mProfessorName = getIntent().getStringExtra("username");
		mTextViewPro.setText(mProfessorName);
		mProDeatail = new ProDetailListAdapter(this, mProfressorList);
		mListViewProfessor.setAdapter(mProDeatail);
		mPinglunAdapter = new ProfressorPinglunAdapter(this, mActionPinglun);
		mListViewPinglun.setAdapter(mPinglunAdapter);
		mAnswerAdapter = new ProfressorAnswerAdapter(this, mAnswerList);
		mListViewProAction.setAdapter(mAnswerAdapter);
		// Shows the detail tab with empty lists first; the three requests then fill their lists as
		// their replies arrive, in any order.
		setPage(mCurrentSelect);
		getProfessorData();
		getPinglunList();
		getProfressorZixun();
		initFacePage();
	}

	/**
	 * Requests one page of consultations, ZIXUNPAGESIZE items (5), for the current ZIXUNPAGE.
	 */
	private void getProfressorZixun() {

		RequestParams params = new RequestParams();

		params.addBodyParameter("page", ZIXUNPAGE + "");
		params.addBodyParameter("pagesize", ZIXUNPAGESIZE + "");

		http.send(HttpRequest.HttpMethod.POST, "http://api.example" + "/expert/"
				+ mProfessorId + "/consultlist", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.e("onSuccess---zixun"
									+ responseInfo.result);
							try {
								LogUtils.e("onSuccess---" + responseInfo.result);
								Result result = JsonUtils.getBean(
										responseInfo.result, null, "",
										Result.class);
								if (result.res.equals("success")) {
									fillZiXun(responseInfo.result);

								}
							} catch (Exception e) {
								e.printStackTrace();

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
						LogUtils.e("onFailure-----msg--" + msg);
						// Rolls the page back so that the next footer load asks for the same page
						// again; page 1 is never lowered.
						if (ZIXUNPAGE > 1) {
							ZIXUNPAGE--;
						}
						mPullRefreshView.onFooterLoadFinish();
					}
				});
	}

	/**
	 * Parses data.consults into mAnswerList and data.consults_total into the count labels. Page 1
	 * replaces the list and later pages append to it.
	 */
	protected void fillZiXun(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			if (ZIXUNPAGE == 1) {
				mAnswerList.clear();
				mAnswerAdapter.notifyDataSetChanged();
			}
			ArrayList<ProfressorAanswer> mActionListCur = JsonUtils
					.getBeanList(result, list, "consults",
							ProfressorAanswer.class);
			// The same data object is also read as a Result to get consults_total, which is shown
			// in both the in-page and the pinned tab labels.
			Result zixunNum = JsonUtils
					.getBean(result, list, "", Result.class);

			// A short page marks the end: with a page size of 5, a reply of 3 items sets
			// misZixunEnd and turns load-more off. This check runs only while tab 2 is showing.
			if (mActionListCur.size() < ZIXUNPAGESIZE && mCurrentSelect == 2) {
				misZixunEnd = true;
				Toast.makeText(this, "已经加载完毕", 1000).show();
				mPullRefreshView.onFooterLoadFinish();
				mPullRefreshView.setLoadMoreEnable(false);
			}
			mAnswerList.addAll(mActionListCur);
			if (mAnswerList.size() == 0 && mCurrentSelect == 2) {
				mTextViewNoData.setVisibility(View.VISIBLE);
				mTextViewNoData.setText(" ");
			} else {
				mTextViewNoData.setVisibility(View.GONE);
			}
			mTextViewZixun.setText(zixunNum.consults_total + "人咨询");
			mTextViewZixunTop.setText(zixunNum.consults_total + "人咨询");
			if (mCurrentSelect == 2) {
				if (mAnswerList.size() == 0) {
					mPullRefreshView.setLoadMoreEnable(false);
				} else {
					mPullRefreshView.setLoadMoreEnable(true);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		mAnswerAdapter.notifyDataSetChanged();
		// After the first page the common reveal step runs; later pages only refresh the adapter.
		if (ZIXUNPAGE == 1) {
			handler.sendEmptyMessage(0);
		}
		mPullRefreshView.onFooterLoadFinish();
	}

	/**
	 * Requests one page of comments, PINGLUNPAGESIZE items (10), for the current PINGPAGE; the
	 * result goes to fillPinglunData.
	 */
	private void getPinglunList() {
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("page", PINGPAGE + "");
		params.addBodyParameter("pagesize", PINGLUNPAGESIZE + "");
		http.send(HttpRequest.HttpMethod.POST, "http://api.example" + "/expert/"
				+ mProfessorId + "/commentlist", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.e("onSuccess---" + responseInfo.result);
							Result result = JsonUtils.getBean(
									responseInfo.result, null, "", Result.class);
							if (result.res.equals("success")) {
								fillPinglunData(responseInfo.result);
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
						LogUtils.e("onFailure-----msg--" + msg);
						if (PINGPAGE > 1) {
							PINGPAGE--;
						}
						mPullRefreshView.onFooterLoadFinish();
					}
				});

	}

	private boolean misZixunEnd = false;

	/**
	 * -- 查询专家详情
	 */
	private void getProfessorData() {
		// Loads the profile with page and pagesize fixed at 1. The session token is sent only when
		// logged in, so that is_focused and is_like can reflect the viewer.
		RequestParams params = new RequestParams();
		if (null != mUserInfo)
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("page", "1");
		params.addBodyParameter("pagesize", "1");
		http.send(HttpRequest.HttpMethod.POST, "http://api.example"
				+ "/user/profile/" + mProfessorId, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.e("onSuccess---deatail"
									+ responseInfo.result);
							Result result = JsonUtils.getBean(
									responseInfo.result, null, "", Result.class);
							if (result.res.equals("success")) {
								fillDetailData(responseInfo.result);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
						mTextViewWord.setText("");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						mPullRefreshView.onFooterLoadFinish();
						mTextViewWord.setText("请检查网络连接");
						// On failure the loading view is replaced by the no-network view, with its
						// message set above.
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
					}

				});

	}

	/**
	 * 查询专家动态列表
	 */
	private void getActionList() {

		// Loads the expert's activity feed using the same PINGPAGE and PINGLUNPAGESIZE as the
		// comment list, and passes a success reply to fillData.
		RequestParams params = new RequestParams();
		if (null != mUserInfo)
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("user_id", mProfessorId);
		params.addBodyParameter("page", PINGPAGE + "");
		params.addBodyParameter("pagesize", PINGLUNPAGESIZE + "");

		http.send(HttpRequest.HttpMethod.POST, "http://api.example"
				+ "/moment/index", params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					LogUtils.e("onSuccess---" + responseInfo.result);
					Result result = JsonUtils.getBean(responseInfo.result,
							null, "", Result.class);
					if (result.res.equals("success")) {
						mIncludeNull.setVisibility(View.GONE);
						fillData(responseInfo.result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				LogUtils.e("onStart---");
				mTextViewWord.setText("");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("onFailure-----msg--" + msg);
				mPullRefreshView.onFooterLoadFinish();
				mTextViewWord.setText("请检查网络连接");
			}

		});

	}

	/**
	 * 专家的评论列表
	 * 
	 * @param result
	 */
	protected void fillPinglunData(String result) {
		// Parses data.comments into mActionPinglun; page 1 clears the list first and later pages
		// append.
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			if (PINGPAGE == 1) {
				mActionPinglun.clear();
				mPinglunAdapter.notifyDataSetChanged();
			}
			ArrayList<ProfessorPinglun> mActionListCur = JsonUtils
					.getBeanList(result, list, "comments",
							ProfessorPinglun.class);
			// On the comment tab a page shorter than 10 sets isPingLunEnd, shows the "all loaded"
			// toast and turns load-more off; onFooterLoad then stops requesting.
			if (mActionListCur.size() < PINGLUNPAGESIZE && mCurrentSelect == 3) {
				isPingLunEnd = true;
				Toast.makeText(this, "已经加载完毕", 1000).show();
				mPullRefreshView.onFooterLoadFinish();
				mPullRefreshView.setLoadMoreEnable(false);
			}

			mActionPinglun.addAll(mActionListCur);
			if (mCurrentSelect == 3) {
				if (mActionPinglun.size() == 0) {
					mPullRefreshView.setLoadMoreEnable(false);
				} else {
					mPullRefreshView.setLoadMoreEnable(true);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		mPinglunAdapter.notifyDataSetChanged();
		if (PINGPAGE == 1) {
			handler.sendEmptyMessage(0);
		}
		mPullRefreshView.onFooterLoadFinish();

	}

	private boolean isPingLunEnd = false;

	/***
	 * 话题动态
	 * 
	 * @param result
	 */
	protected void fillData(String result) {
		// Parses data.moments into mActionList and sets isPingLunEnd when fewer than
		// PINGLUNPAGESIZE items arrive.
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			if (PINGLUNPAGESIZE == 1) {
				mActionList.clear();
				mActionAdapter.notifyDataSetChanged();
			}
			ArrayList<ProfessorAction> mActionListCur = JsonUtils.getBeanList(
					result, list, "moments", ProfessorAction.class);
			if (mActionListCur.size() < PINGLUNPAGESIZE) {
				isPingLunEnd = true;
			}
			mActionList.addAll(mActionListCur);
			if (mActionList.size() == 0 && mCurrentSelect == 3) {
				mTextViewNoData.setVisibility(View.VISIBLE);
			} else {
				mTextViewNoData.setVisibility(View.GONE);
			}
			if (mCurrentSelect == 3) {
				if (mActionList.size() == 0) {
					mPullRefreshView.setLoadMoreEnable(false);
				} else {
					mPullRefreshView.setLoadMoreEnable(true);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		mActionAdapter.notifyDataSetChanged();
		if (PINGPAGE == 1) {
			handler.sendEmptyMessage(0);
		}
		mPullRefreshView.onFooterLoadFinish();
	}

	// --数据填充
	protected void fillDetailData(String result) {
		// Reads data.user into mProfessor, then adds the lecture, article and book rows and sets
		// up the focus, like, counter, avatar and badge views. Any exception stops the rest and is
		// printed, so later views keep what they showed before.
		try {
			List<String> list = new ArrayList<String>();
			list.add("data");
			list.add("user");
			// The inner catch only prints; the code below then runs on whatever mProfessor holds.
			try {
				mProfessor = JsonUtils.getBean(result, list, "",
						ProfresorEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each list is parsed only when its field in the user object is non-empty, and one row
			// code is appended per item so that the rows line up with the adapter's lists.
			if (!StringUtils.isNullOrEmpty(mProfessor.lectures)) {
				ArrayList<Lectures> mP = JsonUtils.getBeanList(result, list,
						"lectures", Lectures.class);
				mProDeatail.setmLectures(mP);
				for (int i = 0; i < mP.size(); i++) {
					mProfressorList.add(2);
				}
			}
			if (!StringUtils.isNullOrEmpty(mProfessor.articles)) {
				ArrayList<Articles> mP = JsonUtils.getBeanList(result, list,
						"articles", Articles.class);
				mProDeatail.setmArticles(mP);
				for (int i = 0; i < mP.size(); i++) {
					mProfressorList.add(3);
				}
			}
			if (!StringUtils.isNullOrEmpty(mProfessor.books)) {
				ArrayList<Books> mP = JsonUtils.getBeanList(result, list,
						"books", Books.class);
				mProDeatail.setmBooks(mP);
				for (int i = 0; i < mP.size(); i++) {
					mProfressorList.add(4);
				}
			}
			// Writes the comment count into both labels; this must follow the parse because setNum
			// reads mProfessor.
			setNum();
			mProDeatail.setmProfessor(mProfessor);
			mAnswerAdapter.setmProfressor(mProfessor);
			mAnswerAdapter.notifyDataSetChanged();
			// Only "0" shows the empty like icon; any other value, including null, shows it as
			// liked. The focus button below uses the same rule.
			if ("0".equals(mProfessor.is_like)) {
				mImageViewZan.setBackgroundResource(R.drawable.ex_zan);
			} else {
				mImageViewZan.setBackgroundResource(R.drawable.zan_p);

			}
			mProDeatail.notifyDataSetChanged();
			if ("0".equals(mProfessor.is_focused)) {
				mBtnFocus.setTextColor(getResources().getColor(R.color.main));
				mBtnFocus.setText("关注");
			} else {
				mBtnFocus.setTextColor(getResources()
						.getColor(R.color.dsa4a4a4));
				mBtnFocus.setText("已关注");
			}
			// The round avatar uses share_image and the enlarged overlay uses avatar, so the two
			// can show different images.
			if (!StringUtils.isNullOrEmpty(mProfessor.share_image)) {
				BitmapHelp.getBitmapUtils(this, 3)
						.display(mCircleImage, mProfessor.share_image);
			}
			BitmapHelp.setImage(mContext, iv_big_header, mProfessor.avatar);
			if(!StringUtils.isNullOrEmpty(mProfessor.background)){
				BitmapHelp.getBitmapUtils(this, 7)
						.display(mImageViewPro, mProfessor.background);
			}
			if (!StringUtils.isNullOrEmpty(mProfessor.like_num)) {
				mTextViewDianzan.setText(mProfessor.like_num);
			} else {
				mTextViewDianzan.setText("0");
			}
			if (!StringUtils.isNullOrEmpty(mProfessor.fans_num)) {
				mTextViewProFensi.setText(mProfessor.fans_num);
			} else {
				mTextViewProFensi.setText("0");
			}
			// is_expert sets the badge first, but the expert_type check below sets its visibility
			// again, so the badge shows exactly when expert_type is non-empty.
			if (!StringUtils.isNullOrEmpty(mProfessor.is_expert)
					&& "1".equals(mProfessor.is_expert)) {
				mTextViewRenzheng.setVisibility(View.VISIBLE);
			} else {
				mTextViewRenzheng.setVisibility(View.GONE);
			}
			// 1为专家、其余为达人
			if (!StringUtils.isNullOrEmpty(mProfessor.expert_type)) {
				// expert_type "1" labels a certified expert; any other non-empty value gets the
				// other certified label.
				if ("1".equals(mProfessor.expert_type)) {
					mTextViewRenzheng.setText("认证专家");
				} else {
					mTextViewRenzheng.setText("认证达人");
				}
				mTextViewRenzheng.setVisibility(View.VISIBLE);
			} else {
				mTextViewRenzheng.setVisibility(View.GONE);
			}
			// Message 0 runs only the common reveal step in handler.
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示评论数
	 */
	private void setNum() {
		// An empty or null count shows 0; otherwise the string is used as it is, in both labels.
		String comments_num = mProfessor.comments_num;
		if (StringUtils.isNullOrEmpty(comments_num)) {
			mTextViewPinglunNum.setText("共0条评论");
			mTextViewPinglunNumTop.setText("共0条评论");
		} else {
			mTextViewPinglunNum.setText("共" + comments_num + "条评论");
			mTextViewPinglunNumTop.setText("共" + comments_num + "条评论");

		}
	}

	/**
	 * 显示表情的view.
	 */
	private void initFacePage() {
		// Builds four grid pages of faces and a page indicator. The current page is kept in
		// mEmotionPage, so that a tapped cell's index can be turned into a face key.
		Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap()
				.keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		mInputMethodManager = (InputMethodManager) 
		mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		List<View> lv = new ArrayList<View>();
		// The page count is fixed at four; each page's FaceAdapter is given its page index.
		for (int i = 0; i < 4; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mEmotionPage);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		// The listener is set on the indicator, which passes page changes on after it is bound to
		// the pager.
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
	 * 表情
	 * 
	 * @param page
	 * @return
	 */
	private GridView getGridView(final int page) {
		// A six-column, transparent grid for one face page. A tap inserts the face for the cell's
		// position on the current page into the comment box.
		GridView gv = new GridView(mContext);
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		gv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		gv.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		gv.setHorizontalSpacing(23);
		gv.setVerticalSpacing(23);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(mContext, page));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// mEmotionPage is read at tap time, not the page this grid was built for;
				// onPageSelected keeps the two equal.
				StringUtils.handleBiaoQing(mEditTextPingLun, arg2, mEmotionPage, mContext,
						mFaceMapKeys);
			}
		});
		return gv;
	}

	/**
	 * 防止乱pageview乱滚动
	 * 
	 * @return
	 */
	private View.OnTouchListener forbidenScroll() {
		// Consumes move events so that the grid does not scroll by itself; taps (down and up)
		// still pass through for item clicks.
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Footer load-more for the current tab; tab 1 has no paging and is ignored.
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		if (mCurrentSelect == 2) {
			// Empty lists do not page, because page 1 has not produced anything to continue from.
			if (mAnswerList.size() == 0) {
				return;
			}
			// Once a short page has been seen, the footer is reset and load-more is turned off
			// instead of sending a request.
			if (misZixunEnd) {
				mPullRefreshView.onFooterLoadFinish();
				mPullRefreshView.setLoadMoreEnable(false);
			} else {
				mPullRefreshView.setLoadMoreEnable(true);
				// The page is raised before the request; if the request fails, its failure
				// callback lowers it again.
				ZIXUNPAGE++;
				getProfressorZixun();
			}
		} else if (mCurrentSelect == 3) {
			if (mActionPinglun.size() == 0) {
				return;
			}
			if (isPingLunEnd) {
				mPullRefreshView.onFooterLoadFinish();
				mPullRefreshView.setLoadMoreEnable(false);
			} else {
				mPullRefreshView.setLoadMoreEnable(true);
				PINGPAGE++;
				getPinglunList();
			}
		}
	}

}
