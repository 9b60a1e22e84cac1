/*
 * Shows two paged lists, voice items and video items, in one ListView with a tab bar and a sliding
 * underline, and also refreshes badge counters from the server. All rows shown come from mCircles,
 * which is the list given to the adapter. Each type also keeps a cache list, so switching tabs can
 * restore loaded pages without a new request. getList posts the next page number for the selected
 * type, and its callbacks pass the JSON to fillDataList or fillDataVideoList, which append to both
 * lists. isRunning, the page counters and the next-page flags decide when another request may
 * start; onResume resets them all and reloads page 1.
 */
package com.zenratro.expert.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.activity.SearchClassActivity;
import com.zenratro.expert.adapter.XueTanAdapter;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * 大树学堂
 */
public class XueTanFragment extends Fragment implements
        View.OnClickListener, AbPullToRefreshView.OnFooterLoadListener {
    /**
     * Injected by ViewUtils.inject in onCreateView; pulling up at the bottom calls onFooterLoad,
     * and pull-down refresh is turned off in registListener.
     */
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mPullRefreshView;
    @ViewInject(R.id.mLVVoice)
    private ListView mLVVoice;
    /**
     * Built once in initData over mCircles; after that mCircles is only cleared and refilled in
     * place, never reassigned.
     */
    private XueTanAdapter mXueTanAdapter;

    /**
     * Rows currently on screen, holding the content of whichever type is selected.
     */
    private List<VoiceIndex> mCircles = new ArrayList<VoiceIndex>();
    /**
     * Every voice item loaded since the last reset, used to refill mCircles when the voice tab is
     * chosen again.
     */
    private List<VoiceIndex> mCirclesvoice = new ArrayList<VoiceIndex>();
    /**
     * Video counterpart of mCirclesvoice.
     */
    private List<VoiceIndex> mCirclesvideo = new ArrayList<VoiceIndex>();
    private UserInfo mUserInfo;
    private DsShareUtils mDsShareUtils;
    @ViewInject(R.id.mDSloadview)
    private View mDSloadview;
    @ViewInject(R.id.rl_nodataornetwork)
    private View rl_nodataornetwork;
    @ViewInject(R.id.mIncludeNull)
    private View mIncludeNull;
    @ViewInject(R.id.mTextViewWord)
    private TextView mTextViewWord;
    @ViewInject(R.id.iv_nodata)
    private ImageView iv_nodata;
    /**
     * 网络请求类
     */
    private DsHttpUtils http;
    /**
     * Set true in a request's onStart and false in onSuccess or onFailure; getList, the scroll
     * listener and onFooterLoad do nothing new while it is true.
     */
    private boolean isRunning = false;
    /**
     * Taken from JsonUtils.hasNext on the latest response of each type; they gate loading of
     * further pages.
     */
    private boolean nextpage, nextpagevideo;
    private View mRootView;
    private LayoutInflater inflater;
    private ImageView mTVRight;
    private View mInclude;
    /**
     * Last requested voice page, 0 when none is loaded; it is raised before a request and lowered
     * again after a failure, a stale response, or a first page that shows nothing.
     */
    private int currentPage = 0;
    private int currentPagevideo = 0;
    /**
     * Item count of the first section on page 1 of each type, given to the adapter's setSize when
     * a cached list is restored.
     */
    private int sizeVoice;
    private int sizeMeeting;
    /**
     * Selected tab, RADIO_S or RADIO_G; it starts at 0, the voice tab.
     */
    private int type;
    @ViewInject(R.id.mTVVoice)
    private TextView mTVVoice;
    @ViewInject(R.id.mTVVedio)
    private TextView mTVVedio;
    @ViewInject(R.id.v_line)
    private View v_line;
    /**
     * Half the screen width, the distance the underline moves per tab index.
     */
    private int width;
    /**
     * Tab indices that typeChangeAnim also multiplies by width to place the underline.
     */
    public static final int RADIO_S = 0;// 语音
    public static final int RADIO_G = 1;// 视频

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTVRight:
                startActivity(new Intent(getActivity(), SearchClassActivity.class));
                break;
            // The retry area requests again only when the network is up and no request is running.
            case R.id.rl_nodataornetwork:
                if (DSDeviceUtil.isNetworkAvailable(getActivity())) {
                    if (!isRunning) {
                        getList();
                    }
                } else {
                    Toast.makeText(getActivity(), "请检查网络连接", 1).show();
                }
                break;
            // typeChangeAnim runs before type is updated because it needs the old tab as its start
            // point.
            case R.id.mTVVoice:
                typeChangeAnim(type,RADIO_S);
                mXueTanAdapter.setVoice(true);
                type = RADIO_S;
                mTVVoice.setTextColor(getActivity().getResources().getColor(R.color.main));
                mTVVedio.setTextColor(getActivity().getResources().getColor(R.color.ds696969));
                mCircles.clear();
                // An empty cache means nothing was loaded for voice, so getList, now seeing
                // RADIO_S, requests the next voice page; otherwise the cache is copied back with
                // its page-1 section size.
                if (mCirclesvoice.size() == 0) {
                    getList();
                } else {
                    mIncludeNull.setVisibility(View.GONE);
                    mCircles.addAll(mCirclesvoice);
                    mXueTanAdapter.setSize(sizeVoice);
                    mXueTanAdapter.notifyDataSetChanged();
                }
                break;
            // Mirror of the voice case, using the video cache and sizeMeeting.
            case R.id.mTVVedio:
                typeChangeAnim(type,RADIO_G);
                mXueTanAdapter.setVoice(false);
                type = RADIO_G;
                mTVVedio.setTextColor(getActivity().getResources().getColor(R.color.main));
                mTVVoice.setTextColor(getActivity().getResources().getColor(R.color.ds696969));
                mCircles.clear();
                if (mCirclesvideo.size() == 0) {
                    getList();
                } else {
                    mIncludeNull.setVisibility(View.GONE);
                    mCircles.addAll(mCirclesvideo);
                    mXueTanAdapter.setSize(sizeMeeting);
                    mXueTanAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * The root view is inflated and wired only on the first call and reused later. The host
     * activity's title, right icon and include view are set on every call; the right icon is
     * hidden but still gets this listener.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        if (mRootView == null) {
            this.inflater = inflater;
            mRootView = inflater.inflate(R.layout.xuetanlist, container, false);
            ViewUtils.inject(this, mRootView);
            initData();
        }
        // Runs on every call and relies on mDsShareUtils and http, which initData created on the
        // first call.
        getFans();
        ((TextView) getActivity().findViewById(R.id.mTVtitle)).setText("大树学堂");
        mTVRight = (ImageView) getActivity().findViewById(R.id.mTVRight);
        mTVRight.setImageResource(R.drawable.action_fangdajing);
        mTVRight.setVisibility(View.GONE);
        mTVRight.setOnClickListener(this);
        mInclude = getActivity().findViewById(R.id.mInclude);
        mInclude.setVisibility(View.VISIBLE);
        // A reused view may still be attached to its previous parent, and a View cannot be added
        // to a second parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        registListener();
        return mRootView;
    }

    /**
     * Each resume discards both caches and both page counters and reloads page 1 of the current
     * tab. Animating from type to type moves the underline nothing, e.g. 540 to 540 for the video
     * tab on a 1080 px screen; with fillAfter this only places it under the current tab.
     */
    @Override
    public void onResume() {
        super.onResume();
        typeChangeAnim(type,type);
        mCircles.clear();
        mCirclesvideo.clear();
        mCirclesvoice.clear();
        sizeVoice = 0;
        sizeMeeting = 0;
        currentPage = 0;
        currentPagevideo = 0;
        getList();
    }

    /**
     * 初始化数据 获取界面组件
     */
    private void initData() {
        mTextViewWord.setText("");
        mDsShareUtils = new DsShareUtils(getActivity());
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
                UserInfo.class);
        http = new DsHttpUtils(getActivity());
        // For a 1080 px wide screen width is 540, and the underline becomes 540 by 4 px, one tab
        // wide.
        width = DSDeviceUtil.getScreenWidth(getActivity())/2;
        v_line.setLayoutParams(new LinearLayout.LayoutParams(DSDeviceUtil.getScreenWidth(getActivity())/2,4));
        // 初始化适配器
        mXueTanAdapter = new XueTanAdapter(getActivity(), mCircles);
        mXueTanAdapter.setVoice(true);
        mLVVoice.setAdapter(mXueTanAdapter);
    }

    /**
     * 注册监听
     */
    private void registListener() {
        // 底部刷新
        mTVVoice.setOnClickListener(this);
        mTVVedio.setOnClickListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);
        mPullRefreshView.setPullRefreshEnable(false);
        rl_nodataornetwork.setOnClickListener(this);
        // When scrolling stops, this can start the next page load for the current type, gated by
        // isRunning and that type's next-page flag.
        mLVVoice.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (mLVVoice.getLastVisiblePosition() != (mCircles.size() - 4)
                                && !isRunning) {
                            if (type == RADIO_S) {
                                if (nextpage) {
                                    getList();
                                }
                            } else {
                                if (nextpagevideo) {
                                    getList();
                                }
                            }

                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * If a request is running or the last response reported no more pages, the footer is closed
     * here with a toast. Otherwise getList is called, and fillDataList, fillDataVideoList or
     * onFailure later close the footer.
     */
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        if (!isRunning) {
            if (type == RADIO_S && nextpage) {
                getList();
            } else if (type == RADIO_G && nextpagevideo) {
                getList();
            } else {
                mPullRefreshView.onFooterLoadFinish();
                Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            mPullRefreshView.onFooterLoadFinish();
            Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * The counter rises before sending, so onStart sees 1 for a first page. reqType records the
     * tab at send time. If the tab changed meanwhile, onSuccess drops the response. Example: voice
     * page 1 is in flight and the user taps video; that getList is ignored because isRunning is
     * true, and mCircles is cleared. When the voice reply arrives, reqType 0 differs from type 1,
     * so currentPage goes back to 0, and because mCircles is empty getList fetches video page 1.
     */
    protected void getList() {
        if (!isRunning) {
            RequestParams params = new RequestParams();
            String url = "";
            if (type == RADIO_S) {
                currentPage++;
                url = "http://api.example/" + AppConstant.VOICEEXPERTINDEX;
                params.addBodyParameter("page", "" + currentPage);
            } else {
                currentPagevideo++;
                url = "http://api.example/" + AppConstant.MEETINGINDEX;
                params.addBodyParameter("page", "" + currentPagevideo);
            }
            final int reqType = type;
            http.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            LogUtils.e("onStart---");
                            // Uses the current type, not reqType; the full loading overlay appears
                            // only for a first page, and later pages rely on the footer.
                            if (type == RADIO_S) {
                                if (currentPage == 1) {
                                    mIncludeNull.setVisibility(View.VISIBLE);
                                    mTextViewWord.setText("");
                                    rl_nodataornetwork.setVisibility(View.GONE);
                                    mDSloadview.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (currentPagevideo == 1) {
                                    mIncludeNull.setVisibility(View.VISIBLE);
                                    mTextViewWord.setText("");
                                    rl_nodataornetwork.setVisibility(View.GONE);
                                    mDSloadview.setVisibility(View.VISIBLE);
                                }
                            }
                            isRunning = true;
                        }

                        @Override
                        public void onLoading(long total,
                                              long current, boolean isUploading) {
                            LogUtils.e("onLoading---");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtils.e("onSuccess---" + responseInfo.result);
                            // The overlay is hidden before parsing; the fill methods show it again
                            // with a message if nothing was loaded.
                            mIncludeNull.setVisibility(View.GONE);
                            isRunning = false;
                            // Stale reply for a tab no longer shown: its page is given back so it
                            // is requested again later.
                            if (reqType != type) {
                                if (reqType == RADIO_S) {
                                    currentPage -= 1;
                                } else {
                                    currentPagevideo -= 1;
                                }
                                mPullRefreshView.onFooterLoadFinish();
                                if (mCircles.size() == 0) {
                                    getList();
                                }
                                return;
                            }
                            // Here type equals reqType, so the reply belongs to the visible tab.
                            if (type == RADIO_S) {// 语音
                                fillDataList(responseInfo.result);
                            } else {
                                fillDataVideoList(responseInfo.result);
                            }
                        }

                        @Override
                        public void onFailure(com.lidroid.xutils.exception.HttpException e,
                                              String msg) {
                            LogUtils.e("onFailure-----msg--" + msg);
                            // Shows the retry area with a message and lowers the counter of the
                            // requested type, so the next attempt asks for the same page again.
                            mIncludeNull.setVisibility(View.VISIBLE);
                            mTextViewWord.setText("请检查网络连接");
                            mDSloadview.setVisibility(View.GONE);
                            rl_nodataornetwork.setVisibility(View.VISIBLE);
                            isRunning = false;
                            mPullRefreshView.onFooterLoadFinish();
                            if (reqType == RADIO_S) {// 语音
                                currentPage -= 1;
                            } else {
                                currentPagevideo -= 1;
                            }
                        }
                    });
        }
    }

    /**
     * Page 1 carries an extra first section, meeting_list, whose length goes to the adapter's
     * setSize and sizeMeeting; every page then appends meeting_list2. Example: page 1 with 3 and
     * 10 items gives 13 rows and sizeMeeting 3. Items go to both mCircles and the video cache, and
     * notify and footer close run even after an exception.
     */
    private void fillDataVideoList(final String pResult) {
        List<String> listso = new ArrayList<String>();
        List<VoiceIndex> mtopl = new ArrayList<VoiceIndex>();
        listso.add("data");
        try {
            JSONObject jsonp = new JSONObject(pResult);
            String msg = jsonp.optString("msg");
            String res = jsonp.optString("res");
            // Read before the res check, so it is updated even for a reply that is not "success".
            nextpagevideo = JsonUtils.hasNext(pResult);
            if (res.equals("success")) {
                mtopl = JsonUtils.getBeanList(pResult, listso,
                        "meeting_list", VoiceIndex.class);
                if (currentPagevideo == 1) {
                    if (mtopl.size()!=0) {
                        mCircles.addAll(mtopl);
                        mCirclesvideo.addAll(mtopl);
                    }
                    sizeMeeting = mtopl.size();
                    mXueTanAdapter.setSize(mtopl.size());
                }
                mtopl = JsonUtils.getBeanList(pResult, listso,
                        "meeting_list2", VoiceIndex.class);
                mCircles.addAll(mtopl);
                mCirclesvideo.addAll(mtopl);
                // Nothing to show at all: the page is given back so the retry area requests the
                // same page again, and the empty-state message replaces the loading view.
                if (mCircles.size() == 0) {
                    currentPagevideo -= 1;
                    mDSloadview.setVisibility(View.GONE);
                    rl_nodataornetwork.setVisibility(View.VISIBLE);
                    mIncludeNull.setVisibility(View.VISIBLE);
                    mTextViewWord.setText("您还没有录制百家谈！");
                    iv_nodata.setBackgroundResource(R.drawable.nodate_new);
                }
                // The end-of-data toast appears only after paging, not when the first page is the
                // only one.
                if (!nextpagevideo) {
                    if (currentPagevideo != 1) {
                        Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPullRefreshView.onFooterLoadFinish();
        }
        mXueTanAdapter.notifyDataSetChanged();
        mPullRefreshView.onFooterLoadFinish();
    }

    /**
     * 组装数据
     *
     * @param pResult
     */
    private void fillDataList(final String pResult) {
        List<String> listso = new ArrayList<String>();
        List<VoiceIndex> mtopl = new ArrayList<VoiceIndex>();
        listso.add("data");
        nextpage = JsonUtils.hasNext(pResult);
        try {

            mtopl = JsonUtils.getBeanList(pResult, listso,
                    "voice_list1", VoiceIndex.class);
            if (currentPage == 1) {
                if (mtopl.size() != 0) {
                    mCircles.addAll(mtopl);
                    mCirclesvoice.addAll(mtopl);
                }
                sizeVoice = mtopl.size();
                mXueTanAdapter.setSize(mtopl.size());
            }
            mtopl = JsonUtils.getBeanList(pResult, listso,
                    "voice_list2", VoiceIndex.class);
            mCircles.addAll(mtopl);
            mCirclesvoice.addAll(mtopl);
            // Empty result: the page counter is lowered so a retry asks for the same page, and the
            // empty-state view is shown.
            if (mCircles.size() == 0) {
                currentPage -= 1;
                mDSloadview.setVisibility(View.GONE);
                rl_nodataornetwork.setVisibility(View.VISIBLE);
                mIncludeNull.setVisibility(View.VISIBLE);
                mTextViewWord.setText("暂时没有讲座！");
                iv_nodata.setBackgroundResource(R.drawable.nodate_new);
            }
            if (!nextpage) {
                if (currentPage != 1) {
                    Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mXueTanAdapter.notifyDataSetChanged();
        mPullRefreshView.onFooterLoadFinish();
    }

    /**
     * Reloads the stored user entry on each call, so a user saved since the last call is used;
     * with no stored user no request is sent. The reply goes to setNewSms, and failures are only
     * logged.
     */
    private void getFans() {
        // 获取粉丝数
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
                UserInfo.class);
        String mUrl = "";
        if (null != mUserInfo) {
            mUrl = "http://api.example/" + "user/" + mUserInfo.user_id
                    + "/fansnum";
            http.send(HttpRequest.HttpMethod.POST, mUrl,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            LogUtils.e("onStart---");

                        }

                        @Override
                        public void onLoading(long total,
                                              long current, boolean isUploading) {
                            LogUtils.e("onLoading---");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtils.e("onSuccess---fans" + responseInfo.result);
                            setNewSms(responseInfo.result);
                        }

                        @Override
                        public void onFailure(com.lidroid.xutils.exception.HttpException e,
                                              String msg) {
                            LogUtils.e("onFailure-----msg--" + msg);
                        }
                    });
        }
    }

    /**
     * 设置通知消息
     *
     * @param json
     */
    private void setNewSms(final String json) {
        VersionDownLoad mVersion = mDsShareUtils
                .getEntryForShare("download",
                        VersionDownLoad.class);
        Badges mBadges = null;
        try {
            List<String> listso1 = new ArrayList<String>();
            listso1.add("data");
            listso1.add("badges");
            mBadges = JsonUtils.getBean(json, listso1, "",
                    Badges.class);
            mVersion.dialog_badge = mBadges.dialog_badge;
            mVersion.sns_badge = mBadges.sns_badge;
            mVersion.consult2_badge = mBadges.consult2_badge;
            mVersion.message_badge = mBadges.message_badge;
            mVersion.consult_badge = mBadges.consult_badge;
            mDsShareUtils.setShareForEntry("download", mVersion);
            Intent mIntent = new Intent("login_success");
            // 发送广播
            getActivity().sendBroadcast(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // 解析出错
        }
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Moves the underline on X from width*fromType to width*toType over 300 ms, e.g. 0 to 540 when
     * going from voice to video with width 540. fillAfter keeps the line at its end position after
     * the animation.
     */
    private void typeChangeAnim(int fromType,int toType) {
        TranslateAnimation mAnimation = new TranslateAnimation(width*fromType, width*toType, 0, 0);
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(300);
        v_line.startAnimation(mAnimation);

    }
}
