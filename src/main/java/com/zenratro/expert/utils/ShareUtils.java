/*
 * Builds a link share for WeChat, QQ or Weibo from a title, a description, a thumbnail URL and a
 * link chosen by link(), and hands it to the platform SDK. Each method then dismisses the share
 * dialog at once, without waiting for a result. QQ and Weibo use SDK objects held by the
 * application instance, while WeChat creates its API object on each call. QQ outcomes are shown as
 * toasts by qqListener. Weibo outcomes arrive later through the handler from getResponse, which
 * also dismisses the dialog.
 */
package com.zenratro.expert.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.view.ShreDialog;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享到微信、QQ、微博。type 与 ShareData.dtype 对应：type 为 2 且有 durl（分享内容链接）时分享 durl，
 * 否则分享 shareUrl。每种分享交出请求后关闭分享框
 */
public class ShareUtils {

	/**
	 * For example, type 2 with durl "a" gives "a", while type 2 with a blank durl, or any other
	 * type, gives shareUrl; whitespace-only counts as blank because isNullOrEmpty trims.
	 */
	private static String link(String shareUrl, String durl, int type) {
		return type == 2 && !StringUtils.isNullOrEmpty(durl) ? durl : shareUrl;
	}

	/**
	 * isTimeline 为 true 时发到朋友圈（标题下一行接描述），为 false 时发给微信好友（标题、描述分开）
	 */
	public static void toShareWeixin(Context context, ShreDialog dialog, boolean isTimeline,
			String imgUrl, String shareUrl, String title, String desc, String durl, int type) {
		WXWebpageObject webpageObject = new WXWebpageObject(link(shareUrl, durl, type));
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.setThumbImage(BitmapHelp.getAuthorImage(imgUrl, context));
		msg.mediaObject = webpageObject;
		// On the timeline the description is folded into the title after a newline, e.g.
		// "Title\nDesc"; a session keeps the two in separate fields.
		if (isTimeline) {
			msg.title = title + "\n" + desc;
		} else {
			msg.title = title;
			msg.description = desc;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A millisecond timestamp gives each request a distinct transaction id.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		WXAPIFactory.createWXAPI(context, AppConstant.WX_APP_ID).sendReq(req);
		dismiss(dialog);
	}

	public static void toShareQQ(final Activity activity, ShreDialog dialog, String shareUrl,
			String imgUrl, String title, String desc, String durl, int type) {
		final Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("summary", desc);
		params.putString("targetUrl", link(shareUrl, durl, type));
		params.putString("imageUrl", imgUrl);
		// The Tencent instance is read before posting, and the null check inside the runnable
		// skips the share silently when the application has none; the dialog is dismissed either
		// way.
		final Tencent tencent = ZenraTroApplication.getInstance().mTencent;
		// shareToQQ is posted to the SDK's main-thread handler, so this method can be called from
		// any thread, and the dialog closes before the share actually starts.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (tencent != null) {
					tencent.shareToQQ(activity, params, qqListener(activity));
				}
			}
		});
		dismiss(dialog);
	}

	/**
	 * A new listener is built per share; each of the three outcomes shows a short toast on the
	 * given activity.
	 */
	private static IUiListener qqListener(final Activity activity) {
		return new IUiListener() {
			@Override
			public void onComplete(Object response) {
				Toast.makeText(activity, "分享完成", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(UiError e) {
				Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
			}
		};
	}

	/** 微博客户端不支持分享或未安装时只提示 */
	public static void toShareWeibo(Activity activity, ShreDialog dialog, String title,
			String desc, String shareUrl, String imgUrl, String durl, int type) {
		IWeiboShareAPI api = ZenraTroApplication.getInstance().mWeiboShareAPI;
		// Sends only when the application holds a Weibo API and the installed client reports SDK
		// support; otherwise only a toast is shown.
		if (api != null && api.isWeiboAppSupportAPI()) {
			TextObject textObject = new TextObject();
			textObject.text = title;
			WebpageObject mediaObject = new WebpageObject();
			// A fresh GUID identifies the webpage object within this request.
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = title;
			mediaObject.description = desc;
			mediaObject.actionUrl = link(shareUrl, durl, type);
			mediaObject.defaultText = title;
			mediaObject.setThumbImage(BitmapHelp.getAuthorImage(imgUrl, activity));
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = textObject;
			weiboMessage.mediaObject = mediaObject;
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			api.sendRequest(activity, request);
		} else {
			Toast.makeText(activity, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
					Toast.LENGTH_SHORT).show();
		}
		// Runs in both branches, so the dialog closes whether or not anything was sent.
		dismiss(dialog);
	}

	/** 微博分享的结果：提示并关闭分享框 */
	public static IWeiboHandler.Response getResponse(final Activity activity, final ShreDialog dialog) {
		return new IWeiboHandler.Response() {
			@Override
			public void onResponse(BaseResponse baseResp) {
				// Code 0 toasts success, 1 toasts cancel, and 2 toasts failure with errMsg
				// appended; any other code shows nothing but still closes the dialog.
				switch (baseResp.errCode) {
				case 0:
					Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(activity, "取消分享", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(activity, "分享失败" + "Error Message: " + baseResp.errMsg,
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				dismiss(dialog);
			}
		};
	}

	/**
	 * Null-safe, and it only dismisses a dialog that is still showing, so the second call from the
	 * Weibo response after the first one from toShareWeibo does nothing.
	 */
	private static void dismiss(ShreDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
