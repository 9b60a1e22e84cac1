/*
 * Shows the web page of a lecture, article or book passed in the launching intent and lets the
 * user share it to Weibo, a WeChat chat, the WeChat timeline or QQ. onCreate reads the "from" code
 * ("1", "2" or "3") to decide which entity the "url" extra holds, loads that entity's jump_link
 * into the WebView and creates the share SDK handles. Tapping the share bar opens a dialog whose
 * listener calls one share method. Each share method switches on "from" again to read the title,
 * introduction and share_link from that entity, and uses the professor's avatar as the image. A
 * load error swaps the WebView for a retry view that reloads the same URL.
 */
package com.zenratro.expert.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.data.Articles;
import com.zenratro.expert.data.Books;
import com.zenratro.expert.data.Lectures;
import com.zenratro.expert.data.ProfresorEntity;
import com.zenratro.expert.data.Version;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.manager.DSLocationManager;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ShreDialog;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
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

@ContentView(R.layout.html)
public class HtmlShareActivity extends BaseActivity {
	@ViewInject(R.id.webView)
	private WebView mWebView;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.mLinearLayoutShare)
	private LinearLayout mLinearLayoutShare;
	/**
	 * Selects the entity field that holds the data: "1" for lectures, "2" for articles, "3" for
	 * books. Every share path switches on this value again.
	 */
	private String from = "";
	private String title = "";
	private Lectures lectures;
	private Articles articles;
	private Books books;
	/**
	 * The jump_link shown in the WebView. It stays empty when "from" matches none of the three
	 * codes, and then both page loading and sharing are skipped.
	 */
	String url = "";
	@ViewInject(R.id.include_nodate)
	private View notData;
	/**
	 * Its avatar is the image in every share path and is read without a null check.
	 */
	private ProfresorEntity mProfessor;
	private ShreDialog dialog;
	// 新浪微博分享
	private IWeiboShareAPI mWeiboShareAPI = null;
	private Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// A missing extra gives null, and "1".equals(null) is false, so no entity branch runs.
		from = getIntent().getStringExtra("from");
		mProfessor = (ProfresorEntity) getIntent().getSerializableExtra(
				"mProfessor");
		if ("1".equals(from)) {
			lectures = (Lectures) getIntent().getSerializableExtra("url");
			url = lectures.jump_link;

		} else if ("2".equals(from)) {
			articles = (Articles) getIntent().getSerializableExtra("url");
			url = articles.jump_link;
		} else if ("3".equals(from)) {
			books = (Books) getIntent().getSerializableExtra("url");
			url = books.jump_link;
		}
		title = getIntent().getStringExtra("title");
		// An empty title leaves whatever text the layout already gives the title view.
		if (!StringUtils.isNullOrEmpty(title)) {
			mTVtitle.setText(title);
		}
		if (!StringUtils.isNullOrEmpty(url)) {
			mWebView.loadUrl(url);
		}
		mDsShareUtils = new DsShareUtils(HtmlShareActivity.this);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(HtmlShareActivity.this,
				AppConstant.SINA_APP_KEY);
		mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID,
				HtmlShareActivity.this);
		version = mDsShareUtils.getEntryForShare("Version", Version.class);
		// The message is set now so it is ready when onReceivedError reveals the no-data view.
		mTextViewWord.setText("请检查网络连接");
		mIVBack.setOnClickListener(mOnClickListener);
		notData.setOnClickListener(mOnClickListener);
		mLinearLayoutShare.setOnClickListener(mOnClickListener);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Hides the page behind the retry view. Tapping that view (the include_nodate
				// case) reverses this and reloads.
				notData.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any in-page navigation restores the WebView. Returning the super result lets the
				// WebView load the link itself.
				notData.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mIVBack:
				finish();
				break;
			case R.id.mLinearLayoutShare:
				// A non-empty url means a known "from" code set one entity, which the share
				// methods then read.
				if (!StringUtils.isNullOrEmpty(url)) {
					share();
				}
				break;
			case R.id.include_nodate:
				notData.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				// Reloads the stored url field, not the page that failed.
				mWebView.loadUrl(url);
				break;
			}
		}
	};

	private DSLocationManager mLocation;
	private DsShareUtils mDsShareUtils;
	private Version version;

	// dialog的点击事件
	View.OnClickListener mOnclcker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mLinearLayoutWeibo:
				toShareWeibo();
				dialog.dismiss();
				break;
			case R.id.mBtnCancel:
				dialog.dismiss();
				break;
			case R.id.mLinearLayoutWeixin:

				toShareWeixin(true);
				dialog.dismiss();
				break;
			case R.id.mLinearLayoutWeixinfri:
				toShareWeixin(false);
				dialog.dismiss();
				break;
			case R.id.mLinearLayoutQq:
				// qqShareListener stays silent on cancel only when shareType is 5, so with 1 a
				// cancelled QQ share shows a toast.
				shareType = 1;
				Bundle bundle = new Bundle();
				String share_link = "";
				String title = "";
				if ("1".equals(from)) {
					share_link = lectures.share_link;
					title = lectures.titile;
					// Html.fromHtml strips the markup so the summary is plain text. Books read
					// "title" where lectures and articles read "titile".
					bundle.putString("summary",
							Html.fromHtml(lectures.introduction).toString());

				} else if ("2".equals(from)) {
					share_link = articles.share_link;
					title = articles.titile;
					bundle.putString("summary",
							Html.fromHtml(articles.introduction).toString());
				} else if ("3".equals(from)) {
					share_link = books.share_link;
					title = books.title;
					bundle.putString("summary",
							Html.fromHtml(books.introduction).toString());
				}
				bundle.putString("title", title);
				bundle.putString("targetUrl", share_link);
				// QQ gets the avatar as a URL, whereas Weibo and WeChat get a bitmap from
				// BitmapHelp.
				bundle.putString("imageUrl", mProfessor.avatar);
				toShareQQ(bundle);
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	private int shareType = 1;

	private void share() {
		// A new dialog is made on every tap, and the field keeps the latest one so mOnclcker can
		// dismiss it.
		dialog = new ShreDialog(this, mOnclcker);
		dialog.show();
	}

	// qq分享

	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (shareType != 5) {
				Toast.makeText(HtmlShareActivity.this, "分享取消", 3000)
						.show();
			}
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(HtmlShareActivity.this, "分享完成", 3000)
					.show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(HtmlShareActivity.this, "分享失败", 3000)
					.show();

		}
	};

	private void toShareQQ(final Bundle params) {
		// Posts the share to the main thread's handler, so it runs after the current click
		// handling returns.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(HtmlShareActivity.this, params,
							qqShareListener);
				}
			}
		});

	}

	protected void toShareWeibo() {

		// When the Weibo client lacks API support, only the toast in the else branch runs.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {

			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			TextObject mTextObject = new TextObject();

			WebpageObject mediaObject = new WebpageObject();

			// A fresh GUID gives each shared web object its own id.
			mediaObject.identify = Utility.generateGUID();

			if ("1".equals(from)) {
				mTextObject.text = lectures.titile;
				mediaObject.title = lectures.titile;
				// When the raw introduction is over 50 characters, the description is at most the first 49
				// characters of its plain text. For example, 80 characters become 49.
				if (lectures.introduction.length() > 50) {
					mediaObject.description = cut(Html.fromHtml(
							lectures.introduction).toString(), 49);
				} else {
					mediaObject.description = Html.fromHtml(
							lectures.introduction).toString();
				}
				mediaObject.actionUrl = lectures.share_link;
				mediaObject.defaultText = lectures.titile;
			} else if ("2".equals(from)) {
				mTextObject.text = articles.titile;
				mediaObject.title = articles.titile;
				// The length test measures the HTML source, but cut measures the stripped text. A
				// 60-character source that renders to 40 characters passes the test, yet cut
				// returns all 40.
				if (articles.introduction.length() > 50) {
					mediaObject.description = cut(Html.fromHtml(
							articles.introduction).toString(), 49);
				} else {
					mediaObject.description = Html.fromHtml(
							articles.introduction).toString();
				}
				mediaObject.actionUrl = articles.share_link;
				mediaObject.defaultText = articles.titile;
			} else if ("3".equals(from)) {

				mTextObject.text = books.title;
				mediaObject.title = books.title;
				if (books.introduction.length() > 50) {
					mediaObject.description = cut(Html.fromHtml(books.introduction)
							.toString(), 49);
				} else {
					mediaObject.description = Html.fromHtml(
							books.introduction).toString();
				}
				mediaObject.actionUrl = books.share_link;
				mediaObject.defaultText = books.title;
			}

			// The same avatar-based thumbnail is used for all three kinds of entity.
			mediaObject.setThumbImage(BitmapHelp.getAuthorImage(
					mProfessor.avatar, HtmlShareActivity.this));

			weiboMessage.mediaObject = mediaObject;

			weiboMessage.textObject = mTextObject;

			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();

			// The current time in milliseconds serves as this request's transaction id.
			request.transaction = String.valueOf(System.currentTimeMillis());

			request.multiMessage = weiboMessage;

			mWeiboShareAPI.sendRequest(HtmlShareActivity.this, request);

		} else {
			Toast.makeText(HtmlShareActivity.this,
					"微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * isPeople true sends to a chat session with a separate title and description. false sends to
	 * the timeline, where the title carries the title and introduction joined by a newline. That
	 * title is cut to at most 99 characters when the introduction is over 100, so a 150-character
	 * introduction yields a 99-character title.
	 */
	protected void toShareWeixin(boolean isPeople) {

		// Stays empty for an unknown "from". share() is only reachable with a non-empty url, which
		// rules that out.
		String share_link = "";
		if ("1".equals(from)) {
			share_link = lectures.share_link;
		} else if ("2".equals(from)) {
			share_link = articles.share_link;
		} else if ("3".equals(from)) {
			share_link = books.share_link;
		}
		WXWebpageObject webpageObject = new WXWebpageObject(share_link);
		WXMediaMessage msg = new WXMediaMessage(webpageObject);

		msg.setThumbImage(BitmapHelp.getAuthorImage(mProfessor.avatar,
				HtmlShareActivity.this));
		msg.mediaObject = webpageObject;

		if ("1".equals(from)) {

			if (isPeople) {
				msg.title = lectures.titile;
				if (lectures.introduction.length() > 100) {
					msg.description = cut(Html.fromHtml(lectures.introduction)
							.toString(), 99);
				} else {
					msg.description = Html.fromHtml(lectures.introduction)
							.toString();
				}
			} else {
				if (lectures.introduction.length() > 100) {
					msg.title = cut(Html
							.fromHtml(
									lectures.titile + "\n"
											+ lectures.introduction).toString(), 99);
				} else {
					msg.title = Html.fromHtml(
							lectures.titile + "\n" + lectures.introduction)
							.toString();
				}
			}
		} else if ("2".equals(from)) {
			if (isPeople) {
				msg.title = Html.fromHtml(articles.titile).toString();
				if (articles.introduction.length() > 100) {
					msg.description = cut(Html.fromHtml(articles.introduction)
							.toString(), 99);
				} else {
					msg.description = Html.fromHtml(articles.introduction)
							.toString();
				}
			} else {
				if (articles.introduction.length() > 100) {
					msg.title = cut(Html
							.fromHtml(
									articles.titile + "\n"
											+ articles.introduction).toString(), 99);
				} else {
					msg.title = Html.fromHtml(
							articles.titile + "\n" + articles.introduction)
							.toString();
				}
			}
		} else if ("3".equals(from)) {
			if (isPeople) {
				msg.title = Html.fromHtml(books.title).toString();
				if (books.introduction.length() > 100) {
					msg.description = cut(Html.fromHtml(books.introduction)
							.toString(), 99);
				} else {
					msg.description = Html.fromHtml(books.introduction)
							.toString();
				}
			} else {
				if (books.introduction.length() > 100) {
					msg.title = cut(Html
							.fromHtml(books.title + "\n" + books.introduction)
							.toString(), 99);
				} else {
					msg.title = Html.fromHtml(
							books.title + "\n" + books.introduction).toString();

				}
			}
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Yields "webpage" followed by the current milliseconds, so repeated shares get distinct
		// transactions.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// isPeople chooses the chat scene, and false chooses the timeline.
		req.scene = isPeople ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		// A new WeChat API handle is made on every call with the app id from AppConstant.
		IWXAPI wxapi = WXAPIFactory.createWXAPI(HtmlShareActivity.this,
				AppConstant.WX_APP_ID);
		wxapi.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// A null type gives the bare millisecond string.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Returns the first max characters, or the text unchanged when it is no longer than that. For
	 * example, cut("abcdef", 4) gives "abcd". Null text throws.
	 */
	private static String cut(String text, int max) {
		return text.length() > max ? text.substring(0, max) : text;
	}

}
