/*
 * Shows an expert's income records as a paged list, together with the total revenue and the amount
 * withdrawn, fetched by POST one page at a time. Paging is driven by currentPage, isRunning and
 * next: getIncomeList raises the page before sending, dealjson appends the page and updates the
 * totals, and resetAfterError lowers the page so the same one is retried. The adapter's load-more
 * callback posts through dealList to fetch further pages, and a placeholder view serves as loading
 * spinner, network-error screen and retry button.
 */
package com.alvatra.open.activity;

import android.content.Context;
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
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DSRequestCallBack;
import com.zenratro.expert.utils.DoubleUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.killer.whale.R;
import com.alvatra.open.adapter.ExInComeAdapter;
import com.alvatra.open.bean.Income;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家收益列表
 */

public class MyIncomeActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    private View mIncludeNull;
    private ImageView iv_back;
    private TextView mTv_price;
    private TextView tv_withdraw;
    private RecyclerView mRv_income;
    private ExInComeAdapter mExInComeAdapter;
    /**
     * Last page number requested; 0 before any request.
     */
    private int currentPage;
    /**
     * Guards against overlapping requests from load-more and the retry tap.
     */
    private boolean isRunning = false;
    /**
     * Server's flag for further pages; starts true so page 1 can be fetched.
     */
    private boolean next = true;
    /**
     * Page size from the server, passed to the adapter's openLoadMore; 0 until the first reply.
     */
    private int page_size = 0;
    private List<Income.DataBean.RevenuesListBean> list;
    private Context mContext;
    private ZenratroImageView mDSloadview;
    private ImageView iv_nodata;
    private TextView mTextViewWord;
    private RelativeLayout rl_nodataornetwork;
    /**
     * Set once page 1 comes back empty; afterwards tapping the placeholder no longer requests.
     */
    private boolean isnodate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_myincome);
        bindViews();
        initData();
        registerListener();
    }

    private void initData() {
        mContext = this;
        list = new ArrayList<>();
        mRv_income.setLayoutManager(new LinearLayoutManager(this));
        mExInComeAdapter = new ExInComeAdapter(list, this);
        mExInComeAdapter.openLoadMore(page_size, true);
        mRv_income.setAdapter(mExInComeAdapter);
        getIncomeList();
    }

    /**
     * 注册监听
     */
    private void registerListener() {
        mIncludeNull.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        mExInComeAdapter.setOnLoadMoreListener(this);
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        mTv_price = (TextView) findViewById(R.id.tv_price);
        tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
        mRv_income = (RecyclerView) findViewById(R.id.rv_income);
        mIncludeNull = findViewById(R.id.mIncludeNull);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        mTextViewWord = (TextView) findViewById(R.id.mTextViewWord);
        rl_nodataornetwork = (RelativeLayout) findViewById(R.id.rl_nodataornetwork);
        mDSloadview = (ZenratroImageView) findViewById(R.id.mDSloadview);
    }

    /**
     * 请求收益列表
     */
    private void getIncomeList() {
        // With no network only the first load shows the error placeholder; on later pages nothing
        // is sent and nothing is shown.
        if (!DSDeviceUtil.isNetworkAvailable(this) && currentPage == 0) {
            isRunning = false;
            mIncludeNull.setVisibility(View.VISIBLE);
            rl_nodataornetwork.setVisibility(View.VISIBLE);
            mDSloadview.setVisibility(View.GONE);
        } else if (DSDeviceUtil.isNetworkAvailable(this) && !isRunning && next == true) {
            isRunning = true;
            // Raised before sending, e.g. from 0 to 1 for the first page; resetAfterError lowers
            // it again if the request fails.
            currentPage++;
            DsHttpUtils mDsHttpUtils = new DsHttpUtils(this);
            RequestParams params = new RequestParams();
            params.addBodyParameter("page", "" + currentPage);
            mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/wxpay/revenues2", params, new DSRequestCallBack<String>(this) {
                @Override
                public void continueFunction(ResponseInfo<String> responseInfo) {
                    DsLogUtil.e("onsuccess", "responseInfo---" + responseInfo.result);
                    mIncludeNull.setVisibility(View.GONE);
                    dealjson(responseInfo.result);
                }

                @Override
                public void onStart() {
                    isRunning = true;
                    // The spinner is shown only for the first page while the list is empty; later
                    // pages rely on the adapter's load-more state.
                    if (currentPage == 1 && list.size() == 0) {
                        mIncludeNull.setVisibility(View.VISIBLE);
                        rl_nodataornetwork.setVisibility(View.GONE);
                        mDSloadview.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    resetAfterError();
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
            Income mIncome = JSONObject.parseObject(result, Income.class);
            // A non-"success" res shows the server's msg and is handled like a network failure; a
            // parse error or a missing field throws into the catch with the same result.
            if (mIncome.res.equals("success")) {
                next = mIncome.data.next;
                page_size = mIncome.data.page_size;
                // The total and withdrawn amounts are updated only from pages that contain
                // records, so an empty page leaves the totals last shown as they are.
                if (mIncome.data.revenues_list != null && mIncome.data.revenues_list.size() != 0) {
                    list.addAll(mIncome.data.revenues_list);
                    mTv_price.setText(DoubleUtils.dealprice(mIncome.data.total_revenues));
                    tv_withdraw.setText("已提现：" + DoubleUtils.dealprice(mIncome.data.withdraw));
                }
                // No further pages closes load-more; otherwise it is reopened with the server's
                // page size so reaching the end triggers onLoadMoreRequested again.
                if (!next) {
                    mExInComeAdapter.notifyDataChangedAfterLoadMore(false);
                    mExInComeAdapter.addFooterView(null);
                } else {
                    mExInComeAdapter.openLoadMore(page_size, true);
                }
                isRunning = false;
                dealNoData();
            } else {
                Toast.makeText(mContext, mIncome.msg, Toast.LENGTH_SHORT).show();
                resetAfterError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resetAfterError();
        }
    }

    /**
     * Rolls back the page bump so the next attempt repeats it, e.g. a failed page 2 leaves
     * currentPage at 1. If that returns to 0 with no records, the placeholder switches from
     * spinner to the error screen that the user can tap to retry; load-more is always ended
     * without new data.
     */
    private void resetAfterError() {
        currentPage--;
        isRunning = false;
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
                if (!isnodate) {
                    getIncomeList();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Called by the adapter when the end of the list is reached. Both branches post to the
     * RecyclerView rather than changing the adapter inside this callback; with no more pages,
     * load-more is closed.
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
     * Marks the current load-more step finished with more expected, then asks for the next page,
     * which getIncomeList skips if a request is running or next is false.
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
     * When page 1 has no records dealjson never set the totals, so the price is shown as zero
     * through dealprice; isnodate then stops the placeholder tap from requesting again.
     */
    private void dealNoData() {
        if (currentPage == 1 && list.size() == 0) {
            isnodate = true;
            mTv_price.setText(DoubleUtils.dealprice(0));
        }
    }
}
