/*
 * Shows a paged list of either payment or income records for the logged-in user, chosen by the
 * "type" intent extra (1 for payments, 2 for income). onCreate injects the views, then initData
 * builds the adapter over the shared mProfresorEntitys list and sends the first getList request.
 * getList posts the next page number with the stored session token. Its callback hands the
 * response to fillDataList, which appends the parsed rows, updates the total label and records
 * whether more pages exist. Later pages load when the list footer is pulled, and the isRunning
 * flag keeps getList from starting while a request is running.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.IncomeAdapter;
import com.zenratro.expert.data.ExpertIncome;
import com.zenratro.expert.data.Payments;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The layout is bound by the ContentView annotation, and fields marked ViewInject are filled by
 * ViewUtils.inject in onCreate, so those fields are null before that call.
 */
@ContentView(R.layout.income_list)
public class IncomeOrPayListActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener {
    @ViewInject(R.id.mTextViewWord)
    private TextView mTextViewWord;
    @ViewInject(R.id.mIncludeNull)
    private RelativeLayout mIncludeNull;
    @ViewInject(R.id.mIVBack)
    private ImageView mIVBack;
    @ViewInject(R.id.mTVtitle)
    private TextView mTVtitle;
    @ViewInject(R.id.mRlToCircle)
    private TextView mRlToCircle;
    /**
     * Backing list shared with mAllProAdapter; each page is appended to it rather than replacing
     * it, so notifyDataSetChanged shows every page loaded so far. It holds Payments or
     * ExpertIncome objects depending on type.
     */
    private ArrayList<Object> mProfresorEntitys;
    private DsHttpUtils http;
    /**
     * Read once from the intent; it selects the title, the adapter mode, the endpoint and the JSON
     * keys used for parsing.
     */
    private int type;
    @ViewInject(R.id.mDSloadview)
    private View mDSloadview;
    /**
     * Set in the request's onStart and cleared in onSuccess or onFailure; getList and the retry
     * click do nothing while it is true.
     */
    private boolean isRunning = false;
    /**
     * getList increments this before sending, so the first request asks for page 1; a network
     * failure or a parse error decrements it so the next attempt asks for the same page.
     */
    private int currentPage = 0;
    private DsShareUtils mDsShareUtils;
    private Intent intent;
    @ViewInject(R.id.mListViewAllPro)
    private ListView mListViewAllPro;
    @ViewInject(R.id.iv_nodata)
    private ImageView iv_nodata;
    private IncomeAdapter mAllProAdapter;
    @ViewInject(R.id.rl_nodataornetwork)
    private RelativeLayout rl_nodataornetwork;
    private UserInfo mUserInfo;
    private String total_revenues ;
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mPullRefreshView;

