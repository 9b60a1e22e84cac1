/*
 * Shows a paged list of YueKe.DataBean.QlBean entries fetched by POST, one page per request, with
 * pull-to-refresh and adapter-driven load-more. getYueKeList advances currentPage and sends the
 * request, and dealJson parses the reply, appends to the shared list and updates next and
 * page_size, which gate later loads. The single isRunning flag is shared by page loads and the
 * request in agreeOrrefuseClass, so neither starts while the other is pending. Item buttons open
 * other screens for a result, and result codes 998 and 999 reload from page one through
 * requestFrist. The mIncludeNull view serves as the loading spinner, the no-network panel and the
 * no-data panel.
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
import com.zenratro.expert.activity.VoiceRecordExpertActivity;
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
import com.alvatra.open.adapter.ExYueKeAdapter;
import com.alvatra.open.bean.MsgNum;
import com.alvatra.open.bean.Result;
import com.alvatra.open.bean.YueKe;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class ExYueKeActivity extends BaseActivity implements  BaseQuickAdapter.RequestLoadMoreListener,SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    private View mIncludeNull;
    private ImageView iv_nodata;
    private TextView mTextViewWord;
    private RelativeLayout rl_nodataornetwork;
    private ZenratroImageView mDSloadview;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView rv_list;

    private AgreeRefuseDialog mAgreeRefuseDialog;

    private Context mContext;
    /**
     * Busy flag: set before a request is sent and cleared on every outcome, so a second load or
     * action is ignored while one is pending.
     */
    private boolean isRunning = false;
    /**
     * Number of the last page requested, with 0 meaning nothing loaded yet; it is raised before
     * sending and lowered again on failure.
     */
    private int currentPage = 0;
    /**
     * Whether the server reported more pages; once false, getYueKeList sends nothing until
     * requestFrist sets it back to true.
     */
    private boolean next = true;
    /**
     * Passed to openLoadMore; it stays 0 until the first successful response supplies the server's
     * value.
     */
    private int page_size = 0;
    private DsShareUtils mDsShareUtils;
    private UserInfo mUserInfo;
    private List<YueKe.DataBean.QlBean> list;
    private ExYueKeAdapter mExYueKeAdapter;
    /**
     * Item whose child button was last tapped; agreeOrrefuseClass builds its URL from this item's
     * aid and removes this item on success.
     */
    private YueKe.DataBean.QlBean mQlBean;
    /**
     * Position of the tapped item, recorded only for the go-to-class and start buttons and used
     * when a type 1 action marks the row.
     */
    private int posi;
    private TextView tv_all_class;
    private ImageView mMIVBack;
    private TextView mMTVtitle;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.ex_yuekelist);

        // Views must be bound before initData uses them, and the adapter must exist before
        // registListener attaches its listeners.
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
        tv_all_class = (TextView) findViewById(R.id.tv_all_class);
        mMIVBack = (ImageView) findViewById(R.id.mIVBack);
        mMTVtitle = (TextView) findViewById(R.id.mTVtitle);
    }

    private void initData(){
        mContext = this;
        mDsShareUtils = new DsShareUtils(mContext);
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
        mMTVtitle.setText("约课");
        list = new ArrayList<>();
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        mExYueKeAdapter = new ExYueKeAdapter(list,this);
        // page_size is still 0 here, and dealJson reopens load-more with the server's value.
        mExYueKeAdapter.openLoadMore(page_size, true);
        rv_list.setAdapter(mExYueKeAdapter);
        // Loads page 1 right away; currentPage goes from 0 to 1 inside.
        getYueKeList();
    }

    private void registListener(){
        tv_all_class.setOnClickListener(this);
        mMIVBack.setOnClickListener(this);
        mIncludeNull.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        mExYueKeAdapter.setOnLoadMoreListener(this);
        BaseQuickAdapter.OnRecyclerViewItemChildClickListener onRecyclerViewItemChildClickListener =
                new BaseQuickAdapter.OnRecyclerViewItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                       // The item is read before the switch so every branch, and the later dialog
                       // confirm, sees the tapped row.
                       mQlBean = (YueKe.DataBean.QlBean) adapter.getItem(position);
                        switch (view.getId()){
                            case R.id.tv_go_class:
                                posi = position;
                                // ctp 1 and 2 open different screens; any other value does
                                // nothing.
                                if(mQlBean.ctp == 1){
                                    startActivityForResult(new Intent(mContext,VoiceRecordExpertActivity.class)
                                            .putExtra("vid",""+mQlBean.cid),0);
                                }else if(mQlBean.ctp == 2){
                                    startActivityForResult(new Intent(mContext,VoiceMeetingSWNewActivity.class)
                                            .putExtra("vid",""+mQlBean.cid).putExtra("title",mQlBean.title2),0);
                                }
                                break;
                            case R.id.tv_start:
                                posi = position;
                                // The whole item goes to the set-up screen as an extra; a reload
                                // afterwards depends only on that screen's result code.
                                startActivityForResult(new Intent(mContext,ExpertSetUpClassActiviy.class)
                                        .putExtra("qlbean",mQlBean),10000);
                                break;
                            case R.id.tv_refuse:
                                // Type 4 marks this dialog as a refuse prompt; onClick's btn_sure
                                // case checks that type before sending the refuse request.
                                mAgreeRefuseDialog = new AgreeRefuseDialog(ExYueKeActivity.this,
                                        ExYueKeActivity.this,4);
                                mAgreeRefuseDialog.show();
                                break;
                        }
                    }
                };
        mExYueKeAdapter.setOnRecyclerViewItemChildClickListener(onRecyclerViewItemChildClickListener);
    }

    private void getYueKeList(){
        // When offline with nothing loaded, the no-network panel is shown. When offline with pages
        // already shown, the call does nothing.
        if(!DSDeviceUtil.isNetworkAvailable(this) && currentPage == 0){
            isRunning = false;
            mIncludeNull.setVisibility(View.VISIBLE);
            rl_nodataornetwork.setVisibility(View.VISIBLE);
            mDSloadview.setVisibility(View.GONE);
        }else if(DSDeviceUtil.isNetworkAvailable(this) && !isRunning && next){
            isRunning = true;
            // Incremented before sending, so the first call asks for page 1; onFailure undoes it
            // so a retry asks for the same page.
            currentPage++;
            DsLogUtil.e("page","currentPage---"+currentPage);
            DsHttpUtils mDsHttpUtils = new DsHttpUtils(this);
            RequestParams params = new RequestParams();
            params.addBodyParameter("page",""+currentPage);
            mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.course-host.example/voice/" + AppConstant.AGREEERPERTINDEX, params, new DSRequestCallBack<String>(this) {
                @Override
                public void continueFunction(ResponseInfo<String> responseInfo) {
                    DsLogUtil.e("http","onSuccess---" + responseInfo.result);
                    mIncludeNull.setVisibility(View.GONE);
                    dealJson(responseInfo.result);
                }

                @Override
                public void onStart() {
                    // The spinner appears only for a first page into an empty list, so a refresh
                    // over existing rows keeps them visible.
                    if(currentPage == 1 && list.size() == 0){
                        mIncludeNull.setVisibility(View.VISIBLE);
                        rl_nodataornetwork.setVisibility(View.GONE);
                        mDSloadview.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    DsLogUtil.e("http","onFailure---" + msg);
                    // Rolls back the page, e.g. a failed page 3 leaves currentPage at 2, so the
                    // next load asks for page 3 again.
                    currentPage--;
                    isRunning = false;
                    if(currentPage == 0 && list.size() == 0){
                        mIncludeNull.setVisibility(View.VISIBLE);
                        rl_nodataornetwork.setVisibility(View.VISIBLE);
                        mDSloadview.setVisibility(View.GONE);
                    }
                    // Closes load-more, since the adapter asks again at once while its loading row
                    // is shown. A refresh or a tap on the empty view tries again.
                    mExYueKeAdapter.notifyDataChangedAfterLoadMore(false);
                    // Only a failed first page has a refresh gesture to end, since refresh resets
                    // currentPage to 0.
                    if(currentPage == 0){
                        swipeLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    private void dealJson(String json) {
        try {
            // A parse failure or a missing field throws and lands in the catch below, which frees
            // the busy flag.
            YueKe mVoiceConsult = JSONObject.parseObject(json, YueKe.class);
            if(mVoiceConsult.res.equals("success")) {
                // Page 1 means a first load or a refresh, so old rows are dropped only once new
                // data has arrived; a failed refresh keeps them.
                if (currentPage == 1) {
                    swipeLayout.setRefreshing(false);
                    list.clear();
                }
                next = mVoiceConsult.data.next;
                page_size = mVoiceConsult.data.page_size;
                // With no further pages, load-more is closed; otherwise it is reopened with the
                // server's page size.
                if (!next) {
                    mExYueKeAdapter.notifyDataChangedAfterLoadMore(false);
                    mExYueKeAdapter.addFooterView(null);
                } else {
                    mExYueKeAdapter.openLoadMore(page_size, true);
                }
                // isRunning is cleared here on a "success" response, and below on any other outcome.
                isRunning = false;
                // A null or empty ql adds nothing but still goes through dealNoData, which shows
                // the empty panel if page 1 was empty.
                if(null != mVoiceConsult.data.ql && mVoiceConsult.data.ql.size() != 0){
                    list.addAll(mVoiceConsult.data.ql);
                    mExYueKeAdapter.notifyDataSetChanged();
                }
                dealNoData();
                DsLogUtil.e("next","next--deal-"+next);
            }else {
                isRunning = false;
                swipeLayout.setRefreshing(false);
                mExYueKeAdapter.notifyDataChangedAfterLoadMore(false);
                Toast.makeText(this,mVoiceConsult.msg, Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            isRunning = false;
            swipeLayout.setRefreshing(false);
            mExYueKeAdapter.notifyDataChangedAfterLoadMore(false);
            e.printStackTrace();
        }
    }

    /**
     * Set by dealNoData when page 1 comes back empty; after that, taps on the empty view no longer
     * trigger a reload.
     */
    private boolean isnodate;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mIncludeNull:
                if(!isnodate) {
                    getYueKeList();
                }
                break;
            case R.id.mIVBack:
                finish();
                break;
            // Confirm button of the AgreeRefuseDialog; only a type 4 dialog leads to a refuse
            // request (type 2).
            case R.id.btn_sure:
                if(null != mAgreeRefuseDialog) {
                    if (mAgreeRefuseDialog.getType() == 4) {
                        agreeOrrefuseClass(2);
                    }
                }
                break;
            case R.id.tv_all_class:
                startActivity(new Intent(mContext,MyAllVoiceActivity.class).putExtra("type","2"));
                break;
        }
    }

    private void agreeOrrefuseClass(final int type){
        if(!isRunning){
            isRunning = true;
            DsHttpUtils mDsHttpUtils = new DsHttpUtils(this);
            String url = "";
            // Type 1 posts to AGREEOPEN and type 2 to AGREEREFUSE; the item's aid is appended to
            // either path.
            if(type == 1){
                url = AppConstant.AGREEOPEN;
            }else if(type == 2){
                url = AppConstant.AGREEREFUSE;
            }
            mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.course-host.example/voice/" + url+mQlBean.aid, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    DsLogUtil.e("onsuccess","responseInfo---"+responseInfo.result);
                    // Cleared before parsing so the flag is freed even if parsing throws.
                    isRunning = false;
                    try {
                        Result mResult = JSONObject.parseObject(responseInfo.result, Result.class);
                        if(mResult.res.equals("success")) {
                            if(null != mAgreeRefuseDialog && mAgreeRefuseDialog.isShowing()){
                                mAgreeRefuseDialog.dismiss();
                            }
                            MsgNum.updateNum(mContext);
                            if(type == 1){
                                list.get(posi).state = 1;
                                mExYueKeAdapter.notifyDataSetChanged();
                            }else if(type == 2){
                                // Removes the tapped item by object rather than by position, so a
                                // position that shifted since the tap does not matter.
                                list.remove(mQlBean);
                                mExYueKeAdapter.notifyDataSetChanged();
                            }
                        }else {
                            Toast.makeText(mContext,mResult.msg,Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    // Sets the flag again when the request starts, matching the check above.
                    isRunning = true;
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    isRunning = false;
                }
            });
        }
    }

    @Override
    public void onLoadMoreRequested() {
        DsLogUtil.e("next","next---"+next);
        // The adapter calls this when its loading row comes into view, so the reply is posted to
        // the RecyclerView and runs after the current callback returns.
        if(next){
            dealList();
        }else {
            rv_list.post(new Runnable() {
                @Override
                public void run() {
                    mExYueKeAdapter.notifyDataChangedAfterLoadMore(false);
                    mExYueKeAdapter.addFooterView(null);
                }
            });
        }
    }

    private void dealList() {
        rv_list.post(new Runnable() {
            @Override
            public void run() {
                // Keeps load-more open for the next request, then fetches the next page;
                // getYueKeList still drops the call if a request is pending.
                mExYueKeAdapter.notifyDataChangedAfterLoadMore(true);
                getYueKeList();
            }
        });
    }

    @Override
    public void onRefresh() {
        requestFrist();
    }

    private void requestFrist() {
        // A refresh during a pending request is dropped and its spinner stopped rather than
        // queued.
        if(!isRunning) {
            // Resetting to page 0 with next true makes getYueKeList ask for page 1, and dealJson
            // then replaces the list.
            currentPage = 0;
            next = true;
            mExYueKeAdapter.openLoadMore(page_size, true);
            getYueKeList();
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so a 998 or 999 from any screen opened here
        // reloads from page one.
        switch (resultCode) {
            case 998:
                requestFrist();
                break;
            case 999:
                requestFrist();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void dealNoData() {
        // Only an empty first page shows the no-data panel; an empty later page leaves the shown
        // rows in place.
        if(currentPage == 1 && list.size() == 0){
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
