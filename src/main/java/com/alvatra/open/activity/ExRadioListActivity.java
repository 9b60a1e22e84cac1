/*
 * Shows an expert's radio recordings as a paged list where each row can be played in place, opened
 * in a full player, deleted by long press, or followed by a new recording. getRadioList posts a
 * page request, and dealJson parses the reply and either replaces the shared
 * DSPlayAudioManager.mListData (page 1) or appends through the adapter. Playback goes through a
 * PlayVoiceService that arrives later through a DSPlayAudioManager callback. playAudio resumes or
 * restarts an item, and its completion listener moves on to the next one. A Handler loop copies
 * the player position into the current row every 300 ms until mIsNeedStopProgress is set.
 */
package com.alvatra.open.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenratro.expert.ExoPlayer.self.IMediaPlayer;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DSRequestCallBack;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.LongDeleteDialog;
import com.zenratro.killer.whale.R;
import com.alvatra.open.adapter.ExRadioAdapter;
import com.alvatra.open.bean.ExpertMain;
import com.alvatra.open.bean.RadioInfo;
import com.alvatra.open.manager.DSPlayAudioManager;
import com.alvatra.open.service.PlayVoiceService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;

/**
 * 电台录音列表
 *
 */
public class ExRadioListActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {
    private Context mContext;
    /**
     * True while a page request is in flight; getRadioList sends nothing while it is set, and the
     * success, failure and parse paths clear it.
     */
    private boolean isRunning = false;
    private RelativeLayout rl_radio_record;//录制按钮
    private RecyclerView rv_list;
    private ExRadioAdapter mExRadioAdapter;
    private View mIncludeNull;
    private RelativeLayout rl_nodataornetwork;
    private ZenratroImageView mDSloadview;
    /**
     * Last page number requested. It is incremented before sending and decremented on failure, so
     * 0 means nothing has loaded and page 1 replaces the list.
     */
    private int currentPage = 0;
    /**
     * Server flag that more pages exist; once false, getRadioList sends nothing and load-more
     * stays closed.
     */
    private boolean next = true;
    /**
     * Taken from each successful response and passed to openLoadMore; it is 0 until the first page
     * arrives.
     */
    private int page_size = 0;
    private PlayVoiceService mPlayVoiceService;
    private DsShareUtils mDsShareUtils;
    private UserInfo mUserInfo;
    /**
     * Last parsed page response; the item click reads the avatar from it.
     */
    private RadioInfo mVoiceConsult;
    private int posi = -1;
    private ImageView iv_nodata;
    private ImageView mMIVBack;
    private TextView mMTVtitle;
    private ExpertMain.ExpertMainBean mExpertMainBean;
    private TextView mTextViewWord;
    /**
     * Item currently or last started. playAudio, stop and the long-press handler flip its
     * isPlaying and refresh its row by its postion.
     */
    private RadioInfo.DataBean.RadioListBean mQlBean;
    /**
     * When true, the progress loop zeroes the current row once and stops rescheduling. It is set
     * while AudioPlayingActivity is open and on destroy.
     */
    private boolean mIsNeedStopProgress = false;
    private LongDeleteDialog mLongDeleteDialog;
    /**
     * Adapter position of the last long-pressed row; deleteRadio removes this one.
     */
    private int longposi;
    /**
     * True while a delete request is in flight, so repeated taps send only one request.
     */
    private boolean isRunningState;
    private DSPlayAudioManager mDSPlayAudioManager;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.ex_radiolist);
        // Views are bound first because initData writes the title and sets up the list. Listeners
        // come last because they reference the adapter that initData creates.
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
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rl_radio_record = (RelativeLayout) findViewById(R.id.rl_radio_record);
        mMIVBack = (ImageView) findViewById(R.id.mIVBack);
        mMTVtitle = (TextView) findViewById(R.id.mTVtitle);
    }

    private void initData() {
        mContext = this;
        mDsShareUtils = new DsShareUtils(mContext);
        // User and expert entries are read from saved preferences. The expert supplies the title,
        // and the user id is sent as tid with every page request.
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        mExpertMainBean = mDsShareUtils.getEntryForShare("mExpertMain", ExpertMain.ExpertMainBean.class);
        mMTVtitle.setText(mExpertMainBean.radio_name);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty; rows are supplied by dealJson.
        mExRadioAdapter = new ExRadioAdapter(null, this);
        // page_size is still 0 here; dealJson reopens load-more with the server's page size.
        mExRadioAdapter.openLoadMore(page_size, true);
        rv_list.setAdapter(mExRadioAdapter);
        // A zero change duration keeps rows from cross-fading on every progress refresh, which
        // calls notifyItemChanged about every 300 ms.
        rv_list.getItemAnimator().setChangeDuration(0);
        mLongDeleteDialog = new LongDeleteDialog(mContext, true, this);
        DSPlayAudioManager.initDSPlayAudioManager();
        // The service is delivered through this callback rather than returned, so
        // mPlayVoiceService stays null until then; playAudio, stop and the long-press handler
        // check it first.
        mDSPlayAudioManager = new DSPlayAudioManager(this, new DSPlayAudioManager.PlayVoiceServiceInterface() {
            @Override
            public void getPlayVoiceService(PlayVoiceService playVoiceService) {
                mPlayVoiceService = playVoiceService;
            }
        });
        getRadioList();
    }

    private void registListener() {
        rl_radio_record.setOnClickListener(this);
        mMIVBack.setOnClickListener(this);
        mIncludeNull.setOnClickListener(this);
        mExRadioAdapter.setOnLoadMoreListener(this);
        mExRadioAdapter.setOnRecyclerViewItemLongClickListener(new BaseQuickAdapter.OnRecyclerViewItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int i) {
                // Remembered so that the tv_delete click, handled in onClick, deletes this row.
                longposi = i;
                // Playback is paused before the dialog opens so the row shows as stopped while
                // deletion is offered.
                if (mPlayVoiceService != null) {
                    if (mPlayVoiceService.isPlaying()) {
                        if (mPlayVoiceService != null) {
                            mPlayVoiceService.pause();
                        }
                        mQlBean.isPlaying = false;
                        mExRadioAdapter.notifyItemChanged(mQlBean.postion);
                    }
                }
                if (mLongDeleteDialog != null && !mLongDeleteDialog.isShowing()) {
                    mLongDeleteDialog.show();
                }
                return true;
            }
        });

        mExRadioAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final RadioInfo.DataBean.RadioListBean bean = mExRadioAdapter.getItem(position);
                // An item that is already playing is left running, because playAudio on a playing
                // item would pause it.
                if (!bean.isPlaying) {
                    playAudio(bean);
                }
                // The list's progress loop stops while the full player shows progress;
                // onActivityResult clears this flag when the player returns 1002.
                mIsNeedStopProgress = true;
                // Request code 1001 is matched in onActivityResult. mQlBean is the bean that
                // playAudio just marked as playing, or the one already playing.
                startActivityForResult(new Intent(mContext, AudioPlayingActivity.class).putExtra("mQlBean", mQlBean)
                .putExtra("avatar",mVoiceConsult.data.radio_data.avatar), 1001);
            }
        });
        BaseQuickAdapter.OnRecyclerViewItemChildClickListener onRecyclerViewItemChildClickListener = new BaseQuickAdapter.OnRecyclerViewItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Tapping the rpb_round view toggles play and pause for that row without opening
                // the player.
                final RadioInfo.DataBean.RadioListBean radioListBean = (RadioInfo.DataBean.RadioListBean) baseQuickAdapter.getItem(i);
                switch (view.getId()) {
                    case R.id.rpb_round:
                        playAudio(radioListBean);
                        break;
                }
            }

        };
        mExRadioAdapter.setOnRecyclerViewItemChildClickListener(onRecyclerViewItemChildClickListener);

    }

    /**
     * If the item is not playing, it resumes when the player already holds its URL past position
     * 0; otherwise the player is stopped and the URL is loaded fresh. If the item is playing,
     * playback pauses.
     */
    private void playAudio(final RadioInfo.DataBean.RadioListBean qlBean) {
        if (!qlBean.isPlaying) {
            // Resume case: for example, an item paused at 42 s whose URL equals plyNowUrl
            // continues from 42 s instead of restarting.
            if (!StringUtils.isNullOrEmpty(DSPlayAudioManager.plyNowUrl) && DSPlayAudioManager.plyNowUrl.equals(qlBean.url) && mPlayVoiceService != null && mPlayVoiceService.getCurrentPosition() > 0)
            {
                mQlBean.isPlaying = true;
                mPlayVoiceService.start();
                // Restarts the progress loop, which stopped when plyNowUrl or the flag ended it,
                // after one 300 ms interval.
                mHandler.sendEmptyMessageDelayed(10000, 300);
                DsLogUtil.e("notify", "--说明是当前播放链接--");
            } else if (mPlayVoiceService != null) {
                // The old stream is stopped and plyNowUrl is switched first, so the resume test
                // and the progress loop refer to the new item.
                mPlayVoiceService.stop();
                DSPlayAudioManager.plyNowUrl = qlBean.url;
                // On completion the finished row is cleared, and the manager is asked for the next
                // item. nextSuccess calls playAudio again, which installs this listener once more
                // for that item.
                mPlayVoiceService.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer mp) {
                        mQlBean.progress = mQlBean.max;
                        mExRadioAdapter.notifyItemChanged(DSPlayAudioManager.currentPostion);
                        DSPlayAudioManager.plyNowUrl = "";
                        qlBean.isPlaying = false;
                        RadioInfo.DataBean.RadioListBean radioListBean = DSPlayAudioManager.mListData.get(DSPlayAudioManager.currentPostion);
                        radioListBean.progress = 0;
                        radioListBean.isPlaying = false;
                        resetList();
                        mExRadioAdapter.notifyItemChanged(DSPlayAudioManager.currentPostion);
                        mDSPlayAudioManager.nextAudio(new DSPlayAudioManager.NextInterface() {
                            @Override
                            public void nextSuccess(PlayVoiceService playVoiceService) {
                                mQlBean = DSPlayAudioManager.mListData.get(DSPlayAudioManager.currentPostion);
                                playAudio(mQlBean);
                            }

                            @Override
                            public void nextError(PlayVoiceService playVoiceService) {
                                Toast.makeText(mContext, "初始化失败, 数据异常!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                mPlayVoiceService.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        // Duration is known only after prepare. It becomes the row's max so
                        // progress is relative to it, and the progress loop starts here.
                        qlBean.max = (int) mPlayVoiceService.getDuration();
                        mHandler.sendEmptyMessage(10000);
                        DsLogUtil.e("notify", "--setOnPreparedListener--");
                    }
                });
                if (mDSPlayAudioManager != null) {
                    // Every row is cleared before this one is marked, so at most one row shows as
                    // playing.
                    resetList();
                    mExRadioAdapter.notifyDataSetChanged();
                    mQlBean = qlBean;
                    mQlBean.isPlaying = true;
                    mDSPlayAudioManager.qucikPlayUrl(qlBean.url, qlBean.postion);
                }
            }
        } else {
            // Pause branch: the player keeps its position and plyNowUrl is untouched, so the next
            // tap takes the resume path.
            if (mPlayVoiceService != null) {
                mPlayVoiceService.pause();
            }
            mQlBean.isPlaying = false;
            mExRadioAdapter.notifyItemChanged(mQlBean.postion);
        }
    }

    /**
     * Offline on the first page, the network-error view is shown. Otherwise a request is sent only
     * when none is running and more pages exist.
     */
    private void getRadioList() {
        if (!DSDeviceUtil.isNetworkAvailable(this) && currentPage == 0) {
            isRunning = false;
            mIncludeNull.setVisibility(View.VISIBLE);
            rl_nodataornetwork.setVisibility(View.VISIBLE);
            mDSloadview.setVisibility(View.GONE);
        } else if (DSDeviceUtil.isNetworkAvailable(this) && !isRunning && next) {
            isRunning = true;
            // Incremented before sending, so the first call sends page=1 and the next sends
            // page=2.
            currentPage++;
            DsLogUtil.e("page", "currentPage---" + currentPage);
            DsHttpUtils mDsHttpUtils = new DsHttpUtils(this);
            RequestParams params = new RequestParams();
            params.addBodyParameter("page", "" + currentPage);
            params.addBodyParameter("tid", mUserInfo.user_id);
            mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api-dev.radioapp.example/agree/radio/expert", params, new DSRequestCallBack<String>(this) {
                @Override
                public void continueFunction(ResponseInfo<String> responseInfo) {
                    DsLogUtil.e("http", "onSuccess---" + responseInfo.result);
                    isRunning = false;
                    mIncludeNull.setVisibility(View.GONE);
                    dealJson(responseInfo.result);
                }

                @Override
                public void onStart() {
                    // The loading spinner appears only for the very first page while nothing is
                    // listed yet.
                    if (currentPage == 1 && DSPlayAudioManager.mListData.size() == 0) {
                        mIncludeNull.setVisibility(View.VISIBLE);
                        rl_nodataornetwork.setVisibility(View.GONE);
                        mDSloadview.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    DsLogUtil.e("http", "onFailure---" + msg);
                    // Rolls back the increment so the same page is asked for again; a failed first
                    // page returns to 0 and shows the network-error view.
                    --currentPage;
                    isRunning = false;
                    if (currentPage == 0 && DSPlayAudioManager.mListData.size() == 0) {
                        mIncludeNull.setVisibility(View.VISIBLE);
                        rl_nodataornetwork.setVisibility(View.VISIBLE);
                        mDSloadview.setVisibility(View.GONE);
                    }
                    // A failure closes load-more, since the adapter asks again at once while its
                    // loading row is shown. Tapping the empty view or a reload tries again.
                    mExRadioAdapter.notifyDataChangedAfterLoadMore(false);
                }
            });


        }
    }

    /**
     * Parses the page into RadioInfo; paging state and rows change only when res is "success".
     */
    private void dealJson(String result) {
        try {
            mVoiceConsult = JSONObject.parseObject(result, RadioInfo.class);
            if (mVoiceConsult.res.equals("success")) {
                // With no further pages, load-more is closed; otherwise it is reopened with the
                // server's page size.
                next = mVoiceConsult.data.next;
                page_size = mVoiceConsult.data.page_size;
                if (!next) {
                    mExRadioAdapter.notifyDataChangedAfterLoadMore(false);
                    mExRadioAdapter.addFooterView(null);
                } else {
                    mExRadioAdapter.openLoadMore(page_size, true);
                }

                isRunning = false;

                if (mVoiceConsult.data.radio_list != null && mVoiceConsult.data.radio_list.size() != 0) {
                    // Page 1 replaces the shared list that the manager, the progress loop and the
                    // completion listeners index by currentPostion.
                    if (currentPage == 1) {
                        //刷新
                        DSPlayAudioManager.mListData = mVoiceConsult.data.radio_list;
                        mExRadioAdapter.setNewData(DSPlayAudioManager.mListData);
                        mExRadioAdapter.notifyDataSetChanged();
                    } else {
                        //加载更多
                        mExRadioAdapter.addData(mVoiceConsult.data.radio_list);
                        mExRadioAdapter.notifyDataSetChanged();
                    }

                }
                // Shows the no-data view only when page 1 left the shared list empty.
                dealNoData();
                DsLogUtil.e("next", "next--deal-" + next);
            } else {
                mExRadioAdapter.notifyDataChangedAfterLoadMore(false);
                Toast.makeText(this, mVoiceConsult.msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // A parse error also closes load-more, so the adapter stops requesting.
            mExRadioAdapter.notifyDataChangedAfterLoadMore(false);
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIncludeNull:
                // Tapping the empty view retries only for the network-error state. After an empty
                // page 1, isnodate is set and taps do nothing.
                if (!isnodate) {
                    getRadioList();
                }
                break;
            case R.id.mIVBack:
                finish();
                break;
            case R.id.tv_delete://长按删除
                deleteRadio();
                break;
            case R.id.rl_radio_record:
                // Playback is paused before the recorder opens. A result of 998 from any screen
                // reloads the list in onActivityResult.
                stop();
                startActivityForResult(new Intent(mContext, ExpertAnswerActivity.class).putExtra("type", 2), 0);
                break;
        }

    }

    @Override
    public void onLoadMoreRequested() {
        DsLogUtil.e("next", "next---" + next);
        // Adapter changes are posted to run after the current layout pass, because RecyclerView
        // rejects adapter updates made during layout or scroll callbacks.
        if (next) {
            dealList();
        } else {
            rv_list.post(new Runnable() {
                @Override
                public void run() {
                    mExRadioAdapter.notifyDataChangedAfterLoadMore(false);
                    mExRadioAdapter.addFooterView(null);
                }
            });
        }
    }

    private void dealList() {
        rv_list.post(new Runnable() {
            @Override
            public void run() {
                // Marks load-more as still active before fetching the next page.
                mExRadioAdapter.notifyDataChangedAfterLoadMore(true);
                getRadioList();
            }
        });
    }

    /**
     * 重新刷新数据
     */
    private void requestFrist() {
        // Resets paging and the selected item, then refetches page 1. It does nothing while a page
        // request is running.
        if (!isRunning) {
            // With currentPage at 0, getRadioList sends page=1, and dealJson then replaces the
            // shared list.
            currentPage = 0;
            next = true;
            posi = -1;
            mQlBean = null;
            mDSPlayAudioManager.currentPostion = 0;
            mDSPlayAudioManager.plyNowUrl = "";
            resetList();
            mExRadioAdapter.notifyDataSetChanged();
            mExRadioAdapter.openLoadMore(page_size, true);
            getRadioList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the full player returns 1002, the list's progress loop resumes, and this screen's
        // completion listener is installed again so a finished item advances here.
        if (requestCode == 1001 && resultCode == 1002) {
            if (mExRadioAdapter != null) {
                mIsNeedStopProgress = false;
                // The current item is read again from the shared list at currentPostion rather
                // than kept from before the player opened.
                mQlBean = DSPlayAudioManager.mListData.get(DSPlayAudioManager.currentPostion);
                // 播放完成后自动播放下一首
                mPlayVoiceService.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer mp) {
                        mQlBean.progress = mQlBean.max;
                        mExRadioAdapter.notifyItemChanged(DSPlayAudioManager.currentPostion);
                        DSPlayAudioManager.plyNowUrl = "";
                        mQlBean.isPlaying = false;
                        RadioInfo.DataBean.RadioListBean radioListBean = DSPlayAudioManager.mListData.get(DSPlayAudioManager.currentPostion);
                        radioListBean.progress = 0;
                        radioListBean.isPlaying = false;
                        resetList();
                        mExRadioAdapter.notifyItemChanged(DSPlayAudioManager.currentPostion);
                        mDSPlayAudioManager.nextAudio(new DSPlayAudioManager.NextInterface() {
                            @Override
                            public void nextSuccess(PlayVoiceService playVoiceService) {
                                mQlBean = DSPlayAudioManager.mListData.get(DSPlayAudioManager.currentPostion);
                                playAudio(mQlBean);
                            }

                            @Override
                            public void nextError(PlayVoiceService playVoiceService) {
                                Toast.makeText(mContext, "初始化失败, 数据异常!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                mExRadioAdapter.notifyDataSetChanged();
                mHandler.sendEmptyMessage(10000);
            }
        }
        // Result 998 reloads from page 1, whatever request code came back.
        switch (resultCode) {
            case 998:
                requestFrist();
                break;
        }
    }

    /**
     * Each message 10000 copies the player position into the current row's progress and schedules
     * another after 300 ms. The loop ends when the list is empty, plyNowUrl is empty, or
     * mIsNeedStopProgress is set.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000:
                    if (DSPlayAudioManager.mListData != null && DSPlayAudioManager.mListData.size() > 0 && !StringUtils.isNullOrEmpty(DSPlayAudioManager.plyNowUrl)) {
                        RadioInfo.DataBean.RadioListBean radioListBean = DSPlayAudioManager.mListData.get(DSPlayAudioManager.currentPostion);
                        // In stop mode the row is zeroed, and refreshed only if it was not already
                        // 0; no message is rescheduled, so the loop ends.
                        if (mIsNeedStopProgress) {
                            DsLogUtil.e("notify", "mIsNeedStopProgress--mIsNeedStopProgress--" + System.currentTimeMillis());
                            if (radioListBean.progress != 0) {
                                radioListBean.progress = 0;
                                mExRadioAdapter.notifyItemChanged(DSPlayAudioManager.currentPostion);
                            }
                            return;
                        } else {
                            DsLogUtil.e("notify", "else--mIsNeedStopProgress--" + System.currentTimeMillis());
                            radioListBean.progress = mPlayVoiceService.getCurrentPosition();
                            mExRadioAdapter.notifyItemChanged(DSPlayAudioManager.currentPostion);
                            mHandler.sendEmptyMessageDelayed(10000, 300);
                        }
                    }
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is unbound and stopped. The flag is set so that an already queued progress
        // message ends the loop instead of reading the player.
        if (mDSPlayAudioManager != null) {
            mDSPlayAudioManager.unbindPlyService();
        }
        if (mPlayVoiceService != null) {
            mPlayVoiceService.stop();
        }
        DSPlayAudioManager.initDSPlayAudioManager();
        mIsNeedStopProgress = true;
    }

    private boolean isnodate;

    /**
     * Only an empty first page counts as no data. isnodate then stops empty-view taps from
     * refetching.
     */
    private void dealNoData() {
        if (currentPage == 1 && DSPlayAudioManager.mListData.size() == 0) {
            isnodate = true;
            mIncludeNull.setVisibility(View.VISIBLE);
            rl_nodataornetwork.setVisibility(View.VISIBLE);
            mDSloadview.setVisibility(View.GONE);
            iv_nodata.setVisibility(View.VISIBLE);
            iv_nodata.setImageResource(R.drawable.nodate_new);
            mTextViewWord.setText("没有相关数据");
        }
    }

    /**
     * 暂停播放
     */
    public void stop() {
        if (mPlayVoiceService != null) {
            if (mPlayVoiceService.isPlaying()) {
                mPlayVoiceService.pause();
                mQlBean.isPlaying = false;
                mExRadioAdapter.notifyItemChanged(mQlBean.postion);
            }
        }
    }

    /**
     * Clears play state and progress in both the adapter's list and the shared list; when the
     * adapter holds the shared list, both loops touch the same beans.
     */
    private void resetList() {
        for (RadioInfo.DataBean.RadioListBean mBean : mExRadioAdapter.getData()) {
            mBean.isPlaying = false;
            mBean.progress = 0;
        }
        for (RadioInfo.DataBean.RadioListBean mRadioListBean : DSPlayAudioManager.mListData) {
            mRadioListBean.isPlaying = false;
            mRadioListBean.progress = 0;
        }
    }

    public void deleteRadio() {
        // The delete request sends the session token header only when user info was loaded, plus
        // the id of the row at longposi.
        if (!isRunningState) {
            DsHttpUtils mDsHttpUtils = new DsHttpUtils(this);
            isRunningState = true;

            RequestParams params = new RequestParams();
            if (mUserInfo != null) {
                params.addHeader("sesstoken", mUserInfo.sesstoken);
            }
            params.addBodyParameter("id", "" + mExRadioAdapter.getItem(longposi).id);
            mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api-dev.radioapp.example/agree/radio/delete", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException httpException, String msg) {
                    isRunningState = false;
                    Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    isRunningState = false;
                    try {
                        // The reply is read with org.json. A malformed body is only logged, and
                        // the dialog stays open.
                        org.json.JSONObject jsonObject = new org.json.JSONObject(responseInfo.result.toString());
                        String res = jsonObject.optString("res");
                        String msg = jsonObject.optString("msg");
                        String data = jsonObject.optString("data");
                        if (res.equals("success")) {
                            // The adapter holds the shared list itself, so one remove takes the
                            // item from both. Because later indices shift, the current position, URL
                            // and selected bean are reset below, and nothing resumes
                            // automatically.
                            mExRadioAdapter.remove(longposi);
                            mLongDeleteDialog.dismiss();
                            DSPlayAudioManager.currentPostion = 0;
                            DSPlayAudioManager.plyNowUrl = "";
                            posi = -1;
                            mQlBean = null;
                            resetList();
                            mExRadioAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onCancelled() {
                    super.onCancelled();
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);

                }
            });


        }
    }


}
