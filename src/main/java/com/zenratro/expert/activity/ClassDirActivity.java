/*
 * Shows a paged list of class-room entries for the course given by the "cid" intent extra, fetched
 * by POST from that course's "/detail2" URL. initData binds an adapter to the shared
 * mProfresorEntitys list and requests the first page. Later pages load when scrolling goes idle or
 * a footer load fires, and a header refresh clears the list and starts again from page 1. getList
 * sends one request at a time, guarded by isRunning, and currentPage is rolled back on a network
 * or parse failure so the same page is asked for again. Tapping an item opens a recording or
 * playback screen depending on ownership, state, price and purchase flags, and a 999 result from
 * those screens is passed on to this screen's caller.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.AllProAdapter_bak;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.main.AppConstant;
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

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.all_voices)
public class ClassDirActivity extends BaseActivity implements
        AbPullToRefreshView.OnFooterLoadListener,
        AbPullToRefreshView.OnHeaderRefreshListener {
    /**
     * Grows page by page as fillDataList appends to it and is emptied by onHeaderRefresh; the
     * adapter reads this same list, so notifyDataSetChanged must follow any change.
     */
    private ArrayList<VideoClassRoom> mProfresorEntitys = new ArrayList<>();
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mPullRefreshView;
    private AllProAdapter_bak mAllProAdapter;
    @ViewInject(R.id.mListViewAllPro)
    private ListView mListViewAllPro;
    @ViewInject(R.id.iv_nodata)
    private ImageView iv_nodata;
    /**
     * True from a request's onStart until its onSuccess or onFailure; every path that calls
     * getList checks it, so at most one page request is in flight.
     */
    private boolean isRunning = false;
    /**
     * Set from JsonUtils.hasNext on each response; it starts false, so scroll-triggered loads do
     * nothing until a response reports more pages.
     */
    private boolean nextpage;
    @ViewInject(R.id.mIncludeNull)
    private RelativeLayout mIncludeNull;
    /**
     * Last page number requested; 0 means none yet, so the first getList sends page 1.
     */
    private int currentPage = 0;
    private int position;
    private DsHttpUtils http;
    private Intent intent;
    @ViewInject(R.id.mTextViewWord)
    private TextView mTextViewWord;
    @ViewInject(R.id.rl_nodataornetwork)
    private RelativeLayout rl_nodataornetwork;
    private DsShareUtils mDsShareUtils;
    private UserInfo mUserInfo;
    @ViewInject(R.id.mDSloadview)
    private View mDSloadview;
    private VoiceIndex mVoiceIndex;
    private String cid;
    @ViewInject(R.id.mTVtitle)
    private TextView mTVtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initData, which uses the injected views such as
        // mListViewAllPro.
        ViewUtils.inject(this);
        initData();
        registerListener();
    }

    @ViewInject(R.id.mTVRight)
    private ImageView mTVRight;

    private void initData() {
        mDsShareUtils=new DsShareUtils(this);
        // If no stored user is found, mUserInfo stays null and the item click handler ignores
        // every tap.
        mUserInfo=  mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        this.<TextView>findViewById(R.id.mTVtitle).setText("课程目录");
        // Read before getList runs below, because getList builds its request URL from cid.
        cid = getIntent().getStringExtra("cid");
        mAllProAdapter = new AllProAdapter_bak(this, mProfresorEntitys,4);
        mListViewAllPro.setAdapter(mAllProAdapter);
        http = new DsHttpUtils(this);
        getList();
    }

    private void registerListener() {
        mPullRefreshView.setOnFooterLoadListener(this);
        mPullRefreshView.setOnHeaderRefreshListener(this);
        // Both pull gestures are turned off, so paging here is driven by the scroll listener
        // below.
        mPullRefreshView.setPullRefreshEnable(false);
        mPullRefreshView.setLoadMoreEnable(false);
        // 针对ListView中item的点击事件
        mListViewAllPro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int pos,
                                    long id) {
                VideoClassRoom mVideoClassRoom = mProfresorEntitys.get(pos);
                if (mUserInfo != null) {
                    // For the owner's own class, state "0" or "1" opens the recording screen with
                    // vid and "2" opens ClientActivity; any other state does nothing.
                    if (mUserInfo.user_id.equals(mVideoClassRoom.owner)) {//专家点击自己的课程
                        if (mVideoClassRoom.state.equals("1")
                                || mVideoClassRoom.state.equals("0")) {//直播中,未开始
                            startActivityForResult(new Intent(ClassDirActivity.this,
                                    VoiceRecordExpertActivity.class).putExtra("vid", mVideoClassRoom.vid), 0);
                        } else if (mVideoClassRoom.state.equals("2")) {//已完成
                            startActivityForResult(new Intent(ClassDirActivity.this, ClientActivity.class).
                                    putExtra("mClassId", mVideoClassRoom.vid), 0);
                        }
                    } else {//用户点击其他课堂
                        // For someone else's class, price "0" opens it directly; otherwise either
                        // purchase flag must be "1" (for example live bought, replay not), or only
                        // a toast is shown.
                        if (mVideoClassRoom.price.equals("0")) {//免费
                            startActivityForResult(new Intent(ClassDirActivity.this, ClientActivity.class).
                                    putExtra("mClassId", mVideoClassRoom.vid), 0);
                        } else {
                            if (mVideoClassRoom.has_buy_live.equals("1") ||
                                    mVideoClassRoom.has_buy_replay.equals("1")) {//判断是否已经购买；开课直播或者回放
                                startActivityForResult(new Intent(ClassDirActivity.this, ClientActivity.class).
                                        putExtra("mClassId", mVideoClassRoom.vid), 0);
                            } else {//去购买
                                Toast.makeText(ClassDirActivity.this, "请去购买此课程！", 2000).show();
                            }
                        }
                    }
                }
            }
        });
        // 针对ListView中item的滚动事件
        mListViewAllPro.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // If the last visible position equals size minus 4 (position 16 with 20
                        // items), no load is made; otherwise the next page is fetched only when no
                        // request is running and nextpage is true.
                        if (mListViewAllPro.getLastVisiblePosition() == mProfresorEntitys
                                .size() - 4)
                            return;
                        if (!isRunning && nextpage) {
                            getList();
                        }
                        break;

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @OnClick({R.id.mIVBack, R.id.mIVRight, R.id.mTVRight, R.id.rl_nodataornetwork})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.mIVBack:
                finish();
                break;
            // Retry from the no-data or network panel asks for the same page again, since a
            // failure has already rolled currentPage back.
            case R.id.rl_nodataornetwork:
                if (!isRunning) {
                    getList();
                }
                break;
        }
    }

    protected void getList() {
        if (isRunning) {
            return;
        }
        // Incremented before sending. onFailure and a parse error in fillDataList decrement it, so
        // if page 3 fails, currentPage returns to 2 and the next call asks for page 3 again.
        currentPage++;
        RequestParams params = new RequestParams();
        // The page number is sent as a decimal string in the POST body.
        params.addBodyParameter("page", currentPage+"");
        http.send(HttpRequest.HttpMethod.POST,
                AppConstant.getUrl(cid, "/detail2"), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        LogUtils.e("onLoading---");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("onSuccess---" + responseInfo.result);
                        // Hidden on every success. fillDataList shows it again only when the list
                        // is still empty or the page cannot be parsed.
                        mIncludeNull.setVisibility(View.GONE);
                        // Cleared before parsing, so a failure inside fillDataList still leaves
                        // later requests possible.
                        isRunning = false;
                        fillDataList(responseInfo.result);
                    }

                    @Override
                    public void onStart() {
                        LogUtils.e("onStart---");
                        // Clears any earlier message, hides the retry panel and shows the loading
                        // view while the request runs.
                        mTextViewWord.setText("");
                        rl_nodataornetwork.setVisibility(View.GONE);
                        mDSloadview.setVisibility(View.VISIBLE);
                        isRunning = true;
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("onFailure-----" + "msg--" + msg);
                        mTextViewWord.setText("请检查网络连接");
                        mDSloadview.setVisibility(View.GONE);
                        rl_nodataornetwork.setVisibility(View.VISIBLE);
                        isRunning = false;
                        // Undoes the increment made in getList so a retry targets the page that
                        // failed.
                        currentPage--;
                        // fillDataList is not reached on failure, so the footer load has to be
                        // finished here.
                        mPullRefreshView.onFooterLoadFinish();
                    }
                });
    }

    private void fillDataList(String js) {
        List<String> list = new ArrayList<String>();
        List<String> new_list = new ArrayList<String>();
        list.add("data");
        // Evaluated before parsing, so nextpage is updated even when getBeanList throws.
        nextpage = JsonUtils.hasNext(js);
        try {
            // Reads the "info_list" array found under the "data" path held in list.
            ArrayList<VideoClassRoom> professorItems = JsonUtils.getBeanList(js, list,
                    "info_list", VideoClassRoom.class);
            mProfresorEntitys.addAll(professorItems);
            // Checked after appending, so the empty placeholder appears only when no page so far
            // had any items, not when a later page comes back empty.
            if (mProfresorEntitys.size() == 0) {
                mDSloadview.setVisibility(View.GONE);
                rl_nodataornetwork.setVisibility(View.VISIBLE);
                mIncludeNull.setVisibility(View.VISIBLE);
                mTextViewWord.setText("暂时没有音频课堂");
                iv_nodata.setBackgroundResource(R.drawable.nodata);
            }
            if (!nextpage) {
                Toast.makeText(this, "数据加载完毕", 3000).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mIncludeNull.setVisibility(View.VISIBLE);
            mTextViewWord.setText("请检查网络连接");
            mDSloadview.setVisibility(View.GONE);
            rl_nodataornetwork.setVisibility(View.VISIBLE);
            // Same rollback as onFailure; items already appended from earlier pages stay in the
            // list.
            currentPage--;
        }
        // Runs on both the success and the exception path, so the list redraws and both pull
        // indicators are finished whichever way parsing ends.
        mAllProAdapter.notifyDataSetChanged();
        mPullRefreshView.onHeaderRefreshFinish();
        mPullRefreshView.onFooterLoadFinish();
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Loads the next page only when one is reported and no request is running.
        if (nextpage && !isRunning) {
            getList();
        } else {
            // Both indicators are finished even though no request is made, so the pull view does
            // not stay in its loading state.
            mPullRefreshView.onHeaderRefreshFinish();
            mPullRefreshView.onFooterLoadFinish();
            Toast.makeText(this, "数据加载完毕", 3000).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked and the request code is ignored; 999 is forwarded to
        // this activity's caller and this screen closes.
        switch (resultCode) {
            case 999:
                setResult(999);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        if (!isRunning) {
            // Empties the list and resets nextpage and currentPage, so getList fetches page 1;
            // while a request is running, the refresh is skipped entirely.
            mProfresorEntitys.clear();
            nextpage = true;
            currentPage = 0;
            getList();
        }
    }

}
