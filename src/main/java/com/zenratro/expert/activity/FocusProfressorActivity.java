/*
 * Shows a paged list of followed experts, fetched with a POST to the focusexperts endpoint. An
 * intent type of "800" selects expert_type "2" and a different title; any other value selects "1".
 * Loading follows the same sequence: initData, then getFocusActionList, then fillData, with
 * onFooterLoad for later pages. Paging stops once any page returns fewer than 10 items. The
 * activity also registers itself with ProfessorActivity as an SmsChage. changeVoice takes a row
 * out into professorAction and changeNomal puts it back at the top, so changeVoice has to run
 * first.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.ProfressorActionAdapter;
import com.zenratro.expert.data.FocusProfessor;
import com.zenratro.expert.data.ProfessorAction;
import com.zenratro.expert.data.SmsDetailEntity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的专家和达人界面
 */
@ContentView(R.layout.smsconsult)
public class FocusProfressorActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener, SmsChage {
    @ViewInject(R.id.mDSloadview)
    private View mDSloadview;
    @ViewInject(R.id.iv_nodata)
    private ImageView iv_nodata;

    private int PAGESIZE = 10;
    private int PAGE = 1;
    private Handler mHandler = new Handler();

    private Context mContext;
    private UserInfo mUserInfo;
    private DsShareUtils mDsShareUtils;
    private DsHttpUtils http;
    @ViewInject(R.id.mIVBack)
    private ImageView mIVBack;
    @ViewInject(R.id.mTVtitle)
    private TextView mTVtitle;
    @ViewInject(R.id.mListViewSMS)
    private ListView mListViewSMS;
    private ProfressorActionAdapter mActionAdapter;
    private ArrayList<ProfessorAction> mActionList;
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mPullRefreshView;
    @ViewInject(R.id.mIncludeNull)
    private RelativeLayout mIncludeNull;
    @ViewInject(R.id.mTextViewWord)
    private TextView mTextViewWord;
    @ViewInject(R.id.rl_nodataornetwork)
    private RelativeLayout rl_nodataornetwork;
    /**
     * Sent as expert_type, and also used to choose the empty-state text in fillData.
     */
    private String mUserType = "1";
    /**
     * fillData sets this to false once a page returns fewer than 10 items. Nothing in this class
     * sets it back to true, so load-more ends for the rest of this screen.
     */
    private boolean mHasMore=true;//默认还有

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.customTagPrefix = "detail";
        LogUtils.allowI = false;
        ViewUtils.inject(this);
        initData();

    }

    private void initData() {
        mContext = this;
        http = new DsHttpUtils(FocusProfressorActivity.this);
        mDsShareUtils = new DsShareUtils(FocusProfressorActivity.this);

        //初始化数据
        mActionList = new ArrayList<ProfessorAction>();
        mActionAdapter = new ProfressorActionAdapter(mContext, mActionList);
        // A null extra, or any value other than "800", ends up as "1".
        mUserType = getIntent().getStringExtra("type");
        if (mUserType != null && mUserType.equals("800")) {
            mUserType = "2";
            mTVtitle.setText("关注的达人");
        } else {
            mTVtitle.setText("关注的专家");
            mUserType = "1";
        }
        mActionAdapter.setmType(1);
        mListViewSMS.setAdapter(mActionAdapter);

        // Passes this activity to ProfessorActivity's static setter as its SmsChage, which the
        // methods at the end of this class implement.
        ProfessorActivity.setmSmsChage(this);
        mPullRefreshView.setOnFooterLoadListener(this);
        mPullRefreshView.setPullRefreshEnable(false);
        mPullRefreshView.setLoadMoreEnable(true);


        getFocusActionList();
    }

    /**
     * 获取关注的专家或者达人
     */
    private void getFocusActionList() {
        // 1.参数
        RequestParams params = new RequestParams();
        // 2.加头
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        if (mUserInfo != null) {
            params.addHeader("sesstoken", mUserInfo.sesstoken);
        }
        params.addBodyParameter("page", "" + PAGE);
        params.addBodyParameter("pagesize", "" + PAGESIZE);
        // Either "1" or "2", as fixed in initData.
        params.addBodyParameter("expert_type", mUserType);

        // 4.请求方式
        http.send(HttpRequest.HttpMethod.POST,
                "http://api.example/user/focusexperts", params, new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        LogUtils.e("onLoading---");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("onSuccess---" + responseInfo.result);
                        mIncludeNull.setVisibility(View.GONE);
                        fillData(responseInfo.result);

                    }

                    @Override
                    public void onStart() {
                        LogUtils.e("onStart---");
                        mTextViewWord.setText("");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("onFailure-----msg--" + msg);
                        mTextViewWord.setText("请检查网络连接");
                        mDSloadview.setVisibility(View.GONE);
                        rl_nodataornetwork.setVisibility(View.VISIBLE);
                        // Takes back the increment made in onFooterLoad, so a retry asks for the
                        // same page again.
                        if (PAGE > 1) {
                            PAGE--;
                        }
                        mPullRefreshView.onFooterLoadFinish();
                    }
                });

    }

    /**
     * 填充数据
     */
    protected void fillData(String result) {
        List<String> list = new ArrayList<String>();
        list.add("data");
        try {
            if (PAGE == 1) {
                mActionList.clear();
                mActionAdapter.notifyDataSetChanged();
            }
            ArrayList<ProfessorAction> mActionListCur = JsonUtils.getBeanList(result, list, "experts_moments", ProfessorAction.class);
            // The literal 10 matches PAGESIZE. For example, a page of 7 items sets mHasMore to
            // false, and the next footer load only shows the toast.
            if (mActionListCur.size()<10){
                mHasMore=false;
            }
            // Appended after the page 1 clear above, so later pages add to the rows already shown.
            mActionList.addAll(mActionListCur);

            if (PAGE == 1 && mActionList.size() == 0) {
                mDSloadview.setVisibility(View.GONE);
                rl_nodataornetwork.setVisibility(View.VISIBLE);
                mIncludeNull.setVisibility(View.VISIBLE);
                // The empty-state wording depends on expert_type: "2" gets one message, and
                // everything else gets the expert message.
                if (mUserType != null && mUserType.equals("2")) {
                    mTextViewWord.setText("达人支招，分享成功教育经验");
                } else {
                    mTextViewWord.setText("专家等候，助力孩子健康成长");
                }
                iv_nodata.setBackgroundResource(R.drawable.nodate_new);
            } else if (mActionListCur != null
                    && mActionListCur.size() == 0) {
                // Reached when page 2 or later returns no items.
                Toast.makeText(FocusProfressorActivity.this, "已经加载完毕", 0).show();
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
        // Runs even if parsing threw, so the adapter and footer always finish.
        mActionAdapter.notifyDataSetChanged();
        handler.sendEmptyMessage(0);
        mPullRefreshView.onFooterLoadFinish();

    }

    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }

            return false;
        }
    });

    @OnClick({R.id.mIVBack}) //增加新的点击事件就在这里添加就完了。
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIVBack:
                finish();
                break;
            default:
                break;
        }
    }

    @OnItemClick(R.id.mListViewSMS)
    public void itemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Parses the row's expert field into a FocusProfessor. Its user_id and name go to
            // ProfessorActivity as extras.
            FocusProfessor mPost = JsonUtils.getBean(mActionList.get(position).expert, null, null, FocusProfessor.class);
            Intent i = new Intent();
            i.putExtra("userid", mPost.user_id);
            i.putExtra("username", mPost.name);
            // The extra keys are spelled exactly as written, including postion; a receiver must
            // use the same spelling.
            i.putExtra("postion", position);
            i.putExtra("comeType", 168);
            i.setClass(FocusProfressorActivity.this, ProfessorActivity.class);
            // Launched with startActivity, not for a result, so this launch never reaches
            // onActivityResult.
            startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Once a short page has been seen, no further request is sent.
        if (mHasMore) {
            PAGE++;
            getFocusActionList();

        } else {
            Toast.makeText(FocusProfressorActivity.this, "已经加载完毕", 0).show();
            mPullRefreshView.onFooterLoadFinish();

        }
    }

    /**
     * Holds the row removed by changeVoice until changeNomal inserts it again. If changeNomal runs
     * first, this is null and null is inserted.
     */
    private ProfessorAction professorAction;

    @Override
    public void add(SmsDetailEntity sms, int mComePostion) {

    }

    @Override
    public void clear(int mComePostion) {

    }

    @Override
    public void changeVoice(int mComePostion) {
        // Saves the row before removing it. A position outside the list throws
        // IndexOutOfBoundsException.
        professorAction = mActionList.get(mComePostion);
        mActionList.remove(mComePostion);
        mActionAdapter.notifyDataSetChanged();

    }

    @Override
    public void changeNomal(int mComePostion) {
        // Reinserts the row at index 0, not at its old position. A row taken from position 3, for
        // example, comes back at the top.
        mActionList.add(0, professorAction);
        mActionAdapter.notifyDataSetChanged();

    }
}
