/*
 * Loads one consult by its consult_id extra and shows the question, plus the expert's answer once
 * one exists. initData starts getDetail and getFans; the details reply goes to fillData, which
 * parses data.consults and then the nested author and expert JSON strings. For pro or expert
 * users, while the consult is unanswered, a reply entry opens SmsReturnActivity with code 168.
 * When that screen reports 168, the details and badge counts reload and the result code handed
 * back on exit becomes 168. getFans copies badge counts from its reply into the cached "download"
 * entry and broadcasts "login_success". The static SmsChage listener gets changeNomal(0) when a
 * user who is neither pro nor expert opens the screen, and changeVoice(0) after a reply.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.Consult;
import com.zenratro.expert.data.ConsultItem;
import com.zenratro.expert.data.ProfressorAanswer;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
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

/**
 * 问题详情
 **/
@ContentView(R.layout.profressoconsult)
public class ProfressorAnswerDetailActivity extends BaseActivity {
    @ViewInject(R.id.mIVBack)
    private ImageView mIVBack;
    @ViewInject(R.id.mTVtitle)
    private TextView mTVtitle;
    @ViewInject(R.id.mTextViewWord)
    private TextView mTextViewWord;
    @ViewInject(R.id.mLinearLayoutShare)
    private LinearLayout mLinearLayoutShare;
    @ViewInject(R.id.mIncludeNull)
    private RelativeLayout mIncludeNull;
    @ViewInject(R.id.mDSloadview)
    private View mDSloadview;
    @ViewInject(R.id.iv_nodata)
    private ImageView iv_nodata;
    @ViewInject(R.id.rl_nodataornetwork)
    private RelativeLayout rl_nodataornetwork;
    @ViewInject(R.id.mImageViewIssuer)
    private ImageView mImageViewIssuer;
    @ViewInject(R.id.mTextViewIsseName)
    private TextView mTextViewIsseName;
    @ViewInject(R.id.mTextViewIssueTime)
    private TextView mTextViewIssueTime;
    @ViewInject(R.id.mTextViewIssueTitle)
    private TextView mTextViewIssueTitle;
    @ViewInject(R.id.mTextViewIssueContent)
    private TextView mTextViewIssueContent;
    @ViewInject(R.id.mLinearLayoutAnswer)
    private LinearLayout mLinearLayoutAnswer;
    @ViewInject(R.id.mTextViewAnswerTime)
    private TextView mTextViewAnswerTime;
    @ViewInject(R.id.mImageViewAnswer)
    private ImageView mImageViewAnswer;
    @ViewInject(R.id.mTextViewAnswerName)
    private TextView mTextViewAnswerName;
    @ViewInject(R.id.mTextViewAnswerTag)
    private TextView mTextViewAnswerTag;
    @ViewInject(R.id.mTextViewAnswer)
    private TextView mTextViewAnswer;
    private DsHttpUtils http;
    private UserInfo mUserInfo;
    private DsShareUtils mDsShareUtils;
    /**
     * Read from the "consult_id" extra; sent to the details request and passed on to the reply
     * screen.
     */
    private String mConsultId;
    /**
     * Last parsed consult; null until the first successful load, and returned to the caller as the
     * "result" extra on back.
     */
    protected Consult mConsultDetail;
    /**
     * Parsed from JSON strings inside the consult; each is only assigned when its string is
     * non-empty, so a reload without it keeps the earlier value.
     */
    private ConsultItem  mAuthor,mExpert;
    private ProfressorAanswer mAanswer;
    @ViewInject(R.id.mTextViewCommit)
    private TextView mTextViewCommit;
    Drawable mIsLike;
    private int mPosition;

    /**
     * Static accessors for the listener shared by all instances of this screen.
     */
    public static SmsChage getmSmsChage() {
        return mSmsChageAll;
    }

    public static void setmSmsChage(SmsChage mSmsChage) {
        mSmsChageAll = mSmsChage;
    }