    /**
     * Taken from each response by JsonUtils.hasNext; onFooterLoad requests another page only while
     * it is true.
     */
    private boolean nextpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initData, which uses the injected views.
        ViewUtils.inject(this);
        initData();
        registerListener();
    }

    private void initData() {
        type = getIntent().getIntExtra("type", 0);
        mDsShareUtils = new DsShareUtils(this);
        // Can be null when nothing is stored, in which case getList sends no session header.
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        TextView mTitle = (TextView) findViewById(R.id.mTVtitle);
        if (type == 1) {
            mTitle.setText("支付详情");
            mProfresorEntitys = new ArrayList<Object>();
            mAllProAdapter = new IncomeAdapter(this, mProfresorEntitys,1);
        } else if (type == 2) {
            mProfresorEntitys = new ArrayList<Object>();
            mTitle.setText("收入详情");
            mAllProAdapter = new IncomeAdapter(this, mProfresorEntitys,2);
        }
        http = new DsHttpUtils(this);
        mListViewAllPro.setAdapter(mAllProAdapter);

        // Initial load of page 1.
        getList();
    }

    private void registerListener() {
        mPullRefreshView.setOnFooterLoadListener(this);
        // Only footer loading is used here; pulling from the top is switched off.
        mPullRefreshView.setPullRefreshEnable(false);
        mPullRefreshView.setLoadMoreEnable(true);
    }

    @OnClick({R.id.mIVBack, R.id.rl_nodataornetwork})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.mIVBack:
                IncomeOrPayListActivity.this.finish();
                break;
            case R.id.rl_nodataornetwork:
                if (!isRunning) {
                    // When nothing has loaded yet, resetting to 0 makes the retry ask for page 1;
                    // otherwise it continues from the current counter.
                    if (mProfresorEntitys != null && mProfresorEntitys.isEmpty()) {
                        currentPage = 0;
                    }
                    getList();
                }
                break;
        }
    }

    //获取列表
    protected void getList() {
        if (!isRunning) {
            // Incremented before the request, so page numbers start at 1.
            currentPage++;
            RequestParams params = new RequestParams();
            params.addBodyParameter("page", currentPage + "");
            if (mUserInfo != null) {
                params.addHeader("sesstoken", mUserInfo.sesstoken);
            }

            // Stays empty for a type other than 1 or 2.
            String url = "";
            if (type == 1) {
                url = "https://api.example/wxpay/payments";
            }else if(type == 2){
                url="https://api.example/wxpay/revenues";
            }
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    LogUtils.e("onLoading---");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.e("onSuccess---" + responseInfo.result);
                    IncomeOrPayListActivity.this.mIncludeNull.setVisibility(View.GONE);
                    // Cleared before parsing so that a footer pull after fillDataList can start
                    // the next page.
                    isRunning = false;
                    fillDataList(responseInfo.result);

                }

                @Override
                public void onStart() {
                    LogUtils.e("onStart---");
                    // Clears any earlier error text and panel and shows the loading view;
                    // isRunning is set here rather than in getList.
                    mTextViewWord.setText("");
                    rl_nodataornetwork.setVisibility(View.GONE);
                    mDSloadview.setVisibility(View.VISIBLE);
                    isRunning = true;
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    LogUtils.e("onFailure-----msg--" + msg);
                    mTextViewWord.setText("请检查网络连接");
                    mDSloadview.setVisibility(View.GONE);
                    rl_nodataornetwork.setVisibility(View.VISIBLE);
                    mPullRefreshView.onFooterLoadFinish();

                    isRunning = false;
                    // Undo the increment so the retry click or the next footer pull requests the
                    // same page again.
                    currentPage--;
                }
            });

        }
    }

    //填充数据
    private void fillDataList(String result) {
        // Key path passed to JsonUtils.getBeanList along with the array name; here it is always
        // the single key "data".
        List<String> list = new ArrayList<String>();
        list.add("data");
        nextpage=JsonUtils.hasNext(result);
        if (type == 1) {
            ArrayList<Payments> mPayments = new ArrayList<Payments>();
            // Totals arrive in cents: "12345" is shown as 123.45 after dividing by 100. The field
            // total_revenues also holds the payments total in this branch.
            total_revenues = JsonUtils.getString(result,"total_payments");
            if(!StringUtils.isNullOrEmpty(total_revenues)){
                mRlToCircle.setText("总花费：\u00a5" + Float.valueOf(total_revenues) / 100);
            }
            try {

                mPayments = JsonUtils.getBeanList(result, list, "payments", Payments.class);
                // Because rows are appended, size() counts all pages so far, so the empty-state
                // panel appears only when nothing at all has been returned.
                mProfresorEntitys.addAll(mPayments);
                if (mProfresorEntitys.size() == 0) {
                    mDSloadview.setVisibility(View.GONE);
                    rl_nodataornetwork.setVisibility(View.VISIBLE);
                    mIncludeNull.setVisibility(View.VISIBLE);
                    mTextViewWord.setText("暂时没有支出");
                    iv_nodata.setBackgroundResource(R.drawable.nodata);
                }
                // No more pages: load-more is turned off on the pull view and a notice is shown.
                if(!nextpage){
                    Toast.makeText(this,"数据加载完毕",3000).show();
                    mPullRefreshView.setLoadMoreEnable(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure also rolls back the page counter so the same page is requested
                // again.
                currentPage--;
                Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
            }


        }else if(type==2){
            ArrayList<ExpertIncome> IncomeEntitys = new ArrayList<ExpertIncome>();
            total_revenues = JsonUtils.getString(result,"total_revenues");
            if(!StringUtils.isNullOrEmpty(total_revenues)){
                mRlToCircle.setText("总收入：\u00a5" + Float.valueOf(total_revenues) / 100);
            }
            try {

                // Income rows are read from the "voices" array, unlike payments, which use
                // "payments".
                IncomeEntitys = JsonUtils.getBeanList(result, list, "voices", ExpertIncome.class);
                mProfresorEntitys.addAll(IncomeEntitys);
                if (mProfresorEntitys.size() == 0) {
                    mDSloadview.setVisibility(View.GONE);
                    rl_nodataornetwork.setVisibility(View.VISIBLE);
                    mIncludeNull.setVisibility(View.VISIBLE);
                    mTextViewWord.setText("暂时没有收入");
                    iv_nodata.setBackgroundResource(R.drawable.nodata);
                }
                if(!nextpage){
                    Toast.makeText(this,"数据加载完毕",3000).show();
                    mPullRefreshView.setLoadMoreEnable(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                currentPage--;
                Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
            }



        }
        // Runs for both types and also after a parse error, so the list redraws and the footer
        // indicator stops after every successful response.
        mAllProAdapter.notifyDataSetChanged();
        mPullRefreshView.onFooterLoadFinish();
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // When the last response reported no further pages, this only finishes both pull
        // indicators and shows the notice instead of sending a request.
        if (nextpage) {
            getList();

        } else {
            mPullRefreshView.onHeaderRefreshFinish();
            mPullRefreshView.onFooterLoadFinish();
            Toast.makeText(this, "数据加载完毕", 3000).show();
        }
    }
}
