/*
 * Shows a paged list of past voice, video and meeting items fetched by POST one page per request,
 * and opens a detail screen when an item is tapped. onCreate binds views, builds the adapter over
 * the shared list and asks for page 1; later pages come from the adapter's load-more callback
 * through dealList into getIncomeList. currentPage, isRunning and next together gate each request:
 * the page number is raised before sending and lowered again in dealFailure, so a retry asks for
 * the same page. A placeholder view shows the loading spinner, the network-error state or the
 * empty state, and tapping it retries unless the first page came back empty.
 */
package com.alvatra.open.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenratro.expert.activity.ClientActivity;
import com.zenratro.expert.activity.VideoDetailActivity;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DSRequestCallBack;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.killer.whale.R;
import com.alvatra.open.adapter.AllVoiceAdapter;
import com.alvatra.open.bean.VoiceDate;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class MyAllVoiceActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    private View mIncludeNull;
    private TextView mMTVtitle;
    private ImageView mMIVBack;
    private RecyclerView mRv_income;
    private AllVoiceAdapter mExInComeAdapter;
    /**
     * Number of the last page requested; 0 before any request, raised before sending and lowered
     * again on failure.
     */
    private int currentPage;
    /**
     * True while a request is in flight, so a load-more or a retry tap cannot send an overlapping
     * request.
     */
    private boolean isRunning = false;
    /**
     * Whether the server reported more pages; starts true so the first request is allowed, and
     * once false getIncomeList sends nothing more.
     */
    private boolean next = true;
    /**
     * Page size from the last successful response, handed to the adapter's openLoadMore; 0 until
     * the first reply arrives.
     */
    private int page_size = 0;
    private List<VoiceDate.DataBean.LVoiceVideoMeetingBean> list;
    private Context mContext;
    private ZenratroImageView mDSloadview;
    private ImageView iv_nodata;
    private TextView mTextViewWord;
    private RelativeLayout rl_nodataornetwork;
    /**
     * Set when the first page came back empty, after which tapping the placeholder no longer
     * requests.
     */
    private boolean isnodate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_myallvoice);
        bindViews();
        initData();
        registerListener();
    }

    private void initData() {
        mContext = this;
        list = new ArrayList<>();
        mMTVtitle.setText("往期课程");
        mRv_income.setLayoutManager(new LinearLayoutManager(this));
        mExInComeAdapter = new AllVoiceAdapter(list, this);
        mExInComeAdapter.openLoadMore(page_size, true);
        mRv_income.setAdapter(mExInComeAdapter);
        // First request; with currentPage at 0 it fetches page 1.
        getIncomeList();
    }

    /**
     * 注册监听
     */
    private void registerListener() {
        mMIVBack.setOnClickListener(this);
        mIncludeNull.setOnClickListener(this);
        mExInComeAdapter.setOnLoadMoreListener(this);
        mExInComeAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                VoiceDate.DataBean.LVoiceVideoMeetingBean mVoiceIndex = list.get(position);
                // The item's ctp picks the target: "voice" opens ClientActivity for a result,
                // "video" opens VideoDetailActivity with a Slide whose jumpto carries the id,
                // "meeting" opens ClientActivity with mVoiceType 1; any other value does nothing.
                if (list.get(position).ctp.equals("voice")) {
                    MyAllVoiceActivity.this.startActivityForResult(new Intent(MyAllVoiceActivity.this, ClientActivity.class).
                                    putExtra("mClassId", "" + mVoiceIndex.cid),
                            0);
                } else if (mVoiceIndex.ctp.equals("video")) {
                    Slide slide = new Slide();
                    slide.jumpto = mVoiceIndex.cid + "";
                    startActivity(new Intent(MyAllVoiceActivity.this, VideoDetailActivity.class).putExtra
                            ("vedio", slide));
                } else if (list.get(position).ctp.equals("meeting")) {
                    startActivity(new Intent(MyAllVoiceActivity.this, ClientActivity.class)
                            .putExtra("mClassId", "" + mVoiceIndex.cid)
                            .putExtra("mVoiceType", 1));
                }
            }
        });
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        mRv_income = (RecyclerView) findViewById(R.id.rv_income);
        mMIVBack = (ImageView) findViewById(R.id.mIVBack);
        mMTVtitle = (TextView) findViewById(R.id.mTVtitle);
        mIncludeNull = findViewById(R.id.mIncludeNull);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        mTextViewWord = (TextView) findViewById(R.id.mTextViewWord);
        rl_nodataornetwork = (RelativeLayout) findViewById(R.id.rl_nodataornetwork);
        mDSloadview = (ZenratroImageView) findViewById(R.id.mDSloadview);
    }

    /**
     * 请求往期语音列表
     */
    private void getIncomeList() {
        // Without network only the very first load shows the error placeholder; past page 0 with
        // no network neither branch runs and the call does nothing.
        if (!DSDeviceUtil.isNetworkAvailable(this) && currentPage == 0) {
            isRunning = false;
            mIncludeNull.setVisibility(View.VISIBLE);
            rl_nodataornetwork.setVisibility(View.VISIBLE);
            mDSloadview.setVisibility(View.GONE);
        } else if (DSDeviceUtil.isNetworkAvailable(this) && !isRunning && next == true) {
            isRunning = true;
            // Raised before sending so the request carries the next page number, e.g. 0 becomes 1
            // on the first call; dealFailure undoes it.
            currentPage++;
            DsHttpUtils mDsHttpUtils = new DsHttpUtils(this);
            RequestParams params = new RequestParams();
            params.addBodyParameter("page", "" + currentPage);
            mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/voice/expert/v6/all", params, new DSRequestCallBack<String>(this) {
                @Override
                public void continueFunction(ResponseInfo<String> responseInfo) {
                    DsLogUtil.e("onsuccess", "responseInfo---" + responseInfo.result);
                    mIncludeNull.setVisibility(View.GONE);
                    dealjson(responseInfo.result);
                }

                @Override
                public void onStart() {
                    isRunning = true;
                    // Only the very first load, with nothing yet shown, swaps the placeholder to
                    // the loading spinner; later pages rely on the adapter's load-more state.
                    if (currentPage == 1 && list.size() == 0) {
                        mIncludeNull.setVisibility(View.VISIBLE);
                        rl_nodataornetwork.setVisibility(View.GONE);
                        mDSloadview.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    dealFailure();
                }
            });
        }
    }

    /**
     * 处理Json数据
     *
     * @param result
     */
    private void dealjson(String result) {
        try {
            VoiceDate mIncome = JSONObject.parseObject(result, VoiceDate.class);
            // A response whose res is not "success" is handled like a failed request and its msg
            // shown; a missing res or data throws into the catch, which also calls dealFailure.
            if (mIncome.res.equals("success")) {
                next = mIncome.data.next;
                page_size = mIncome.data.page_size;
                if (mIncome.data.l_voice_video_meeting != null && mIncome.data.l_voice_video_meeting.size() != 0) {
                    list.addAll(mIncome.data.l_voice_video_meeting);
                }
                // With no next page, load-more is closed; otherwise it is reopened with the
                // server's page size so the next scroll to the end fires onLoadMoreRequested
                // again.
                if (!next) {
                    mExInComeAdapter.notifyDataChangedAfterLoadMore(false);
                    mExInComeAdapter.addFooterView(null);
                } else {
                    mExInComeAdapter.openLoadMore(page_size, true);
                }
                // Cleared only after the list and adapter are updated, so a load-more arriving
                // meanwhile is skipped by getIncomeList.
                isRunning = false;
                dealNoData();
            } else {
                dealFailure();
                Toast.makeText(mContext, mIncome.msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dealFailure();
        }
    }

    /**
     * Undoes the page bump so the same page is asked for next time, e.g. a failed page 3 leaves
     * currentPage at 2. When that brings it back to 0 with nothing loaded, the error placeholder
     * replaces the spinner so the user can tap to retry. Load-more is ended without new data in
     * every case.
     */
    private void dealFailure() {
        isRunning = false;
        currentPage--;
        if (currentPage == 0 && list.size() == 0) {
            mIncludeNull.setVisibility(View.VISIBLE);
            rl_nodataornetwork.setVisibility(View.VISIBLE);
            mDSloadview.setVisibility(View.GONE);
        }
        mExInComeAdapter.notifyDataChangedAfterLoadMore(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIncludeNull:
                // Retry from the placeholder, skipped once dealNoData has marked the first page as
                // empty.
                if (!isnodate) {
                    getIncomeList();
                }
                break;
            case R.id.mIVBack:
                finish();
                break;
        }
    }

    /**
     * Called by the adapter when the list is scrolled to its end. With more pages it fetches the
     * next one; otherwise it closes load-more, posted to the RecyclerView so the adapter is not
     * changed from inside the callback that asked for more.
     */
    @Override
    public void onLoadMoreRequested() {
        DsLogUtil.e("next", "------next------");
        if (next) {
            dealList();
        } else {
            mRv_income.post(new Runnable() {
                @Override
                public void run() {
                    mExInComeAdapter.notifyDataChangedAfterLoadMore(false);
                    mExInComeAdapter.addFooterView(null);
                }
            });
        }
    }

    /**
     * Posted to the RecyclerView's queue: it first tells the adapter the load-more step is done
     * with more to come, then requests the next page, which getIncomeList still skips if a request
     * is running or next is false.
     */
    private void dealList() {
        mRv_income.post(new Runnable() {
            @Override
            public void run() {
                mExInComeAdapter.notifyDataChangedAfterLoadMore(true);
                getIncomeList();
            }
        });
    }

    /**
     * Runs after each successful reply but acts only when page 1 brought no items: it shows the
     * placeholder with the no-data image and text instead of the spinner, and sets isnodate so
     * tapping it does not request again.
     */
    private void dealNoData() {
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
