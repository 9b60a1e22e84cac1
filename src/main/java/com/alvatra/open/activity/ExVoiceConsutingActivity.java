/*
 * Shows a paged list of voice consultations that the expert can play, refuse or agree to answer.
 * getConsultList posts a page request, and dealJson parses the reply into the shared list that the
 * adapter displays. currentPage, next and isRunning together gate requests, so only one runs at a
 * time and paging stops when the server reports no next page. Pull-to-refresh and result code 998
 * reset paging and reload from page one. One player instance plays a single item's audio at a
 * time, mQlBean marks the item that owns it, and onDestroy releases it.
 */
package com.alvatra.open.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenratro.expert.ExoPlayer.self.ZenratroExoMediaPlayer;
import com.zenratro.expert.ExoPlayer.self.IMediaPlayer;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DSRequestCallBack;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.view.AgreeRefuseDialog;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.killer.whale.R;
import com.alvatra.open.adapter.ExVoiceConsultAdapter;
import com.alvatra.open.bean.MsgNum;
import com.alvatra.open.bean.Result;
import com.alvatra.open.bean.VoiceConsult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音咨询的回答页面
 */

public class ExVoiceConsutingActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {


    private Context mContext;
    private View mIncludeNull;
    private RelativeLayout rl_nodataornetwork;
    private TextView mTextViewWord;
    private ZenratroImageView mDSloadview;
    private ImageView iv_nodata;
    /**
     * Set true once the first page comes back empty; after that, taps on the empty view no longer
     * trigger a reload.
     */
    private boolean isnodate;

    private SwipeRefreshLayout swipeLayout;
    private RecyclerView rv_list;
    private ExVoiceConsultAdapter mExVoiceConsultAdapter;
    private List<VoiceConsult.DataBean.QlBean> list;
    private ZenratroExoMediaPlayer mMediaPlayer;
    private DsShareUtils mDsShareUtils;
    private UserInfo mUserInfo;

    /**
     * Shared by the list request and the refuse request, so neither can start while the other is
     * outstanding.
     */
    private boolean isRunning = false;
    /**
     * Number of the last page requested; 0 means nothing has loaded. It is raised before sending
     * and lowered on failure, so it equals 1 after the first success.
     */
    private int currentPage = 0;
    /**
     * Server flag saying more pages exist; it starts true so the first load passes the guard in
     * getConsultList.
     */
    private boolean next = true;
    /**
     * Page size reported by the server and passed to openLoadMore; it is 0 until the first reply
     * arrives.
     */
    private int page_size = 0;

