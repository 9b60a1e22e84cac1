/*
 * Shows a full-screen player for one radio item passed in the launching intent and drives playback
 * through a PlayVoiceService handed over by DSPlayAudioManager. initData reads the item, shows its
 * avatar both sharp and blurred, and fills the duration labels. Once the service arrives it
 * refreshes the UI, installs a completion listener that moves on to the next item, and starts a
 * once-a-second tick that moves the time label and seek bar. The play/pause, previous and next
 * buttons read the current item from DSPlayAudioManager's static list at its static position, so
 * that shared state must be set before they run. playAudio toggles on the item's isPlaying flag to
 * resume, restart from the URL or pause, and onDestroy stops the tick and unbinds the service.
 */
package com.alvatra.open.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.ExoPlayer.self.IMediaPlayer;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.killer.whale.R;
import com.alvatra.open.bean.RadioInfo;
import com.alvatra.open.manager.DSPlayAudioManager;
import com.alvatra.open.service.PlayVoiceService;
import com.alvatra.open.view.audioplayer.StackBlurManager;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class AudioPlayingActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mMIVBack, imageView, audioLast, audioNext, audioPlayOrPause;
    private RoundImageView ci_header;
    private SeekBar mSeekBar;
    private TextView mMTVtitle,audioCurrentTime,audioDuration;
    private RelativeLayout rl_header, rl_header_root;
    private Context mContext;

    private RadioInfo.DataBean.RadioListBean mQlBean;
    private String avatar;

    private DSPlayAudioManager mDSPlayAudioManager;
    private PlayVoiceService mPlayVoiceService;
    /**
     * Track length in milliseconds, parsed from the item's duration string; it stays 0 while the
     * duration is unknown, and the seek and tick logic branch on that zero.
     */
    private int mDurationInt = 0;

    /**
     * Created when the activity is instantiated, so it posts to the main thread and the tick
     * runnable may touch views directly.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData and registListener use the views that bindView looks up, so
        // swapping these calls would dereference null fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);
        bindView();
        initData();
        registListener();
    }

    /**
     * 绑定id
     */
    private void bindView() {
        mMIVBack = (ImageView) findViewById(R.id.mIVBack);
        imageView = (ImageView) findViewById(R.id.imageView);
        audioLast = (ImageView) findViewById(R.id.audioLast);
        audioNext = (ImageView) findViewById(R.id.audioNext);
        audioPlayOrPause = (ImageView) findViewById(R.id.audioPlayOrPause);
        ci_header = (RoundImageView) findViewById(R.id.ci_header);
        mMTVtitle = (TextView) findViewById(R.id.mTVtitle);
        audioCurrentTime = (TextView) findViewById(R.id.audioCurrentTime);
        audioDuration = (TextView) findViewById(R.id.audioDuration);
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        View rl_header_line = (View) findViewById(R.id.rl_header_line);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);

        rl_header.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        rl_header_line.setVisibility(View.GONE);
    }

    /**
     * 获取数据
     */
    private void initData() {
        mContext = AudioPlayingActivity.this;

        //获取音频数据
        mQlBean = (RadioInfo.DataBean.RadioListBean) getIntent().getSerializableExtra("mQlBean");
        // The item is marked playing on entry, so the first changeUI after the service arrives
        // shows the pause icon, and a first tap on play/pause pauses rather than restarts.
        mQlBean.isPlaying = true;
        // Publishes this item's index as the shared current position, which onClick and the
        // next/previous callbacks later use to index DSPlayAudioManager.mListData.
        DSPlayAudioManager.currentPostion = mQlBean.postion;

        //获取头像路径
        avatar = getIntent().getStringExtra("avatar");
        if (!StringUtils.isNullOrEmpty(avatar)) {
            BitmapHelp.getBitmapUtils(mContext, 4).display(ci_header, avatar,
                    new BitmapLoadCallBack<RoundImageView>() {
                        @Override
                        public void onLoadCompleted(RoundImageView container, String uri,
                                                    Bitmap bitmap, BitmapDisplayConfig config,
                                                    BitmapLoadFrom from) {
                            //模糊
                            StackBlurManager stackBlurManager = new StackBlurManager(bitmap);
                            // The blurred copy fills the background view while the round header
                            // gets the sharp bitmap; a failed load leaves both views untouched,
                            // because onLoadFailed is empty.
                            imageView.setImageBitmap(stackBlurManager.process(25));  //用模糊后的图片做图标背景
                            ci_header.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(RoundImageView container, String uri, Drawable drawable) {
                        }
                    });
        }else {
            ci_header.setBackground(getResources().getDrawable(R.drawable.default_big_pic));
            imageView.setBackground(getResources().getDrawable(R.drawable.default_big_pic));
        }

        if (mQlBean.title != null && mMTVtitle !=null ) {
            mMTVtitle.setText(mQlBean.title);
        }

        // The duration is taken as milliseconds and the seek bar counts whole seconds, e.g.
        // "185000" gives max 185 and the label 00:03:05; a non-numeric string makes
        // Integer.parseInt throw NumberFormatException.
        if(!StringUtils.isNullOrEmpty(mQlBean.duration)){
            mDurationInt = Integer.parseInt(mQlBean.duration);
            mSeekBar.setMax(mDurationInt / 1000);
            audioDuration.setText(secToTime(mDurationInt / 1000));
        }

        mDSPlayAudioManager = new DSPlayAudioManager(AudioPlayingActivity.this,
                new DSPlayAudioManager.PlayVoiceServiceInterface() {
                    @Override
                    public void getPlayVoiceService(PlayVoiceService playVoiceService) {
                        //绑定service成功
                        mPlayVoiceService = playVoiceService;
                        // Runs only once the service is delivered, so mPlayVoiceService is
                        // non-null here and inside setTimeRunnable, which is first posted at the
                        // end of this callback.
                        changeUI(mQlBean);
                        //播放状况监听       这个可以播放后面的
                        DSPlayAudioManager.plyNowUrl = mQlBean.url;
                        mPlayVoiceService.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(IMediaPlayer mp) {
                                //播放完成
                                DSPlayAudioManager.plyNowUrl = "";
                                mQlBean.isPlaying = false;
                                changeUI(mQlBean);

                                mDSPlayAudioManager.nextAudio(new DSPlayAudioManager.NextInterface() {
                                    @Override
                                    public void nextSuccess(PlayVoiceService playVoiceService) {
                                        //初始化成功
                                        mQlBean = DSPlayAudioManager.mListData.get(DSPlayAudioManager.currentPostion);
                                        // isPlaying is reset to false on purpose: playAudio
                                        // toggles on that flag, so false makes it start playback
                                        // rather than pause.
                                        mQlBean.isPlaying = false;
                                        initUIVIew();
                                        playAudio(mQlBean);
                                    }

                                    @Override
                                    public void nextError(PlayVoiceService playVoiceService) {
                                        Toast.makeText(mContext, "初始化失败, 数据异常!", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });

                        mHandler.post(setTimeRunnable);
                    }
                });
    }

    private void registListener() {
        mMIVBack.setOnClickListener(this);
        audioLast.setOnClickListener(this);
        audioNext.setOnClickListener(this);
        audioPlayOrPause.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //只处理拖拽的情况，如果由代码引起的位置变化，则不进行处理
                if (fromUser) {
                    //按百分比播放
                    int mProgressCurrentSeekTimePostion;
                    // With a known duration, progress is in seconds and is turned back into
                    // milliseconds, e.g. progress 42 seeks to 42000.
                    if(mDurationInt > 0){
                        mProgressCurrentSeekTimePostion = progress * 1000;
                    }else{
                        mProgressCurrentSeekTimePostion = (mDurationInt * progress) / 1000;
                    }

                    if (mPlayVoiceService != null) {
                        mPlayVoiceService.seekTo(mProgressCurrentSeekTimePostion);
                    }
                    int currentTimeSecond = mProgressCurrentSeekTimePostion / 1000;
                    // The label shows the seek position only when it lies inside the track;
                    // otherwise it shows 00:00:00.
                    if (mProgressCurrentSeekTimePostion <= mDurationInt) {
                        audioCurrentTime.setText(secToTime(currentTimeSecond));
                    } else {
                        audioCurrentTime.setText(secToTime(0));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Resets labels and seek bar for a newly selected item; when the new item has no duration,
     * mDurationInt keeps the previous item's value.
     */
    private void initUIVIew() {
        audioCurrentTime.setText(secToTime(0));
        audioDuration.setText(secToTime(0));

        if(mQlBean.title != null){
            mMTVtitle.setText(mQlBean.title);
        }else{
            mMTVtitle.setText("");
        }

        if (!StringUtils.isNullOrEmpty(mQlBean.duration)) {
            mDurationInt = Integer.parseInt(mQlBean.duration);
        }

        mSeekBar.setMax(mDurationInt / 1000);
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audioPlayOrPause:
                    // The item is re-read from the shared list, so the button acts on whatever
                    // DSPlayAudioManager currently points at, not only on the item this screen
                    // opened with.
                    mQlBean = DSPlayAudioManager.mListData.get(DSPlayAudioManager.currentPostion);
                    playAudio(mQlBean);
                break;
            case R.id.audioLast:
                    // The old item is captured before lastAudio moves the shared position, so the
                    // callback can clear its playing flag after the switch.
                    final RadioInfo.DataBean.RadioListBean currentQlBean =
                            DSPlayAudioManager.mListData.get(DSPlayAudioManager.currentPostion);
                    mDSPlayAudioManager.lastAudio(new DSPlayAudioManager.LastInterface() {
                        @Override
                        public void lastSuccess(PlayVoiceService playVoiceService) {
                            // The new item's flag is then forced to false so the following
                            // playAudio starts it instead of pausing it.
                            currentQlBean.isPlaying = false;
                            mQlBean = DSPlayAudioManager.mListData.get(DSPlayAudioManager.currentPostion);
                            mQlBean.isPlaying = false;
                            initUIVIew();
                            playAudio(mQlBean);
                        }

                        @Override
                        public void lastError(PlayVoiceService playVoiceService) {
                            Toast.makeText(mContext, "初始化失败, 数据异常!", Toast.LENGTH_SHORT).show();
                        }
                    });
                break;
            case R.id.audioNext:
                    // Same capture-before-switch pattern as the previous button, moving forward
                    // through the list.
                    final RadioInfo.DataBean.RadioListBean currentQlBean2 =
                            DSPlayAudioManager.mListData.get(DSPlayAudioManager.currentPostion);
                    mDSPlayAudioManager.nextAudio(new DSPlayAudioManager.NextInterface() {
                        @Override
                        public void nextSuccess(PlayVoiceService playVoiceService) {
                            currentQlBean2.isPlaying = false;
                            mQlBean = DSPlayAudioManager.mListData.get(DSPlayAudioManager.currentPostion);
                            mQlBean.isPlaying = false;
                            initUIVIew();
                            playAudio(mQlBean);
                        }

                        @Override
                        public void nextError(PlayVoiceService playVoiceService) {
                            Toast.makeText(mContext, "初始化失败, 数据异常!", Toast.LENGTH_SHORT).show();
                        }
                    });
                break;
            case R.id.mIVBack:
                toback();
                break;
            default:
                break;
        }
    }

    /**
     * 改变ui
     *
     * @param qlBean
     */
    private void changeUI(RadioInfo.DataBean.RadioListBean qlBean) {
        // Does nothing until the service exists, so calls made before binding leave the UI
        // unchanged.
        if (mPlayVoiceService != null) {
            //时间
            audioCurrentTime.setText(secToTime(mPlayVoiceService.getCurrentPosition() / 1000));
            audioDuration.setText(secToTime(mDurationInt / 1000));
            //播放按钮
            if (!qlBean.isPlaying) {
                audioPlayOrPause.setImageResource(R.drawable.play_audio);
            } else {
                audioPlayOrPause.setImageResource(R.drawable.pause_audio);
            }
            //seekbar
            changeSeekbar();
        }
    }

    /**
     * 改变seekbar
     */
    private void changeSeekbar() {
        // A seek bar whose max is not 1000 counts seconds, so the position and buffered position
        // in milliseconds are divided by 1000, e.g. 42500 ms gives progress 42. A max of exactly
        // 1000 is read as per-mille mode.
        if (mSeekBar.getMax() != 1000) {                        //自定义是不是百分比播放
            int progress = mPlayVoiceService.getCurrentPosition() / 1000;
            int bufferedProgress = (int) mPlayVoiceService.getBufferedPostion() / 1000;
            mSeekBar.setProgress(progress);
            mSeekBar.setSecondaryProgress(bufferedProgress);
        } else {
        //百分比播放
            int progress = (mPlayVoiceService.getCurrentPosition() * 1000) / mDurationInt;
            mSeekBar.setProgress(progress);
            int secondaryProgress = (int) mPlayVoiceService.getBufferedPostion() * 1000 / mDurationInt;
            mSeekBar.setSecondaryProgress(secondaryProgress);
        }
    }

    /**
     * 把秒转换为时间 00:00:00
     *
     * @param time
     * @return
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Zero and negative input both give 00:00:00.
        if (time <= 0) {
            return "00:00:00";
        } else {
            // Splits seconds into parts, e.g. 3725 gives minute 62, hour 1, then minute 2 and
            // second 3725 - 3600 - 120 = 5, so the result is 01:02:05.
            minute = time / 60;
            hour = minute / 60;
            // With more than 99 hours, i.e. 360000 seconds or more, the two-digit hour field would
            // overflow, so the result falls back to zeros.
            if (hour > 99) {
                return "00:00:00";
            }
            minute = minute % 60;
            second = time - hour * 3600 - minute * 60;
            timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
        }
        return timeStr;
    }

    /**
     * 转换为两位数的格式
     *
     * @param i
     * @return
     */
    public static String unitFormat(int i) {
        String retStr = null;
        // Pads 0 to 9 to two digits, e.g. 7 becomes "07"; larger and negative values are printed
        // as they are, e.g. 12 and -3.
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * 播放逻辑
     * 自己UI展示的逻辑
     *
     * @param qlBean
     */
    private void playAudio(final RadioInfo.DataBean.RadioListBean qlBean) {
        //原来都没在播放（播放暂停）
        if (!qlBean.isPlaying) {
            // The flag is set before the service check, so when the service is null the item is
            // marked playing although nothing starts.
            qlBean.isPlaying = true;
            //播放器再开播放
            if (!StringUtils.isNullOrEmpty(DSPlayAudioManager.plyNowUrl) &&
                    DSPlayAudioManager.plyNowUrl.equals(qlBean.url)
                    && mPlayVoiceService != null && mPlayVoiceService.getCurrentPosition() > 0) {
                mPlayVoiceService.start();
                changeUI(qlBean);
            } else {
                //播放器重新开始播放
                if (mPlayVoiceService != null) {
                    // The old stream is stopped and the new URL recorded before quick play begins,
                    // so the completion listener and later resume checks refer to this item.
                    mPlayVoiceService.stop();
                    changeUI(qlBean);

                    DSPlayAudioManager.plyNowUrl = qlBean.url;
                    //播放状况监听       这个可以播放后面的
                    mPlayVoiceService.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            //播放完成
                            DSPlayAudioManager.plyNowUrl = "";
                            qlBean.isPlaying = false;
                            changeUI(qlBean);

                            mDSPlayAudioManager.nextAudio(new DSPlayAudioManager.NextInterface() {
                                @Override
                                public void nextSuccess(PlayVoiceService playVoiceService) {
                                    //初始化成功
                                    mQlBean = DSPlayAudioManager.mListData.get(DSPlayAudioManager.currentPostion);
                                    mQlBean.isPlaying = false;
                                    initUIVIew();
                                    playAudio(mQlBean);
                                }

                                @Override
                                public void nextError(PlayVoiceService playVoiceService) {
                                    Toast.makeText(mContext, "初始化失败, 数据异常!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    //主动启动播放器
                    if (mDSPlayAudioManager != null) {
                        mDSPlayAudioManager.qucikPlayUrl(qlBean.url, qlBean.postion);
                    }
                }
            }
        } else {
            // When already playing, the tap pauses and flips the flag back, so repeated taps
            // alternate between pause and resume.
            if (mPlayVoiceService != null) {
                mPlayVoiceService.pause();
            }
            qlBean.isPlaying = false;
            changeUI(qlBean);
        }
    }

    /**
     * 更新时间的线程,每个1秒钟执行一次
     */
    private Runnable setTimeRunnable = new Runnable() {
        @Override
        public void run() {
            int position = mPlayVoiceService.getCurrentPosition();
            if(!StringUtils.isNullOrEmpty(mQlBean.duration)){
                // Re-parsed on every tick because next and previous replace mQlBean, whose
                // duration may differ.
                mDurationInt = Integer.parseInt(mQlBean.duration);
            }
            // It reschedules itself once a second and updates the label and bar only while
            // position is below the duration, never when the duration is unknown (0).
            if ((mDurationInt - position) > 0) {
                audioCurrentTime.setText(secToTime(position / 1000));
                //seekbar改变
                changeSeekbar();
            }
            // Rescheduling is unconditional, so the tick runs until onDestroy removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onBackPressed() {
        // Back press goes through the same path as the back icon, so both return result code 1002
        // to the caller.
        toback();
    }

    private void toback() {
        setResult(1002);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops the self-rescheduling tick, which would otherwise keep
        // running and keep calling into the service after the activity is gone.
        mHandler.removeCallbacks(setTimeRunnable);
        if (mDSPlayAudioManager != null) {
            mDSPlayAudioManager.unbindPlyService();
        }
    }
}
