/*
 * Shows one expert answer handed over in the launching Intent and lets a logged-in user like or
 * unlike it. initData reads the answer, the expert entity and a list position from the extras,
 * draws the like icon from the answer's is_like flag and fills the text views. A tap on the like
 * view sends toZan or deleZan, or first sends the user to login with request code 888 and repeats
 * the toggle when login returns. After a request succeeds, the handler flips is_like, redraws the
 * icon and reports the position to the static ZanChange listener.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.data.ProfresorEntity;
import com.zenratro.expert.data.ProfressorAanswer;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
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

/**
 * 问题详情
 **/
@ContentView(R.layout.profressor_answer)
public class ProfressorAnswerActivity extends BaseActivity {
    @ViewInject(R.id.mIVBack)
    private ImageView mIVBack;
    @ViewInject(R.id.mTVtitle)
    private TextView mTVtitle;
    @ViewInject(R.id.mTextViewQuestionTitle)
    private TextView mTextViewQuestionTitle;
    @ViewInject(R.id.mTextViewQuestion)
    private TextView mTextViewQuestion;
    @ViewInject(R.id.mTextViewAnswer)
    private TextView mTextViewAnswer;
    @ViewInject(R.id.mTextViewAnswerZan)
    private TextView mTextViewAnswerZan;
    @ViewInject(R.id.mImageViewContentImg)
    private ImageView mImageViewContentImg;
    @ViewInject(R.id.mTextViewName)
    private TextView mTextViewName;
    @ViewInject(R.id.mTextViewTag)
    private TextView mTextViewTag;
    private DsHttpUtils http;
    /**
     * Login info from shared storage; null means not logged in, and it is re-read when the login
     * screen returns.
     */
    private UserInfo mUserInfo;
    private DsShareUtils mDsShareUtils;
    /**
     * Answer from the "answer" extra; its is_like field alone decides the direction of the next
     * toggle and is kept as "1" or "0".
     */
    private ProfressorAanswer mAanswer;
    /**
     * Drawable currently shown above the like text; replaced each time the like state changes.
     */
    Drawable mIsLike;
    private ProfresorEntity mPro;
    /**
     * List index from the "position" extra, defaulting to 0; passed to ZanChange so the caller
     * knows which row changed.
     */
    private int mPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are static on LogUtils, so the tag prefix and the disabled info logging
        // apply to every LogUtils caller.
        LogUtils.customTagPrefix = "tree";
        LogUtils.allowI = false;
        // Must run before initData, because the @ViewInject fields stay null until injection fills
        // them.
        ViewUtils.inject(this);
        initData();
    }


    private void initData() {
        mTVtitle.setText("问题详情");
        http=new DsHttpUtils(this);
        mDsShareUtils=new DsShareUtils(this);
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        mAanswer= (ProfressorAanswer) getIntent().getSerializableExtra("answer");
        // Any other value, including null, becomes "0", so every later check only needs to compare
        // against "1".
        if("1".equals(mAanswer.is_like)){
            mAanswer.is_like="1";
            mIsLike = getResources().getDrawable(R.drawable.dianzanxuanzhong);
            // setCompoundDrawables draws a drawable using its own bounds, so bounds are set to the
            // intrinsic minimum size or the icon would not appear.
            mIsLike.setBounds(0, 0, mIsLike.getMinimumWidth(), mIsLike.getMinimumHeight());
            mTextViewAnswerZan.setCompoundDrawables(null, mIsLike, null, null);
            mTextViewAnswerZan.setTextColor(getResources().getColor(
                    R.color.main));
        } else{
            mAanswer.is_like="0";
            mIsLike = getResources().getDrawable(R.drawable.dianzan);
            mIsLike.setBounds(0, 0, mIsLike.getMinimumWidth(), mIsLike.getMinimumHeight());
            mTextViewAnswerZan.setCompoundDrawables(null, mIsLike, null, null);
            mTextViewAnswerZan.setTextColor(getResources().getColor(
                    R.color.dsa4a4a4));
        }
         mPosition = getIntent().getIntExtra("position", 0);
        mPro= (ProfresorEntity) getIntent().getSerializableExtra("mProfessor");
        mTextViewQuestionTitle.setText(mAanswer.title);
        mTextViewQuestion.setText(StringUtils.addStringLight(this, mAanswer.issue));
        mTextViewAnswer.setText(StringUtils.addStringLight(this, mAanswer.answer));
        // Skips the avatar load when the URL is null or empty, leaving the image view as laid out.
        if (!StringUtils.isNullOrEmpty(mPro.avatar))
            BitmapHelp.getBitmapUtils(this, 3).display(mImageViewContentImg, mPro.avatar);
        mTextViewName.setText(mPro.name);
        mTextViewTag.setText(mPro.tags);

    }

    /**
     * The type becomes the request code, so onActivityResult can tell which action to resume; only
     * 888 is used here.
     */
    public  void toLogin(int type) {
        Intent mIntent = new Intent(this, LoginActivity.class);
        startActivityForResult(mIntent, type);
    }

    @OnClick({R.id.mIVBack, R.id.mTextViewAnswerZan})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.mIVBack:
                finish();
                break;
            case R.id.mTextViewAnswerZan:
                // With no user, no request is sent; the toggle resumes in onActivityResult after
                // login.
                if (mUserInfo==null){
                    toLogin(888);
                    return;
                }
                if ("1".equals(mAanswer.is_like)) {
                    deleZan();
                } else {
                    toZan();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int arg1, Intent data) {
        super.onActivityResult(requestCode, arg1, data);
        // Switches on the request code and ignores the result code. The user is re-read from
        // storage, so a cancelled login leaves it null and nothing is sent.
        switch (requestCode) {
            // returning from login: retry the pending like toggle
            case 888:
                mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
                if (mUserInfo != null) {
                    if ("1".equals(mAanswer.is_like)) {
                        deleZan();
                    } else {
                        toZan();
                    }
                }
                break;
        }
    }

    /**
     * POSTs to the like endpoint for this consult_id, with the session token as a header and no
     * body. The UI changes only after the server reports success; a failure is only logged and the
     * state stays as it was.
     */
    private void toZan() {
        RequestParams params = new RequestParams();
        params.addHeader("sesstoken", mUserInfo.sesstoken);
        http.send(HttpRequest.HttpMethod.POST, "http://api.kidcare.example/expert/consult/like/" + mAanswer.consult_id, params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtils.e("onLoading---");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("onSuccess---focus" + responseInfo.result);
                LogUtils.e("onSuccess---" + responseInfo.result);
                try {
                    // Parses the whole response as a Result, with no path. A parse error or a null
                    // res throws inside the try and is caught, leaving the like state unchanged.
                    Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
                    if (result.res.equals("success")) {
                        mAanswer.is_like="1";
                        Resources res = getResources();
                        mIsLike = res.getDrawable(R.drawable.dianzanxuanzhong);
                        mIsLike.setBounds(0, 0, mIsLike.getMinimumWidth(), mIsLike.getMinimumHeight());
                        mTextViewAnswerZan.setCompoundDrawables(null, mIsLike, null, null);
                        mTextViewAnswerZan.setTextColor(getResources().getColor(R.color.main));
                        // Tells whichever listener was last registered that the row at mPosition
                        // is now liked.
                        mChange.add(mPosition);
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
     * Mirror of toZan against the unlike endpoint. On success it restores the grey icon and color
     * and sets is_like to "0", so the next tap calls toZan.
     */
    private void deleZan() {
        RequestParams params = new RequestParams();
        params.addHeader("sesstoken", mUserInfo.sesstoken);
        http.send(HttpRequest.HttpMethod.POST, "http://api.kidcare.example/expert/consult/unlike/" + mAanswer.consult_id, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

                LogUtils.e("onLoading---");
            }

            @Override
            public void onSuccess(
                    ResponseInfo<String> responseInfo) {
                try {
                    LogUtils.e("onSuccess---del" + responseInfo.result);
                    Result result = JsonUtils.getBean(
                            responseInfo.result, null, "", Result.class);
                    if (result.res.equals("success")) {
                        Resources res = getResources();
                        mIsLike = res.getDrawable(R.drawable.dianzan);
                        mIsLike.setBounds(0, 0, mIsLike.getMinimumWidth(), mIsLike.getMinimumHeight());
                        mTextViewAnswerZan.setCompoundDrawables(null, mIsLike, null, null);
                        mAanswer.is_like = "0";
                        mTextViewAnswerZan.setTextColor(getResources().getColor(
                                R.color.dsa4a4a4));
                        // Reports the unlike for the same row position that toZan reports on a
                        // like.
                        mChange.delete(mPosition);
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
     * Callback for like changes: add follows a successful like and delete a successful unlike,
     * each with the row position.
     */
    public interface ZanChange {
        public  void add(int i);
        public  void delete(int i);
    }
    /**
     * Static, so one listener is shared by every instance and stays set after this activity
     * finishes.
     */
    static ZanChange mChange;
    public static void setIterCome(ZanChange zanChange) {
        mChange = zanChange;
    }
}