    /**
     * Item whose audio is loaded in the player, or null when none is; tapping it again toggles
     * pause and resume.
     */
    private VoiceConsult.DataBean.QlBean mQlBean;
    private ImageView mMIVBack;
    private TextView mMTVtitle;
    /**
     * Adapter position of the last refuse or agree tap, read later by refuseConsult and
     * agreeConsult.
     */
    private int posi;
    private static final int AGREE = 1000;
    private AgreeRefuseDialog mAgreeRefuseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_voiceconsult);
        // Order matters: initData uses the views bound here, and registListener needs the adapter
        // that initData creates.
        bindviews();
        initData();
        registListener();
    }

    private void bindviews() {
        mIncludeNull = findViewById(R.id.mIncludeNull);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        mTextViewWord = (TextView) findViewById(R.id.mTextViewWord);
        rl_nodataornetwork = (RelativeLayout) findViewById(R.id.rl_nodataornetwork);
        mDSloadview = (ZenratroImageView) findViewById(R.id.mDSloadview);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        mMIVBack = (ImageView) findViewById(R.id.mIVBack);
        mMTVtitle = (TextView) findViewById(R.id.mTVtitle);
    }

    private void initData() {
        mContext = this;
        mMTVtitle.setText("语音咨询");
        mDsShareUtils = new DsShareUtils(mContext);
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        mMediaPlayer = new ZenratroExoMediaPlayer(this);

        list = new ArrayList<>();
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        mExVoiceConsultAdapter = new ExVoiceConsultAdapter(list, this);
        // page_size is still 0 here; dealJson reopens load-more with the server's value.
        mExVoiceConsultAdapter.openLoadMore(page_size, true);//可加载更多
        rv_list.setAdapter(mExVoiceConsultAdapter);
        getConsultList();


    }

    private void registListener() {
        mMIVBack.setOnClickListener(this);
        mIncludeNull.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        mExVoiceConsultAdapter.setOnLoadMoreListener(this);
        BaseQuickAdapter.OnRecyclerViewItemChildClickListener onRecyclerViewItemChildClickListener = new BaseQuickAdapter.OnRecyclerViewItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.mRelativeLayoutAnswerDialog:
                        // Tapping the item that is already loaded only pauses or resumes, without
                        // reloading its source.
                        if (mQlBean == adapter.getItem(position)) {
                            if (mMediaPlayer.isPlaying()) {
                                mExVoiceConsultAdapter.setPosition(null);
                                stop();
                            } else {
                                mExVoiceConsultAdapter.setPosition(mQlBean);
                                mMediaPlayer.start();
                            }
                            mExVoiceConsultAdapter.notifyItemChanged(position);
                        } else {
                            mQlBean = (VoiceConsult.DataBean.QlBean) adapter.getItem(position);
                            mExVoiceConsultAdapter.setPosition(mQlBean);
                            mExVoiceConsultAdapter.notifyDataSetChanged();
                            playMusic(mQlBean.url);
                        }


                        break;
                    case R.id.tv_refuse:
                        // Refuse first asks for confirmation with a type-1 dialog; its confirm
                        // button comes back through onClick as btn_sure.
                        posi = position;
                        // The activity is passed as the listener as well, which is how the
                        // dialog's button reaches onClick.
                        mAgreeRefuseDialog = new AgreeRefuseDialog(ExVoiceConsutingActivity.this, ExVoiceConsutingActivity.this, 1);
                        mAgreeRefuseDialog.show();
                        break;
                    case R.id.tv_agree:
                        // Agree skips the dialog and goes straight to the answer screen.
                        posi = position;
                        agreeConsult();
                        break;
                }
            }
        };
        mExVoiceConsultAdapter.setOnRecyclerViewItemChildClickListener(onRecyclerViewItemChildClickListener);

        mExVoiceConsultAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mQlBean = (VoiceConsult.DataBean.QlBean) mExVoiceConsultAdapter.getItem(position);

                // Only items whose state is not 0 open the detail screen; before leaving, playback
                // is paused and the playing mark cleared.
                if(mQlBean.state != 0){
                    mQlBean = null;
                    mExVoiceConsultAdapter.setPosition(null);

                    // Read again from the adapter because mQlBean was just set to null.
                    VoiceConsult.DataBean.QlBean bean = (VoiceConsult.DataBean.QlBean) mExVoiceConsultAdapter.getItem(position);
                    stop();
                    startActivity(new Intent(ExVoiceConsutingActivity.this, ExVoiceDetailActivity.class)
                            .putExtra("bean", bean));
                    mExVoiceConsultAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Pauses rather than stops, so the same item can resume where it left off.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 播放开始
     */
    private void playMusic(String url) {
        try {
            // reset clears the previous source before the new URL is set; playback starts in
            // onPrepared, not here.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    mp.start();
                }
            });
            mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // Clearing mQlBean means the next tap on this item takes the other-item branch
                    // and reloads it from the start.
                    mQlBean = null;
                    mExVoiceConsultAdapter.setPosition(null);
                    mExVoiceConsultAdapter.notifyDataSetChanged();
                    mp.stop();
                }
            });
        } catch (Exception e) {
            Toast.makeText(mContext, "获取此条远程语音消息出错！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void getConsultList() {
        // When offline, the empty or no-network view appears only if no page has loaded yet; a
        // list already shown stays as is.
        if (!DSDeviceUtil.isNetworkAvailable(this)) {
            if (currentPage == 0) {
                isRunning = false;
                mIncludeNull.setVisibility(View.VISIBLE);
                rl_nodataornetwork.setVisibility(View.VISIBLE);
                mDSloadview.setVisibility(View.GONE);
            }
            return;
        }
        if (!DSDeviceUtil.isNetworkAvailable(this)) {
            return;
        }
        // Allows one request at a time and none after the last page.
        if (!isRunning && next) {
            isRunning = true;
            // Raised before sending: the first call moves 0 to 1 and posts page=1.
            currentPage++;
            DsLogUtil.e("page", "currentPage---" + currentPage);
            DsHttpUtils mDsHttpUtils = new DsHttpUtils(this);
            RequestParams params = new RequestParams();
            params.addBodyParameter("page", "" + currentPage);
            mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/voice/" + AppConstant.QUESTIONEXPERTINDEX, params, new DSRequestCallBack<String>(this) {
                @Override
                public void continueFunction(ResponseInfo<String> responseInfo) {
                    DsLogUtil.e("onsuccess", "responseInfo---" + responseInfo.result);
                    // Any successful response hides the overlay; dealNoData may show it again for
                    // an empty first page.
                    mIncludeNull.setVisibility(View.GONE);
                    dealJson(responseInfo.result);
                }

                @Override
                public void onStart() {
                    isRunning = true;
                    // The loading spinner appears only for the first page while the list is empty.
                    if (currentPage == 1 && list.size() == 0) {
                        mIncludeNull.setVisibility(View.VISIBLE);
                        rl_nodataornetwork.setVisibility(View.GONE);
                        mDSloadview.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Rolls the page back so a retry asks for the same page: if page 3 fails, the
                    // counter returns to 2 and the next call posts 3 again.
                    currentPage--;
                    isRunning = false;
                    if (currentPage == 0 && list.size() == 0) {
                        mIncludeNull.setVisibility(View.VISIBLE);
                        rl_nodataornetwork.setVisibility(View.VISIBLE);
                        mDSloadview.setVisibility(View.GONE);
                    }
                    // Closes load-more, since the adapter asks again at once while its loading row
                    // is shown. A refresh or a tap on the empty view tries again.
                    mExVoiceConsultAdapter.notifyDataChangedAfterLoadMore(false);
                    // A counter back at 0 means the first page failed, for example on a refresh,
                    // so the refresh spinner is stopped.
                    if (currentPage == 0) {
                        swipeLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    private void dealJson(String result) {
        try {
            VoiceConsult mVoiceConsult = JSONObject.parseObject(result, VoiceConsult.class);
            if (mVoiceConsult.res.equals("success")) {
                // Page 1 replaces the list, which covers refresh and reload after answering; later
                // pages append.
                if (currentPage == 1) {
                    swipeLayout.setRefreshing(false);
                    list.clear();
                }
                next = mVoiceConsult.data.next;

                page_size = mVoiceConsult.data.page_size;
                // With no next page, load-more is closed; otherwise it stays open with the page
                // size just received.
                if (!next) {
                    mExVoiceConsultAdapter.notifyDataChangedAfterLoadMore(false);
                    mExVoiceConsultAdapter.addFooterView(null);
                } else {
                    mExVoiceConsultAdapter.openLoadMore(page_size, true);//可加载更多
                }
                // Cleared before the rows are added, so the next load-more request is not blocked.
                isRunning = false;
                if (mVoiceConsult.data.ql != null && mVoiceConsult.data.ql.size() != 0) {
                    list.addAll(mVoiceConsult.data.ql);
                    mExVoiceConsultAdapter.notifyDataSetChanged();
                }
                dealNoData();
            } else {
                isRunning = false;
                swipeLayout.setRefreshing(false);
                mExVoiceConsultAdapter.notifyDataChangedAfterLoadMore(false);
                Toast.makeText(this, mVoiceConsult.msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            isRunning = false;
            swipeLayout.setRefreshing(false);
            mExVoiceConsultAdapter.notifyDataChangedAfterLoadMore(false);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIncludeNull:
                // Retrying is allowed only when the empty view was not caused by an empty first
                // page.
                if (!isnodate) {
                    getConsultList();
                }
                break;
            case R.id.mIVBack:
                finish();
                break;


            // Confirm button of the dialog: type 1 refuses, type 2 agrees.
            case R.id.btn_sure:
                if (mAgreeRefuseDialog != null) {
                    if (mAgreeRefuseDialog.getType() == 1) {
                        refuseConsult();
                    } else if (mAgreeRefuseDialog.getType() == 2) {
                        agreeConsult();
                    }
                }

                break;
        }
    }

    private void refuseConsult() {
        if (!isRunning) {
            isRunning = true;
            DsHttpUtils mDsHttpUtils = new DsHttpUtils(this);
            // The URL ends with the question id of the item at posi, the position saved when
            // refuse was tapped.
            mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/voice/" + AppConstant.QUESTIONREFUSE + list.get(posi).qid, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    DsLogUtil.e("onsuccess", "responseInfo---" + responseInfo.result);
                    isRunning = false;
                    try {
                        Result mResult = JSONObject.parseObject(responseInfo.result, Result.class);
                        // On success the message count is refreshed, the dialog closed, and the
                        // row removed locally without reloading the list.
                        if (mResult.res.equals("success")) {
                            //更新消息图标数字
                            MsgNum.updateNum(mContext);
                            if (mAgreeRefuseDialog != null) {
                                if (mAgreeRefuseDialog.isShowing()) {
                                    mAgreeRefuseDialog.dismiss();
                                }
                            }
                            list.remove(posi);
                            mExVoiceConsultAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, mResult.msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    isRunning = true;

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    isRunning = false;
                }
            });
        }
    }

    private void agreeConsult() {
        // The dialog is showing only when agree came through its confirm button; a direct agree
        // tap has none open.
        if (mAgreeRefuseDialog != null) {
            if (mAgreeRefuseDialog.isShowing()) {
                mAgreeRefuseDialog.dismiss();
            }
        }
        // Audio is paused before handing the item to the answer screen, with type 1 and request
        // code AGREE.
        stop();
        startActivityForResult(new Intent(mContext, ExpertAnswerActivity.class)
                .putExtra("mQlBean", list.get(posi))
                .putExtra("type", 1), AGREE);
    }

    @Override
    public void onLoadMoreRequested() {
        if (next) {
            dealList();
        } else {
            // Adapter changes are posted to the view's queue, so they run after the load-more
            // callback returns rather than inside it.
            rv_list.post(new Runnable() {
                @Override
                public void run() {
                    mExVoiceConsultAdapter.notifyDataChangedAfterLoadMore(false);
                    mExVoiceConsultAdapter.addFooterView(null);
                }
            });
        }
    }

    private void dealList() {
        rv_list.post(new Runnable() {
            @Override
            public void run() {
                // Keeps load-more open before fetching; if getConsultList's guard blocks the call,
                // nothing more is requested.
                mExVoiceConsultAdapter.notifyDataChangedAfterLoadMore(true);
                getConsultList();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pauses audio; if a request is already running, the refresh is dropped and its spinner
        // hidden.
        stop();
        if (!isRunning) {
            // Resetting to page 0 with next true lets the guard pass, and dealJson then clears the
            // list when page 1 arrives.
            currentPage = 0;
            next = true;
            mExVoiceConsultAdapter.openLoadMore(page_size, true);
            getConsultList();
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 998 reloads from page one like onRefresh, but only when idle; the message
        // count is refreshed either way.
        switch (resultCode) {
            case 998:
                if (!isRunning) {
                    currentPage = 0;
                    next = true;
                    mExVoiceConsultAdapter.openLoadMore(page_size, true);
                    getConsultList();
                }
                //更新消息图标数字
                MsgNum.updateNum(mContext);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pause and release playback so audio does not outlive the screen.
        stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void dealNoData() {
        // A first page with no items shows the no-data image and text and sets isnodate, which
        // stops empty-view taps from retrying.
        if (currentPage == 1 && list.size() == 0) {
            isnodate = true;
            mIncludeNull.setVisibility(View.VISIBLE);
            rl_nodataornetwork.setVisibility(View.VISIBLE);
            mDSloadview.setVisibility(View.GONE);
            iv_nodata.setVisibility(View.VISIBLE);
            iv_nodata.setImageResource(R.drawable.nodate_new);
            mTextViewWord.setText("没有相关数据");
        }
    }
}