    static SmsChage mSmsChageAll;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.customTagPrefix = "tree";
        LogUtils.allowI = false;
        ViewUtils.inject(this);
        initData();
    }


    private void initData() {
        mTVtitle.setText("问题详情");
        http = new DsHttpUtils(this);
        mDsShareUtils = new DsShareUtils(this);
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        mConsultId = getIntent().getStringExtra("consult_id");
        // Hidden until fillData decides from the user's role and the answer state.
        mLinearLayoutShare.setVisibility(View.GONE);
        // Asynchronous; the role check and getFans below run before the details arrive.
        getDetail();
        // Pro or expert users trigger no notification; everyone else, including a logged-out user,
        // triggers changeNomal(0).
        if (mUserInfo != null && ("1".equals(mUserInfo.is_pro) ||"1".equals(mUserInfo.is_expert))) {

        }else {
            mSmsChageAll.changeNomal(0);
        }
        getFans();
    }

    private void getDetail() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("consult_id", mConsultId);
        http.send(HttpRequest.HttpMethod.POST, "http://api.kidcare.example/expert/consult/v2/details", params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtils.e("onLoading---");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("onSuccess---" + responseInfo.result);
                // On success, the empty-state include is hidden and the message cleared. On
                // failure, the loading view is hidden and the no-data/network view shown with a
                // network hint.
                mIncludeNull.setVisibility(View.GONE);
                fillData(responseInfo);
                mTextViewWord.setText("");
            }

            @Override
            public void onStart() {
                LogUtils.e("onStart---");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("onFailure-----msg--" + msg);
                mTextViewWord.setText("请检查网络连接");
                mDSloadview.setVisibility(View.GONE);
                rl_nodataornetwork.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Parses the response along the path data → consults into a Consult. Any exception, such as a
     * null author, stops the remaining view updates and is only printed; views already set keep
     * their values.
     */
    private void fillData(ResponseInfo<String> responseInfo) {
        try {
            List<String> list=new ArrayList<String>();
            list.add("data");
            list.add("consults");
            mConsultDetail = JsonUtils.getBean(responseInfo.result, list, "", Consult.class);
            if(!StringUtils.isNullOrEmpty(mConsultDetail.expert)) {
                mExpert=JsonUtils.getBean(mConsultDetail.expert, null, null, ConsultItem.class);
                DsLogUtil.e("expert",mExpert.toString());
            }
            if(!StringUtils.isNullOrEmpty(mConsultDetail.author)) {
                mAuthor=JsonUtils.getBean(mConsultDetail.author, null, null, ConsultItem.class);
            }
            mTextViewIssueTime.setText(mConsultDetail.issue_at);
            if (!StringUtils.isNullOrEmpty(mAuthor.avatar))
                BitmapHelp.getBitmapUtils(this, 3).display(mImageViewIssuer, mAuthor.avatar);
            // The span range starts at the name's length and ends at the string's length. For
            // example, a 2-character name gives a 5-character string and the range 2–5, which
            // covers only the " 提问" suffix, passed with scale 0.8 and the grey color.
            String issuerstr=mAuthor.name+" 提问";
            SpannableString commentspan = StringUtils.getMoreStyle(null,
                    issuerstr, 0.8, mAuthor.name.length(),
                    issuerstr.length(),
                    getResources().getColor(R.color.dsa4a4a4), 0);
            mTextViewIsseName.setText(commentspan);
            mTextViewIssueTitle.setText(mConsultDetail.title);
            mTextViewIssueContent.setText(StringUtils.addStringLight(this, mConsultDetail.issue));
            DsLogUtil.e("is_answer", mConsultDetail.is_answer);
            // The reply entry shows only for pro or expert users while is_answer is not the string
            // "true".
            if (mUserInfo != null && ("1".equals(mUserInfo.is_pro)||"1".equals(mUserInfo.is_expert))) {
                if ("true".equals(mConsultDetail.is_answer)) {
                    mLinearLayoutShare.setVisibility(View.GONE);
                } else {
                    mLinearLayoutShare.setVisibility(View.VISIBLE);
                }
            }else {
                mLinearLayoutShare.setVisibility(View.GONE);
            }
            // The answer block relies on mExpert, parsed above from the consult's expert string.
            if ("true".equals(mConsultDetail.is_answer)) {
                mLinearLayoutAnswer.setVisibility(View.VISIBLE);
                mTextViewAnswerTime.setText(mConsultDetail.answer_at);
                if (!StringUtils.isNullOrEmpty(mExpert.expert_avatar))
                    BitmapHelp.getBitmapUtils(this, 3).display(mImageViewAnswer, mExpert.expert_avatar);
                String answername=mExpert.expert_name+" 回复";
                SpannableString answerspan = StringUtils.getMoreStyle(null,
                        answername, 0.8, mExpert.expert_name.length(),
                        answername.length(),
                        getResources().getColor(R.color.dsa4a4a4), 0);
                mTextViewAnswerName.setText(answerspan);
                mTextViewAnswerTag.setText(mExpert.tags);
                mTextViewAnswer.setText(StringUtils.addStringLight(this, mConsultDetail.answer));
            } else {
                mLinearLayoutAnswer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
      * Back returns the current consult and resultCode to the caller. The reply entry opens the
      * reply screen with request code 168, mComeType 168, the author's name and id, and the
      * consult id.
      */
     @OnClick({R.id.mIVBack, R.id.mLinearLayoutShare})
     private void onclick(View v) {
         Intent intent=new Intent();
         switch (v.getId()) {
             case R.id.mIVBack:
                 intent.putExtra("result",mConsultDetail);
                 setResult(resultCode,intent);
                 finish();
                 break;
             case R.id.mLinearLayoutShare:
                 intent.setClass(this, SmsReturnActivity.class);
                 intent.putExtra("mComeType", 168);
                 intent.putExtra("mChatName",mAuthor.name);
                 intent.putExtra("mChatId",mAuthor.user_id);
                 intent.putExtra("consult_id",mConsultId);
                 startActivityForResult(intent, 168);
                 break;
         }
     }

    /**
     * Stays 0 until the reply screen reports a sent answer, then 168; the caller receives it on
     * either back path.
     */
    private int resultCode=0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent=new Intent();
                intent.putExtra("result", mConsultDetail);
                setResult(resultCode, intent);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Parses data.badges and copies its five counts into the cached "download" entry, saves it,
     * then broadcasts "login_success". If no cached entry exists, the resulting exception is
     * caught, so nothing is saved or broadcast.
     */
    private void setNewSms(String json) {
         try {
             VersionDownLoad mVersion = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
             List<String> listso1=new ArrayList<String>();
             listso1.add("data");
             listso1.add("badges");
             Badges mBadges = JsonUtils.getBean(json, listso1, "", Badges.class);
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
    /**
     * Re-reads the user from storage and skips the request when not logged in. The reply carries
     * badge counts, which setNewSms stores.
     */
    private void getFans() {
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        if (mUserInfo != null) {
            http.send(HttpRequest.HttpMethod.POST, "http://api.kidcare.example/user/" + mUserInfo.user_id + "/fansnum",new RequestCallBack<String>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    LogUtils.e("onLoading---");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.e("onSuccess---fans" + responseInfo.result);
                    setNewSms(responseInfo.result);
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
    }


    @Override
    protected void onActivityResult(int requestCode, int arg1, Intent data) {
        super.onActivityResult(requestCode, arg1, data);
        // Switches on the result code, not the request code. Reloading the details makes the
        // answer visible and hides the reply entry, because is_answer is now "true" for a pro or
        // expert user.
        switch (arg1) {
            // the reply screen reports a sent answer with result code 168
            case 168:
                resultCode=168;
                mSmsChageAll.changeVoice(0);
                getDetail();
                getFans();
                break;
            default:
                break;
        }
    }
}
