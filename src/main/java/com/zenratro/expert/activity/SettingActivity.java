/*
 * Runs the settings screen, handling back, update, recommend/share, about, feedback and the
 * login/logout entry. At startup it loads the stored "Version" and "download" entries through
 * DsShareUtils. It then compares the stored download version with the installed version name to
 * decide whether to show the update badge, and labels the last entry login or logout depending on
 * whether a "Userinfo" entry is stored. The share dialog and the exit dialog both route their
 * buttons through mOnclcker, which dispatches to the QQ, WeChat (chat or timeline) or Weibo share
 * helpers or to logout. Logout posts the session token to the server, clears the stored user,
 * broadcasts "login_success", returns result 100 and finishes. Login is started with request code
 * 100, and onActivityResult then refreshes the label.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.Version;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.fragment.CircleFragment;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ExitDialog;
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
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.settting)
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.mIVBack)
    private ImageView mIVBack;
    @ViewInject(R.id.mImageViewUpdate)
    private ImageView mImageViewUpdate;
    @ViewInject(R.id.mLinearLayoutUpdate)
    private LinearLayout mLinearLayoutUpdate;
    @ViewInject(R.id.mTVtitle)
    private TextView mTVtitle;
    @ViewInject(R.id.mTextViewUpdate)
    private TextView mTextViewUpdate;
    @ViewInject(R.id.mTextViewTuijiang)
    private TextView mTextViewTuijiang;
    @ViewInject(R.id.mTextViewGuanyu)
    private TextView mTextViewGuanyu;
    @ViewInject(R.id.mTextViewFankui)
    private TextView mTextViewFankui;
    @ViewInject(R.id.mTextViewExit)
    private TextView mTextViewExit;
    private Tencent mTencent;
    private DsHttpUtils http;
    private DsShareUtils mDsShareUtils;
    private UserInfo mUserInfo;
    private Version version;
    private VersionDownLoad versionDown;
    private ShreDialog dialog;
    /**
     * Read by qqShareListener to decide whether a cancel is announced; the QQ button sets it to 1
     * before sharing.
     */
    private int shareType = 1;
    private ExitDialog dialogExit;
    /**
     * The stored "download" entry, loaded once in initData; setNewSms writes badge counts into it
     * and saves it back under the same key.
     */
    private VersionDownLoad mVersion;

    private IWeiboShareAPI mWeiboShareAPI = null;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // These are static LogUtils settings, so the "tree" tag prefix and the suppressed
        // info-level logs apply to all later logging in the process, not just this screen.
        LogUtils.customTagPrefix = "tree";
        LogUtils.allowI = false;
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID, this);
        http = new DsHttpUtils(this);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, AppConstant.SINA_APP_KEY);
        mDsShareUtils = new DsShareUtils(this);
        version = mDsShareUtils.getEntryForShare("Version", Version.class);
        mVersion = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
        setversion(mImageViewUpdate);
        mTVtitle.setText("设置");
        setStatus();

    }

    /**
     * Cached result of setversion: true means no newer stored version, so the update entry only
     * shows a toast.
     */
    private boolean isNew = true;

    /**
     * Example: installed "1.2" with a stored download version of "1.3" shows the badge and sets
     * isNew to false. If no entry or version is stored, or both versions match, the badge is
     * hidden and isNew is true.
     */
    private void setversion(ImageView mMainXiaoiTiaoshu) {
        versionDown = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
        String versionName = StringUtils.getVersionName(this);
        if (versionDown != null && versionDown.version != null
                && !versionName.equals(versionDown.version)) {
            mMainXiaoiTiaoshu.setVisibility(View.VISIBLE);
            isNew = false;
        } else {
            mMainXiaoiTiaoshu.setVisibility(View.GONE);
            isNew = true;
        }

    }

    /**
     * The presence of a stored "Userinfo" entry is treated as being logged in. The same mUserInfo
     * value later decides whether the exit entry opens login or the logout dialog.
     */
    private void setStatus() {
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
                UserInfo.class);
        if (mUserInfo == null) {
            mTextViewExit.setText("登录");
        } else {

            mTextViewExit.setText("退出");
        }
    }
    @OnClick(value = {R.id.mIVBack, R.id.mTextViewFankui, R.id.mLinearLayoutUpdate, R.id.mTextViewTuijiang,
            R.id.mTextViewExit, R.id.mTextViewGuanyu})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.mIVBack:
                finish();
                break;
            case R.id.mLinearLayoutUpdate:
                if (isNew) {
                    // A duration of 0 is the value of Toast.LENGTH_SHORT.
                    Toast.makeText(this, "已是最新版本", 0).show();
                } else {
                    // versionDown is the entry setversion found to differ from the installed
                    // version, so it is non-null whenever this branch runs.
                    StringUtils.download(versionDown, this);
                }
                break;
            case R.id.mTextViewTuijiang:
                share();
                break;
            case R.id.mTextViewGuanyu:
                Intent intent = new Intent();
                intent.setClass(this, AboutZenratroActivity.class);
                startActivity(intent);
                break;
            case R.id.mTextViewFankui:
                Intent intent1 = new Intent();
                intent1.setClass(this, SmsReturnActivity.class);
                startActivity(intent1);
                break;
            case R.id.mTextViewExit:
                if (mUserInfo == null) {
                    // Request code 100 is what onActivityResult checks to refresh the login label.
                    toLogin(100);
                } else {
                    dialog();
                }
                break;
            default:
                break;
        }
    }

    public void toLogin(int type) {
        startActivityForResult(new Intent(this, LoginActivity.class), type);
    }

    /**
     * A single listener shared by ExitDialog and ShreDialog, so it switches on the ids of both
     * dialogs' buttons.
     */
    View.OnClickListener mOnclcker = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.mButtonExit:
                    // exit() only starts the asynchronous logout request; fillData runs straight
                    // away, so the stored user is cleared and the activity finishes without
                    // waiting for the server's answer.
                    exit();
                    fillData();
                    break;
                case R.id.mButtonCancel:
                    dialogExit.dismiss();
                    break;

                case R.id.mLinearLayoutWeixinfri:
                    // false selects the WeChat timeline scene; the WeChat chat button below passes
                    // true.
                    toShareWeixin(false);
                    dialog.dismiss();
                    break;
                case R.id.mLinearLayoutQq: //QQ
                    shareType = 1;
                    Bundle params = new Bundle();
                    params.putString("title", "星光乐园");
                    params.putString("summary", "口袋里的亲子教育专家");
                    params.putString("targetUrl",
                            "http://app.example/");
                    params.putString("imageUrl",
                            "http://cdn.example/appui/share_logo.png");
                    toShareQQ(params);
                    dialog.dismiss();
                    break;
                case R.id.mLinearLayoutWeixin: //微信
                    toShareWeixin(true);
                    dialog.dismiss();
                    break;
                case R.id.mLinearLayoutWeibo://微博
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

    //分享结果提示
    IUiListener qqShareListener = new IUiListener() {
        // A cancel is silent only when shareType is 5; otherwise a cancel toast is shown.
        @Override
        public void onCancel() {
            if (shareType != 5) {
                Toast.makeText(SettingActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(SettingActivity.this, "分享完成", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(SettingActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }
    };

    private void dialog() {
        dialogExit = new ExitDialog(this, mOnclcker,0);
        dialogExit.show();
    }

    /**
     * Reads the badge counts under the data then badges path of the logout response and copies
     * them into the stored download entry. It then rebroadcasts "login_success" so listeners
     * reload. Any exception, such as a missing stored entry or an unexpected response shape, is
     * caught and printed, and then no save or broadcast happens.
     */
    private void setNewSms(String json) {
        try {
            List<String> listso1 = new ArrayList<String>();
            listso1.add("data");
            listso1.add("badges");
            Badges mBadges = JsonUtils.getBean(json, listso1, "",
                    Badges.class);
            mVersion.dialog_badge = mBadges.dialog_badge;
            mVersion.sns_badge = mBadges.sns_badge;
            mVersion.message_badge = mBadges.message_badge;
            mVersion.consult_badge = mBadges.consult_badge;
            mVersion.consult2_badge = mBadges.consult2_badge;
            mDsShareUtils.setShareForEntry("download", mVersion);
            Intent mIntent = new Intent("login_success");
            sendBroadcast(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void exit() {
        RequestParams params = new RequestParams();
        // The sesstoken header is added only when a user is stored; otherwise the logout request
        // goes out without it.
        if (mUserInfo != null) {
            params.addHeader("sesstoken", mUserInfo.sesstoken);
        }
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/user/logout", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        LogUtils.e("onLoading---");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("onSuc---" + responseInfo.result);
                        setNewSms(responseInfo.result);
                    }

                    @Override
                    public void onStart() {
                        LogUtils.e("onStart---");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("onFailure-----msg--" + msg);
                        // On failure only a network toast is shown; the local logout in fillData
                        // has already gone ahead regardless.
                        Toast.makeText(SettingActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Clearing "Userinfo" makes setStatus and other screens treat the user as logged out.
     * CircleFragment.isChange is set, listeners get "login_success", and result code 100 is
     * returned to the caller before finishing.
     */
    protected void fillData() {
        mDsShareUtils.clearShare("Userinfo");
        CircleFragment.isChange = true;
        dialogExit.dismiss();
        sendBoradcastReceiver();
        setResult(100);
        finish();
    }

    public void sendBoradcastReceiver() {
        Intent mIntent = new Intent("login_success");
        sendBroadcast(mIntent);
    }

    private void toShareQQ(final Bundle params) {
        // The share call is posted to the Tencent SDK's main-thread handler and skipped if
        // mTencent was never created.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {

                if (null != mTencent) {
                    mTencent.shareToQQ(SettingActivity.this, params, qqShareListener);
                }

            }

        });
    }

    /**
     * 微博转发
     */
    protected void toShareWeibo(){
        // The message is built and sent only when the installed Weibo client supports the share
        // API; otherwise a toast says the client is missing, unsupported or unofficial.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			TextObject mTextObject = new TextObject();
			mTextObject.text = "星光乐园,口袋里的亲子教育专家";
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility
					.generateGUID();
			mediaObject.title = "星光乐园";
			mediaObject.description = "口袋里的亲子教育专家";
			mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
			mediaObject.actionUrl = "http://app.example/";
			mediaObject.defaultText = "星光乐园";
			weiboMessage.mediaObject = mediaObject;
			weiboMessage.textObject = mTextObject;
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds serves as the transaction id for this request.
			request.transaction = String.valueOf(System
					.currentTimeMillis());
			request.multiMessage = weiboMessage;
			mWeiboShareAPI.sendRequest(this, request);
		} else {
			Toast.makeText(
					this,
					"微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
					Toast.LENGTH_SHORT).show();
		}
    }
    /**
     * 微信转发
     */
    protected void toShareWeixin(boolean isPeople){
        WXWebpageObject webpageObject = new WXWebpageObject(
                "http://app.example/");
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
        msg.mediaObject = webpageObject;
        // The chat scene gets separate title and description, while the timeline puts both on two
        // lines of the title, as the timeline is given no separate description.
        if (isPeople) {
            msg.title = "星光乐园";
            msg.description = "口袋里的亲子教育专家";
        } else {
            msg.title = "星光乐园" + "\n" + "口袋里的亲子教育专家";
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isPeople ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;//聊天界面,朋友圈
        WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID).sendReq(req);
    }
    /**
     * Prefixes the current millisecond time with the type, so "webpage" at time 12345 gives
     * "webpage12345"; a null type yields just the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    private void share() {
        dialog = new ShreDialog(this, mOnclcker);
        dialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        // The label is refreshed for any result code from the login screen, since setStatus
        // re-reads the stored user either way.
        if (requestCode == 100) {
            setStatus();
        }
        super.onActivityResult(requestCode, resultCode, arg2);
    }

}
