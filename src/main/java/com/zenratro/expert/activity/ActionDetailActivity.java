/*
 * Shows one event's detail page: it reads the event id and caller position from the launching
 * intent, starts a location fix, sets up the QQ and Weibo share SDKs, then requests the event's
 * posters and its detail over HTTP. The poster reply builds a wrap-around ViewPager with dot
 * indicators, and the detail reply fills mTree, the web view and the labels. The buttons then act
 * on mTree: open the map, open comments, follow or unfollow, dial and log a consult request, or
 * open a share dialog that sends to WeChat, QQ or Weibo. A scroll listener fades the top bar in as
 * the header scrolls away, and follow changes are reported to a static SmsChage when the caller
 * supplied a position.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zenratro.expert.adapter.ActionDetailAdapter;
import com.zenratro.expert.data.Location;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.Shuffling;
import com.zenratro.expert.data.Tree;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.manager.DSLocationManager;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CtroSrollViewPager;
import com.zenratro.expert.view.NewScrollView;
import com.zenratro.expert.view.ShreDialog;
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
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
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

/**
 * 
 * 活动详情
 * 
 */
@ContentView(R.layout.actiondetail)
public class ActionDetailActivity extends BaseActivity implements
		DSLocationManager.LocationListener, ViewPager.OnPageChangeListener,
		IWeiboHandler.Response {
	/** 滚动条 **/
	@ViewInject(R.id.mScrollViewProfessor)
	private NewScrollView mScrollViewProfessor;

	/** 头视图 **/
	@ViewInject(R.id.mFrameLayoutHeader)
	private FrameLayout mFrameLayoutHeader;

	/** viewpager **/
	@ViewInject(R.id.mViewPagerVideo)
	private CtroSrollViewPager mViewPagerVideo;
	/** viewpager-选择点 **/
	@ViewInject(R.id.mViewGroup)
	private LinearLayout mViewGroup;

	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;
	/** 加载时背景 **/
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	/** 标题 **/
	@ViewInject(R.id.mTextViewActionTitle)
	private TextView mTextViewActionTitle;
	/** 价格 **/
	@ViewInject(R.id.mTextViewActionPrice)
	private TextView mTextViewActionPrice;
	/** 地址 **/
	@ViewInject(R.id.mTextViewActionAddress)
	private TextView mTextViewActionAddress;
	/** 导航按钮 **/
	@ViewInject(R.id.mImageViewdaohang)
	private ImageView mImageViewdaohang;
	/** 评论数量总和 **/
	@ViewInject(R.id.mTextViewPingLunNum)
	private TextView mTextViewPingLunNum;
	/** 评论按钮 **/
	@ViewInject(R.id.mImageViewPingLun)
	private ImageView mImageViewPingLun;

	/** 关注按钮 **/
	@ViewInject(R.id.mBtnFocus)
	private TextView mBtnFocus;

	/** 联系按钮 **/
	@ViewInject(R.id.mBtnCall)
	private TextView mBtnCall;

	/** 顶部-背景 **/
	@ViewInject(R.id.mTopBac)
	private View mTopBac;
	/** 返回按钮 **/
	@ViewInject(R.id.mImageViewBack)
	private ImageView mImageViewBack;
	/** 分享按钮 **/
	@ViewInject(R.id.mImageViewShare)
	private ImageView mImageViewShare;
	/** 底部分线 **/
	@ViewInject(R.id.mLine)
	private View mLine;
	/**店铺HTML**/
	@ViewInject(R.id.mWebViewActionDetail)
	private WebView mWebViewActionDetail;
	/** 加载完成前的遮盖视图 **/
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	/**
	 * Created anew on each share tap; the share item handlers and the Weibo response dismiss it,
	 * and it stays null until the first share.
	 */
	private ShreDialog dialog;

	/** QQ分享 **/

	private Tencent mTencent;

	/** webview文字 **/
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
    /**无网**/
    @ViewInject(R.id.rl_nodataornetwork)
    private RelativeLayout rl_nodataornetwork;

	/**
	 * Pages for the poster pager; addVedioToVP appends poster count + 2 entries to it and never
	 * clears it.
	 */
	private List<View> views;

	private ActionDetailAdapter mViewPagerAdapter;

	private DsShareUtils mDsShareUtils;

	/** 点集合 用于显示viewpager选中状态 **/
	private List<ImageView> tips;

	private DsHttpUtils http;

	/**
	 * Read from shared storage at init and again on each follow tap; null means no login, and
	 * toFocus and deleFocus dereference it, so they must only run after the null check in
	 * startFocus.
	 */
	private UserInfo mUserInfo;
	/**
	 * Replaced by the parsed poster list in fillDataShuff, and handed whole to ScanImage.
	 */
	private ArrayList<Shuffling> mShuffing;
	/**
	 * Pager index after onPageSelected maps the edge copies, so it is 1..size for a built pager
	 * rather than a 0-based list index; sent to ScanImage as "position".
	 */
	private int mSelectPosition = 0;

	/**
	 * Taken from the launch intent and built into the posters, detail, follow and unfollow URLs.
	 */
	private String event_id;

	/**
	 * Null until the detail reply parses; the map, comment, call and share-button paths check it,
	 * but the share methods called from the dialog read its fields directly.
	 */
	private Tree mTree;

	/**
     * 分享标记
     */
	private int shareType = 1;
	
	/**
	 * Handed to ShreDialog; each share branch sends first and then dismisses the dialog.
	 */
	View.OnClickListener mOnclcker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mLinearLayoutWeixinfri:
				toShareWeixin(false);
				dialog.dismiss();
				break;
			case R.id.mLinearLayoutQq:
				shareType = 1;
				// The QQ branch copies title, introduction, share link and share image from mTree
				// into the bundle keys that Tencent.shareToQQ reads.
				final Bundle params = new Bundle();
				params.putString("title", mTree.title);
				params.putString("summary",
						mTree.introduction);
				params.putString("targetUrl", mTree.share_link);
				params.putString("imageUrl", mTree.share_image);
				toShareQQ(params);
				dialog.dismiss();
				break;
			case R.id.mLinearLayoutWeixin:
				toShareWeixin(true);
				dialog.dismiss();
				break;
			case R.id.mLinearLayoutWeibo:
				toShareWeibo();
				dialog.dismiss();
				break;
			case R.id.mBtnCancel:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}

	};

	/** 分享到QQ监听 **/
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			// 分享取消，图片分享时不提示
			if (shareType != 5) {
				Toast.makeText(ActionDetailActivity.this, "分享取消", Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(ActionDetailActivity.this, "分享完成", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(ActionDetailActivity.this, "分享失败", Toast.LENGTH_LONG)
					.show();
		}
	};
	/**
	 * -168 marks "no position given"; any other value is the caller's index, passed to
	 * mSmsChageAll after a follow or unfollow succeeds.
	 */
	protected int mComePostion = -168;

	/** 接收的type **/
	private int mComeType = -168;

	/** 顶部监听事件 **/
	NewScrollView.OnScrollListener mScroll = new NewScrollView.OnScrollListener() {

		@Override
		public void onScroll(int scrollY) {

			// Reads the view's own scroll offset rather than the scrollY argument. Example: header
			// 600 and top bar 120 give mHeight 480, mRgb 160 and mTop 320.
			float mDistance = mScrollViewProfessor.getScrollY();
			float mHeight = mFrameLayoutHeader.getHeight() - mTopBac.getHeight();

			float mRgb = 1f * mHeight / 3f;
			float mTop = 2f * mHeight / 3f;

			float f = (mDistance - mTop) / mRgb;
			// While the header is still partly visible, the bar alpha is scroll/mHeight; past it,
			// only the divider is shown and the alphas keep their last values.
			if (mHeight > mDistance) {
				mLine.setVisibility(View.GONE);
				float f2 = mDistance / mHeight;
				mTopBac.setAlpha(f2);
				// Past two thirds, the dark icons fade in: at scroll 400, f = (400-320)/160 = 0.5
				// and the bar alpha is 400/480 ≈ 0.83.
				if (mDistance > mTop) {

					mImageViewBack.setImageDrawable(getResources().getDrawable(
							R.drawable.back_2));
					mImageViewShare.setImageDrawable(getResources().getDrawable(
							R.drawable.share_html));
					mImageViewBack.setAlpha(f);
					mImageViewShare.setAlpha(f);
				} else {
					// Before two thirds, the light icons fade out: at scroll 160, g =
					// (320-160)/320 = 0.5 and the bar alpha is 160/480 ≈ 0.33.
					float g = (mTop - mDistance) / mTop;
					mImageViewBack.setAlpha(g);
					mImageViewShare.setAlpha(g);
					mImageViewShare.setImageDrawable(getResources().getDrawable(
							R.drawable.share_2));
					mImageViewBack.setImageDrawable(getResources().getDrawable(
							R.drawable.back_3));

				}
			} else {

				mLine.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Static listener set from elsewhere via setmSmsChage; the follow callbacks call it whenever
	 * mComePostion is not -168, so it must be set before such a launch.
	 */
	static SmsChage mSmsChageAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These LogUtils settings are static and affect logging in the whole process, not just
		// this screen.
		LogUtils.customTagPrefix = "detail";
		LogUtils.allowI = false;
		// Injection must come before initData, which uses the injected views straight away.
		ViewUtils.inject(this);
		initData(savedInstanceState);
	}

	/**
	 * fillData posts an empty message here so the line count is read on a later main-loop turn
	 * instead of in the same call as setText; getLineCount returns 0 until the TextView has a
	 * layout.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (mTextViewActionAddress.getLineCount() == 2) {
				// A two-line address gives the comment-count label two lines too, keeping the two
				// rows the same height.
				mTextViewPingLunNum.setLines(2);
			}
			// Returning false lets Handler.handleMessage also run, which does nothing by default.
			return false;
		}
	});

	/**
	 * Bound to these views by ViewUtils.inject in onCreate.
	 */
	@OnClick({ R.id.mImageViewdaohang, R.id.mImageViewPingLun,
			R.id.mBtnFocus, R.id.mBtnCall, R.id.mImageViewShare,
			R.id.mImageViewBack, })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mImageViewdaohang:
			// 点击导航
			daohaoDialog();
			break;
		case R.id.mImageViewPingLun:
			// 评论按钮
			toPinglun();
			break;
		case R.id.mBtnFocus:
			// 关注按钮
			startFocus();
			break;
		case R.id.mBtnCall:
			// 联系按钮
			toCall();
			TOConsult();
			break;
		case R.id.mImageViewShare:
			// 分享按钮
			if (mTree!=null) {
				share();
			}
			
			break;
		case R.id.mImageViewBack:
			// 返回
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Set on the image of every poster page, so a tap anywhere in the carousel opens the
	 * large-image view at the current position.
	 */
	View.OnClickListener mOnclckerItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toScanImage();
		}
	};

	/**
	 * 
	 * 功能: 查看大图
	 * 
	 */
	private void toScanImage() {
		Intent intent = new Intent();
		intent.setClass(this, ScanImage.class);
		intent.putExtra("iamges", mShuffing);
		intent.putExtra("position", mSelectPosition);
		startActivity(intent);

	}

	/**
	 * 
	 * 功能: 去评论页面评论
	 * 
	 */
	private void toPinglun() {
		if (mTree == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("event_id", mTree.event_id);
		intent.setClass(this, ActionPingLunActivity.class);
		// Request code 168; onActivityResult does not check codes and adds the returned "count"
		// extra to the comment total.
		startActivityForResult(intent, 168);
	}

	/**
	 * 
	 * 功能: 前往地图
	 * 
	 */
	private void daohaoDialog() {

		Intent intent = new Intent();
		intent.setClass(this, DSMapActivity.class);
		// The map only opens when both coordinates are present and not the exact string "0.0";
		// otherwise the tap does nothing.
		if (mTree != null
				&& (mTree.latitude != null && !"0.0".equals(mTree.latitude))
				&& (mTree.longitude != null && !"0.0".equals(mTree.longitude))) {
			intent.putExtra("Address", mTree.event_address);
			intent.putExtra("lat", mTree.latitude);
			intent.putExtra("lng", mTree.longitude);
			startActivity(intent);
		}
	}

	/**
	 * 功能: 分享的dialog
	 * 
	 */
	private void share() {
		dialog = new ShreDialog(this, mOnclcker);
		dialog.show();
	}

	/**
	 * 
	 * 分享到QQ
	 * 
	 * @param params
	 */
	private void toShareQQ(final Bundle params) {
		// Posts the QQ share to the main thread through the QQ SDK's handler; the result comes
		// back through qqShareListener.
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(ActionDetailActivity.this, params,
							qqShareListener);
				}
			}
		});
	}

	/**
	 * 功能: 分享微博
	 * 
	 */
	protected void toShareWeibo() {
		// Needs the API created and registered in initData; the reply arrives later through
		// onNewIntent and then onResponse.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息

			TextObject mTextObject = new TextObject();
			mTextObject.text = mTree.title;

			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = mTree.title;
			// An introduction longer than 50 characters is cut to its first 49 (substring end is
			// exclusive); one of exactly 50 is kept whole.
			if (mTree.introduction.length() > 50) {
				mediaObject.description = mTree.introduction.substring(0, 49);
			} else {
				mediaObject.description = mTree.introduction;
			}
			Bitmap bmp = BitmapHelp.getAuthorImage(
					mTree.share_image, this);
			mediaObject.setThumbImage(bmp);
			mediaObject.actionUrl = mTree.share_link;
			mediaObject.defaultText = mTree.title;
			weiboMessage.mediaObject = mediaObject;
			weiboMessage.textObject = mTextObject;

			// 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			// Opens the Weibo client with the request; success, cancel or failure is reported back
			// through onResponse.
			mWeiboShareAPI.sendRequest(this, request);
		} else {
			Toast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 功能: 分享到微信好友或朋友圈
	 * 
	 */
	protected void toShareWeixin(boolean isPeople) {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpageObject  = new WXWebpageObject(
				mTree.share_link);
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.mediaObject = webpageObject;
		msg.title = mTree.title;
		// Same 50/49 cut as the Weibo description, e.g. 60 characters become 49.
		if (mTree.introduction.length() > 50) {
			msg.description = mTree.introduction.substring(0, 49);
		} else {
			msg.description = mTree.introduction;
		}
		Bitmap bmp = BitmapHelp.getAuthorImage(
				mTree.share_image, this);
		// 封面
		msg.setThumbImage(bmp);
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");// transaction字段用于唯一标识一个请求
		req.message = msg;
		// true sends to a WeChat chat (from mLinearLayoutWeixin), false posts to the timeline
		// (from mLinearLayoutWeixinfri).
		req.scene = isPeople ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		// A new API object with the app id is created for each share; it is not registered here.
		IWXAPI api = WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID);
		// 向微信发送请求
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Gives a unique-enough id such as "webpage" followed by the current milliseconds, or just
		// the milliseconds when type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 
	 * 功能:调电话
	 * 
	 */
	private void toCall() {
		if (mTree == null) {
			return;
		}
		// ACTION_DIAL only opens the dialer with the event's contact number filled in; the user
		// still has to place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ mTree.contact));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	public void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// Request code 0; coming back also runs onActivityResult, which adds 0 when the result
		// intent carries no "count".
		startActivityForResult(intent, 0);
	}

	/** 开始关注 **/

	private void startFocus() {
		// Re-read so that a login finished after onCreate counts for this tap.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		if (mUserInfo == null) {
			toLogin();
			return;
		}

		// Only the string "1" means followed; any other value, or a null mTree, goes down the
		// follow path.
		if (mTree != null && ("1").equals(mTree.is_focused)) {
			// 已经关注，取消
			deleFocus();
		} else {
			// 去关注
			toFocus();
		}
	}
    /**咨询请求**/
	private void TOConsult() {
		// Fire-and-forget: the reply is only logged and failure is ignored. mUserInfo may be as
		// old as init or the last follow tap.
		RequestParams params = new RequestParams();
		if (mUserInfo!=null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// May be null or empty on many devices; then the mobile field is left out.
		String phoneNum = tm.getLine1Number();
		if (mTree!=null&&!StringUtils.isNullOrEmpty(mTree.event_id)) {
			params.addBodyParameter("event_id", mTree.event_id);
		}
		if (!StringUtils.isNullOrEmpty(phoneNum)) {
			params.addBodyParameter("mobile", phoneNum);
		}
		
		http.send(HttpRequest.HttpMethod.POST,
				"http://service.example/event/dialog", params,
				new RequestCallBack<String>() {
			
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						DsLogUtil.e("info"+responseInfo.result);
						DsLogUtil.e("info"+responseInfo.result);
					}

					@Override
					public void onStart() {
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
					
				});
		
	}

	private void toFocus() {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		// The URL uses event_id from the intent, not mTree.event_id.
		http.send(HttpRequest.HttpMethod.POST, "http://service.example"
						+ "/event/focus/" + event_id, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtils.e("onSuccess---focus"+ responseInfo.result);
						LogUtils.e("onSuccess---" + responseInfo.result);
						try {
							// Only res equal to "success" changes local state and the button; any
							// other reply leaves the UI as it was, and parse or null errors are
							// caught and printed.
							Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
							if (result.res.equals("success")) {
								//关注成功
								mTree.is_focused="1";
								mBtnFocus.setTextColor(getResources().getColor(R.color.dsa4a4a4));
								mBtnFocus.setText("已关注");
								// A caller-supplied position gets its list item switched back to
								// normal.
								if (mComePostion!=-168) {
									//不等于-168证明有动画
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
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
					}

				});
	}

	private void deleFocus() {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "http://service.example"
				+ "/event/notfocus/" + event_id, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
						LogUtils.e("onSuccess---del"+ responseInfo.result);
						// Same handling as toFocus: only "success" changes state, and errors are
						// caught.
						Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
						if (result.res.equals("success")) {
							mTree.is_focused="0";
							mBtnFocus.setTextColor(getResources().getColor(R.color.main));
							mBtnFocus.setText("关注");
							//取消关注不论是否关注了都要取消动画
							if (mComePostion!=-168) {
								// Unfollow always tells the caller's list to change that item,
								// whatever the prior animation state.
								mSmsChageAll.changeVoice(mComePostion);
								// When the caller's type is 168, the position is reset to 0, so
								// later follow changes on this screen report position 0 instead of
								// the original index.
								if (mComeType==168) {
									mComePostion=0;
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
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
					}

				});
	}

	/* 位置模块 */

	private DSLocationManager mLocation;

	/** 缓存-当前数据对象属性 **/
	
	private Location mLocationCache;
	/**
	 * Defaults that are replaced in initData by the cached "location" entry; they are sent as
	 * headers with the detail request.
	 */
	private String Latitude = "0";
	private String Longitude = "0";
	
	/**
	 * @param bundle
	 */
	private void initData(Bundle bundle) {
		// The fix is written to shared storage by locationSuccess or locationError; this screen's
		// request uses the cached value read below, not the new fix.
		mLocation = new DSLocationManager(this);
		mLocation.startLocationAndSendMessage();
		mLocation.setSoufunLocationListener(this);
		mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID, this);
		http = new DsHttpUtils(this);
		views = new ArrayList<View>();
		tips = new ArrayList<ImageView>();
		mShuffing = new ArrayList<Shuffling>();
		mDsShareUtils = new DsShareUtils(this);
		mComeType = getIntent().getIntExtra("comeType", -168);
		mComePostion = getIntent().getIntExtra("postion", -168);
		mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID, this);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, AppConstant.SINA_APP_KEY);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		mWeiboShareAPI.registerApp();
		// A saved state means the activity was recreated, so the launch intent is passed to the
		// Weibo handler in case it carries a share reply.
		if (bundle != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		mViewPagerVideo.setOnPageChangeListener(this);
		// 事件ID
		event_id = getIntent().getStringExtra("event_id");
		// Wide viewport plus overview mode make the event page fit the screen width.
		WebSettings mWebSettings = mWebViewActionDetail.getSettings();
        mWebSettings.setUseWideViewPort(true); 
        mWebSettings.setLoadWithOverviewMode(true); 
		// Posters are requested first, but the two replies are handled in whatever order they
		// arrive.
		getShuffingData();
		
		mLocationCache = mDsShareUtils.getEntryForShare("location",
				Location.class);
		Latitude = mLocationCache.Latitude;
		Longitude = mLocationCache.Longitude;
		
		//开始获取内容
		getActionDetailData();
		mScrollViewProfessor.setOnScrollListener(mScroll);
	}

	/**
	 * 功能: 轮播图请求
	 */
	private void getShuffingData() {
		// 添加轮播图
		http.send(HttpRequest.HttpMethod.POST, "http://service.example"
				+ "/event/" + event_id + "/posters",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtils.e("onSuccess---" + responseInfo.result);
						fillDataShuff(responseInfo.result);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
					}

				});
	}

	/**
	 * 功能: 数据
	 * 
	 */
	private void getActionDetailData() {
		// 这里开始请求网络---
		RequestParams params = new RequestParams();
		if (mUserInfo!=null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}	
		params.addHeader("longitude", ""+Longitude);
		params.addHeader("latitude", ""+Latitude);
		http.send(HttpRequest.HttpMethod.POST, "http://service.example" +"/event/" + event_id, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtils.e("onSuccess---" + responseInfo.result);
						// The overlay is hidden before parsing, so it stays hidden even when
						// fillData fails.
						mIncludeNull.setVisibility(View.GONE);
						fillData(responseInfo.result);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
						mTextViewWord.setText("");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						mTextViewWord.setText("请检查网络连接");
						// On network failure the no-network layout is shown and the loading view
						// hidden; nothing retries.
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						mDSloadview.setVisibility(View.GONE);
					}

				});

	}
	
	protected void fillData(String result) {
		// The detail object is read from the data → event path of the reply.
		List<String> list = new ArrayList<String>();
		list.add("data");
		list.add("event");
		try {
			mTree =JsonUtils.getBean(result, list, "", Tree.class);
			// 填充网页
			mWebViewActionDetail.loadUrl(mTree.intro_link);
			String price = mTree.price;
			// Price must be a whole-number string: "0" shows 免费 and "35" shows "35元"; anything
			// else throws NumberFormatException, and the catch skips the title, address, comment
			// and follow updates after it.
			if (Integer.parseInt(price) == 0) {
				mTextViewActionPrice.setText("免费");
			} else {
				mTextViewActionPrice.setText(price + "元");

			}
			// 标题
			mTextViewActionTitle.setText(mTree.title);
			// A distance is added in brackets after the address when present.
			if (StringUtils.isNullOrEmpty(mTree.distance)) {
				mTextViewActionAddress.setText(mTree.event_address);
			} else {
				mTextViewActionAddress.setText(mTree.event_address
						+ "(" + mTree.distance + ")");
			}
			
			handler.sendEmptyMessage(0);
			// 评论
			mTextViewPingLunNum.setText("共" + mTree.comment_count
					+ "条评论");
			// 设置关注
			if (("1").equals(mTree.is_focused)) {
				mBtnFocus.setTextColor(getResources().getColor(R.color.dsa4a4a4));
				mBtnFocus.setText("已关注");
				
			} else {
				mBtnFocus.setTextColor(getResources().getColor(R.color.main));
				mBtnFocus.setText("关注");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能:填充数据
	 */
	protected void fillDataShuff(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			// The posters list is read from data.posters; an empty list leaves the pager with no
			// adapter.
			mShuffing = JsonUtils.getBeanList(result,list, "posters",Shuffling.class);
			if (mShuffing.size()!=0) {
				addVedioToVP();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 功能: 显示轮播图-获取转载
	 * 
	 */
	private void addVedioToVP() {
		if (mShuffing == null || mShuffing.size() == 0) {
		} else {
			// Builds size + 2 pages, one spare at each end for wrapping: three posters give pages
			// 0..4, where 0 and 4 are the edge copies.
			for (int i = 0; i < mShuffing.size() + 2; i++) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vew = inflater.inflate(R.layout.actiondetail_header, null);
				vew.findViewById(R.id.mIVVideo).setOnClickListener(mOnclckerItem);
				views.add(vew);
			}
		}

		// One dot per page, so the dot index equals the pager index.
		for (int i = 0; i < views.size(); i++) {
			ImageView tipImage = new ImageView(this);
			// 指示器的大小
			LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(32, 32);
			tipLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			tipLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			tips.add(tipImage);
			// For five pages: dot 0 is hidden, dot 1 is selected, dots 2–3 are plain and dot 4 is
			// hidden, so the visible dots match the poster count.
			if (i == 0) {
				tipImage.setVisibility(View.GONE);
			} else {
				// 判断指示器显示状态
				if (i == 1) {
					tipImage.setVisibility(View.VISIBLE);
					tipImage.setBackgroundResource(R.drawable.lunbo_p);
				} else if (i > 1 && i < views.size() - 1) {
					tipImage.setVisibility(View.VISIBLE);
					tipImage.setBackgroundResource(R.drawable.lunbo);
				} else {
					tipImage.setVisibility(View.GONE);
				}
			}

			mViewGroup.addView(tipImage);
			// Adds a left margin of dd_dimen_8px; the later setLayoutParams call is the one that
			// takes effect.
			ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
					tipImage.getLayoutParams());
			margin.setMargins(
					(int) getResources().getDimension(R.dimen.dd_dimen_8px), 0,
					0, 0);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
			tipImage.setLayoutParams(tipLp);
			tipImage.setLayoutParams(layoutParams);
		}

		mViewPagerAdapter = new ActionDetailAdapter(this, mShuffing, views);
		mViewPagerVideo.setAdapter(mViewPagerAdapter);
		// Index 1 is the first real poster, which skips the leading copy.
		mViewPagerVideo.setCurrentItem(1);

		// With one poster the dots are hidden and swiping is turned off, so the edge copies are
		// never reached.
		if (mShuffing.size() == 1) {
			mViewGroup.setVisibility(View.GONE);
			mViewPagerVideo.setScrollable(false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int postion) {
		int p = postion;
		// Wrap mapping, with size 3: landing on 0 jumps to 3 and landing on 4 jumps to 1, while
		// pages 1–3 stay as they are.
		if (postion == 0) {
			p = mShuffing.size();
		} else {
			if (postion == mShuffing.size() + 1) {
				p = 1;
			} else {
				p = postion;
			}
		}

		// Both branches store p, which already equals postion for real pages.
		if (postion != p) {
			mSelectPosition = p;
		} else {
			mSelectPosition = postion;
		}

		// Jumping without animation swaps the edge copy for its real page without a visible slide.
		mViewPagerVideo.setCurrentItem(mSelectPosition, false);
		setImageBackground(mSelectPosition);
	}

	/**
	 * Highlights the dot at the pager index and resets all the others; the edge dots stay hidden.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.size(); i++) {
			if (i == selectItems) {
				tips.get(i).setBackgroundResource(R.drawable.lunbo_p);
			} else {
				tips.get(i).setBackgroundResource(R.drawable.lunbo);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		try {

			// Adds the returned "count" extra to the stored count: "12" plus 3 gives "15", and an
			// empty count is treated as "0".
			String comment_count = mTree.comment_count;
			int commentCount = 0;
			if (data == null) {
				commentCount = 0;
			} else {
				commentCount = data.getIntExtra("count", 0);
			}
			if (StringUtils.isNullOrEmpty(comment_count)) {
				comment_count = "0";
			}
			// A null mTree or a non-numeric count throws here; the catch leaves the label
			// unchanged, and super still runs.
			int Int_comment_count = Integer.parseInt(comment_count);
			mTree.comment_count = Int_comment_count + commentCount + "";
			mTextViewPingLunNum.setText("共" + mTree.comment_count
					+ "条评论");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo client returns to this activity through a new intent, which is passed on so
		// onResponse fires.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/** IWeiboAPI 的实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 show success, cancel and failure and close the dialog; any other code
		// is ignored.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case 1:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case 2:
			Toast.makeText(this,
					"分享失败" + "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Static access to the listener that the follow callbacks notify.
	 */
	public static SmsChage getmSmsChage() {
		return mSmsChageAll;
	}

	public static void setmSmsChage(SmsChage mSmsChage) {
		ActionDetailActivity.mSmsChageAll = mSmsChage;
	}
	@Override
	public void locationSuccess(BDLocation locationInfo, boolean hasCity) {
		// Stores the fix as strings under "location"; a null city falls back to 北京.
		Location location = new Location();
		location.Latitude = "" + locationInfo.getLatitude();
		location.Longitude = "" + locationInfo.getLongitude();
		String mSelectCity = locationInfo.getCity() == null ? "北京" : locationInfo
				.getCity();
		location.SelectCity = mSelectCity;
		mDsShareUtils.setShareForEntry("location", location);
	}

	@Override
	public void locationError() {
		// On failure, fixed fallback coordinates and the city 北京 are stored, so the next read of
		// "location" still finds an entry.
		Location location = new Location();
		location.Latitude = "39.5427";
		location.Longitude = "116.2317";
		String mSelectCity = "北京";
		location.SelectCity = mSelectCity;
		mDsShareUtils.setShareForEntry("location", location);
	}
}
