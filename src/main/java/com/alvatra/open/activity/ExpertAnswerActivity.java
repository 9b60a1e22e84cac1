/*
 * Records a voice clip to an MP3 file, lets the user replay it, and posts it to a server, in one
 * of two modes taken from the launching Intent's "type" extra: 1 answers the question passed in
 * "mQlBean", and 2 publishes a radio clip whose title comes from PubRadioDialog. The record button
 * moves recordType from 0 to 1 (startRecord, with two Handler loops for volume and elapsed
 * seconds) and then to 2 (stop), which reveals delete and send; deleteRecord returns it to 0.
 * Sending runs a three-step chain: getQNToken fetches an upload token and key, getQINIU pushes the
 * file through the Qiniu UploadManager, and updateVoice commits the uploaded key with the
 * duration. isRunning guards that chain so taps made while it is in flight are ignored. Playback
 * shares one MediaPlayer with a Timer that feeds the progress ring for the current mode, and with
 * message 10000, which fills the ring when playback completes.
 */
package com.alvatra.open.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.ExoPlayer.self.ZenratroExoMediaPlayer;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSRequestCallBack;
import com.zenratro.expert.utils.DateUtils;
import com.zenratro.expert.utils.DoubleUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.Mp3RecorderSoundMeter;
import com.zenratro.expert.utils.PermissionUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.WXVolumeUtils;
import com.zenratro.expert.view.PubRadioDialog;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.expert.view.RoundProgressBar;
import com.zenratro.killer.whale.R;
import com.alvatra.open.bean.Answer;
import com.alvatra.open.bean.MsgNum;
import com.alvatra.open.bean.VoiceConsult;
import com.gc.materialdesign.widgets.ProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家回答问题
 */

public class ExpertAnswerActivity extends BaseActivity implements View.OnClickListener, PubRadioDialog.PubRadioDialogInterface {
    /**
     * Delay in milliseconds between amplitude polls by mPollTask, so the volume icon refreshes ten
     * times a second while recording.
     */
    private static final int POLL_INTERVAL = 100;
    /**
     * Delay in milliseconds between ticks of mTimeTask; each tick adds one to mTimes, so mTimes
     * counts whole seconds of recording.
     */
    private static final int TIME_INTERVAL = 1000;
    private Context mContext;
    private ImageView mMIVBack;
    private TextView mMTVtitle;
    private RoundImageView mCi_header;
    private TextView mTv_name;
    private TextView mTv_price;
    private TextView mTv_title;
    private TextView mTv_content;
    private ImageView mIv_es_start;
    private RelativeLayout mLl_delete_send;
    private ImageView mIv_es_send;
    private ImageView mIv_es_delete;
    private ImageView mMImageViewSpeaking;
    private ImageView mImageViewVum;
    private PubRadioDialog mPubRadioDialog;
    private ProgressDialog mProcessDialog;
    private RoundProgressBar roundProgressBar;
    private RelativeLayout rl_top1;
    private RelativeLayout rl_top2;
    private TextView tv_time;
    /**
     * Question shown and answered in mode 1, read from the "mQlBean" extra; it is only
     * dereferenced when type is 1, and its qid goes into the commit request.
     */
    private VoiceConsult.DataBean.QlBean mQlBean;
    private ImageView iv_radio;
    private RoundProgressBar rpb_radio;
    private TextView tv_record_time;
    private RelativeLayout mRl_bottom;
    /**
     * Main-thread handler that runs the recording loops and updateProgress; on message 10000 it
     * snaps the ring for the current mode to its maximum, so a finished clip shows a full circle
     * even if the last 10 ms timer tick fell short of the end.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000:
                    if (type == 1) {
                        roundProgressBar.setProgress(roundProgressBar.getMax());
                    } else if (type == 2) {
                        rpb_radio.setProgressPercent(rpb_radio.getMax(), dealString());
                    }
                    break;

            }
        }
    };

    /**
     * Screen mode from the "type" extra: 1 uses roundProgressBar, 2 uses rpb_radio; it is 0 when
     * the extra is absent, in which case none of the mode branches run.
     */
    private int type;
    /**
     * Set when recording starts; it also names the file, and together with endVoiceT it gives the
     * duration sent in updateVoice.
     */
    private long startVoiceT;
    /**
     * Set in stop; for example, a start at 1000 and a stop at 31500 give a duration of 30500 ms.
     */
    private long endVoiceT;
    /**
     * True after a pause, so the next playRecord resumes the prepared player instead of resetting
     * it and reloading the file; deleteRecord clears it.
     */
    private boolean isPause;
    /**
     * File name under the voice folder, built from startVoiceT plus ".mp3"; deleteRecord sets it
     * to empty.
     */
    private String voiceName;
    private int recordType = 0;//0初始状态不录音，1正在录音，2录音结束
    /**
     * Seconds counted by mTimeTask; stop leaves it as is, so it still holds the length of the last
     * take until deleteRecord zeroes it.
     */
    private int mTimes = 0;
    private long videoTIme = 0;
    /**
     * True while the token, upload and commit chain runs; every failure path and the commit
     * response set it back to false.
     */
    private boolean isRunning;
    /**
     * One player is reused for every play of the clip and released in onDestroy.
     */
    MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Replaced with a new Timer before each play, because a cancelled Timer cannot schedule
     * further tasks.
     */
    Timer mTimer = new Timer();

    /**
     * Posted to mHandler by playRecord; it schedules a TimerTask on the Timer's own thread that
     * copies the player position into the current ring, and this keeps running until the Timer is
     * cancelled.
     */
    Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            TimerTask mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // 更新播放进度
                    if (mMediaPlayer.isPlaying()) {
                        if (type == 1) {
                            roundProgressBar.setProgress(mMediaPlayer.getCurrentPosition());
                        } else if (type == 2) {
                            rpb_radio.setProgressPercent(mMediaPlayer.getCurrentPosition(), dealString());
                        }
                    }
                }
            };
            // No initial delay, then one update every 10 ms.
            mTimer.schedule(mTimerTask, 0, 10); // 开始Timer
        }
    };
    /**
     * Radio title accepted in sendText; it is only sent in mode 2.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole screen so it does not sleep during a long
        // recording or playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ex_answer);
        bindViews();
        initData();
        registerListener();
        PermissionUtils.isHasPermission(this);
    }

    /**
     * Looks up every view from ex_answer; include_volume is kept as a plain View because the code
     * only toggles its visibility while recording.
     */
    private void bindViews() {
        roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        rpb_radio = (RoundProgressBar) findViewById(R.id.rpb_radio);
        rl_top1 = (RelativeLayout) findViewById(R.id.rl_top1);
        rl_top2 = (RelativeLayout) findViewById(R.id.rl_top2);
        mMIVBack = (ImageView) findViewById(R.id.mIVBack);
        iv_radio = (ImageView) findViewById(R.id.iv_radio);
        mMTVtitle = (TextView) findViewById(R.id.mTVtitle);
        mCi_header = (RoundImageView) findViewById(R.id.ci_header);
        include_volume = findViewById(R.id.include_volume);
        mTv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        mTv_price = (TextView) findViewById(R.id.tv_price);
        mTv_title = (TextView) findViewById(R.id.tv_title);
        mTv_content = (TextView) findViewById(R.id.tv_content);
        tv_record_time = (TextView) findViewById(R.id.tv_record_time);
        mRl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        mIv_es_start = (ImageView) findViewById(R.id.iv_es_start);
        mLl_delete_send = (RelativeLayout) findViewById(R.id.ll_delete_send);
        mIv_es_send = (ImageView) findViewById(R.id.iv_es_send);
        mIv_es_delete = (ImageView) findViewById(R.id.iv_es_delete);
        mMImageViewSpeaking = (ImageView) findViewById(R.id.mImageViewSpeaking);
        mImageViewVum = (ImageView) findViewById(R.id.mImageViewVum);
    }

    /**
     * Creates the dialogs and the recorder, reads the two Intent extras, then shows the layout for
     * mode 1 (question header, record-time text, roundProgressBar) or mode 2 (radio header,
     * iv_radio button, rpb_radio), with the other mode's views hidden.
     */
    private void initData() {
        mContext = this;

        mMTVtitle.setText("录音");
        mPubRadioDialog = new PubRadioDialog(mContext, true);
        mPubRadioDialog.setmPubRadioDialogInterface(this);
        mProcessDialog = new ProgressDialog(this, "正在发布电台...");
        mProcessDialog.setCancelable(true);
        mProcessDialog.setCanceledOnTouchOutside(true);

        mSensor = new Mp3RecorderSoundMeter();
        mZenratroExoMediaPlayer = new ZenratroExoMediaPlayer(this);
        // Both extras are read before the mode branch, which in mode 1 dereferences mQlBean at
        // once.
        mQlBean = (VoiceConsult.DataBean.QlBean) getIntent().getSerializableExtra("mQlBean");
        type = getIntent().getIntExtra("type", 0);
        roundProgressBar.setText(false);
        rpb_radio.setTypeTime(true);
        // rpb_radio shows time text instead of a percentage, starting at "00:00".
        rpb_radio.setProgressPercent(0, "00:00");
        if (type == 1) {
            rl_top1.setVisibility(View.GONE);
            rl_top2.setVisibility(View.VISIBLE);
            iv_radio.setVisibility(View.GONE);
            tv_record_time.setVisibility(View.VISIBLE);
            roundProgressBar.setVisibility(View.VISIBLE);

            // Each question field falls back to an empty string when it is null or empty.
            if (StringUtils.isNullOrEmpty(mQlBean.u_name)) {
                mTv_name.setText("");
            } else {
                mTv_name.setText(mQlBean.u_name);
            }

            // A zero price is shown as "0"; any other price is formatted by DoubleUtils.dealprice.
            if (mQlBean.price == 0) {
                mTv_price.setText(0 + "");
            } else {
                mTv_price.setText("" + DoubleUtils.dealprice(mQlBean.price));
            }
            if (StringUtils.isNullOrEmpty(mQlBean.u_avatar)) {
                BitmapHelp.getBitmapUtils(mContext, 4).display(mCi_header, "");
            } else {
                BitmapHelp.getBitmapUtils(mContext, 4).display(mCi_header, mQlBean.u_avatar);
            }
            if (StringUtils.isNullOrEmpty(mQlBean.title)) {
                mTv_title.setText("");
            } else {
                mTv_title.setText(mQlBean.title);
            }
            if (StringUtils.isNullOrEmpty(mQlBean.question)) {
                mTv_content.setText("");
            } else {
                mTv_content.setText(mQlBean.question);
            }
            if (StringUtils.isNullOrEmpty(mQlBean.question_at)) {
                tv_time.setText("");
            } else {
                tv_time.setText(mQlBean.question_at);
            }
        } else if (type == 2) {
            tv_record_time.setVisibility(View.GONE);
            rl_top1.setVisibility(View.VISIBLE);
            rl_top2.setVisibility(View.GONE);
            iv_radio.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the unused ring's space in the layout.
            roundProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The back arrow, record, delete, send and both play controls (the ring in mode 1, iv_radio in
     * mode 2) all route to onClick.
     */
    private void registerListener() {
        mMIVBack.setOnClickListener(this);
        mIv_es_start.setOnClickListener(this);
        mIv_es_delete.setOnClickListener(this);
        mIv_es_send.setOnClickListener(this);
        roundProgressBar.setOnClickListener(this);
        iv_radio.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIVBack:
                finish();
                break;
            case R.id.iv_es_start:
                // The record button toggles: state 0 starts and state 1 stops; in state 2 stop has
                // hidden the button, and a tap would change nothing.
                if (recordType == 0) {//未录音状态
                    startRecord();
                } else if (recordType == 1) {
                    stop();
                }
                break;
            case R.id.roundProgressBar:
                playRecord();
                break;
            case R.id.iv_radio:
                playRecord();
                break;
            case R.id.iv_es_send:
                // Mode 1 uploads at once; mode 2 first asks for a title in the dialog, which comes
                // back through sendText.
                if (type == 1) {
                    sendRecord();
                } else if (type == 2) {
                    mPubRadioDialog.show();
                }
                break;
            case R.id.iv_es_delete:
                deleteRecord();
                break;
            default:
                break;
        }
    }

    @Override
    public void sendText(String title) {
        if (StringUtils.isNullOrEmpty(title)) {
            Toast.makeText(mContext, "声音标题不能为空", Toast.LENGTH_SHORT).show();
        } else {
            this.title = title;
            mPubRadioDialog.dismiss();
            sendRecord();
        }
    }

    private void sendRecord() {
        // Ignores the request while an earlier chain is still running, so repeated taps do not
        // start a second upload.
        if (!isRunning) {
            getQNToken();
        }
    }


    private ZenratroExoMediaPlayer mZenratroExoMediaPlayer;
    private View include_volume;
    private Mp3RecorderSoundMeter mSensor;

    /**
     * Builds the "elapsed/total" label for rpb_radio from the player position and the ring
     * maximum, both in milliseconds divided to whole seconds; for example, position 65400 and max
     * 180000 give secToMinute(65) + "/" + secToMinute(180).
     */
    private String dealString() {

        String ss = DateUtils.secToMinute(mMediaPlayer.getCurrentPosition() / 1000) + "/" + DateUtils.secToMinute(rpb_radio.getMax() / 1000);

        return ss;
    }

    /**
     * Toggles playback: a playing clip is paused, a paused clip resumes, and otherwise the
     * recorded file is loaded and played from the start, with the progress timer restarted on
     * every call.
     */
    private void playRecord() {
        // Cancels the old Timer and any pending updateProgress before making a new one, so only
        // one progress task ever writes to the rings.
        mTimer.cancel();
        mHandler.removeCallbacks(updateProgress);
        mTimer = new Timer();
        mHandler.post(updateProgress);


        try {
            if (mMediaPlayer.isPlaying()) {
                // Marks the pause so the next call takes the resume branch instead of reloading
                // the file.
                isPause = true;
                mMediaPlayer.pause();
                roundProgressBar.setText(false);
                iv_radio.setImageResource(R.drawable.ex_radio_start);
            } else {
                roundProgressBar.setText(true);
                iv_radio.setImageResource(R.drawable.ex_radio_pause);
                rpb_radio.setText(true);
                if (isPause) {

                    if (type == 1) {
                        // On resume the player is already prepared, so its duration can set the
                        // ring maximum directly.
                        roundProgressBar.setMax(mMediaPlayer.getDuration());
                    } else if (type == 2) {
                        rpb_radio.setMax(mMediaPlayer.getDuration());
                    }

                    mMediaPlayer.start();
                } else {
                    // Fresh playback always reads the file that startRecord named, under
                    // AppConstant.DASHUVOICEPATH + "/zenratro/".
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(AppConstant.DASHUVOICEPATH + "/zenratro/" + voiceName);
                    // prepare is synchronous, so a missing or unreadable file throws here and
                    // falls to the catch block, which resets the controls.
                    mMediaPlayer.prepare();
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            DsLogUtil.e("max", "mMediaPlayer.getDuration()-222-" + mMediaPlayer.getDuration());

                            if (type == 1) {
                                roundProgressBar.setMax(mp.getDuration());
                            } else if (type == 2) {
                                rpb_radio.setMax(mp.getDuration());
                            }

                        }
                    });

                    // On completion the timer and updateProgress are stopped, and message 10000 is
                    // sent 100 ms later so the full-ring update lands after any last timer tick;
                    // isPause stays false, so the next tap reloads the file from the start.
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mTimer.cancel();
                            mHandler.removeCallbacks(updateProgress);
                            Message msg = new Message();
                            msg.what = 10000;
                            msg.arg1 = mp.getDuration();
                            mHandler.sendMessageDelayed(msg, 100);

                            roundProgressBar.setText(false);

                            iv_radio.setImageResource(R.drawable.ex_radio_start);

                        }
                    });
                    mMediaPlayer.start();
                }
            }
        } catch (Exception e1) {
            // Any playback error puts both rings and the radio button back into their idle,
            // not-playing look and tells the user playback failed.
            e1.printStackTrace();
            roundProgressBar.setText(false);
            rpb_radio.setText(false);
            iv_radio.setImageResource(R.drawable.ex_radio_start);
            Toast.makeText(mContext, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns to state 0: clears the file name and seconds counter, hides delete and send,
     * restores the record button and hint text, stops the progress Timer and resets the player so
     * the next play must load a new file.
     */
    private void deleteRecord() {
        recordType = 0;
        voiceName = "";
        mTimes = 0;
        include_volume.setVisibility(View.GONE);
        mLl_delete_send.setVisibility(View.GONE);
        mIv_es_start.setImageResource(R.drawable.ex_start_record);
        mIv_es_start.setVisibility(View.VISIBLE);
        tv_record_time.setText("注：不限时长，语音回答每被人旁听一次，你从中分成￥0.45");
        isPause = false;
        // The Timer is only cancelled here; playRecord creates a fresh one before scheduling
        // again.
        mTimer.cancel();
        mMediaPlayer.reset();

        if (type == 1) {
            roundProgressBar.setText(false);
            roundProgressBar.setProgress(0);
        } else if (type == 2) {
            rpb_radio.setText(false);
            rpb_radio.setProgressPercent(0, "00:00");
        }
    }

    /**
     * Names the file after the start time in milliseconds, so startVoiceT 123456 gives
     * "123456.mp3" in the voice folder that playback and upload also read.
     */
    private void startRecord() {
        startVoiceT = System.currentTimeMillis();
        voiceName = startVoiceT + ".mp3";
        start(AppConstant.DASHUVOICEPATH + "/zenratro/", voiceName);
    }

    /**
     * Starts the sound meter writing to path plus name, schedules the volume and time loops,
     * enters state 1 and swaps the record button to its stop image.
     */
    private void start(String path, String name) {
        mSensor.start(path, name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        mHandler.postDelayed(mTimeTask, TIME_INTERVAL);
        recordType = 1;
        include_volume.setVisibility(View.VISIBLE);
        mLl_delete_send.setVisibility(View.GONE);
        mIv_es_start.setImageResource(R.drawable.ex_end_record);
        rpb_radio.setProgressPercent(0, "00:00");
        // Shows mTimes, which is 0 after a fresh start or a delete.
        tv_record_time.setText(DateUtils.secToMinute(mTimes));
    }

    /**
     * Records the end time and enters state 2; both loops are removed before the meter stops, so
     * no poll runs against a stopped recorder, and delete and send appear in place of the record
     * button.
     */
    private void stop() {
        endVoiceT = System.currentTimeMillis();
        recordType = 2;
        mHandler.removeCallbacks(mPollTask);
        mHandler.removeCallbacks(mTimeTask);
        mSensor.stop();
        mImageViewVum.setImageResource(R.drawable.ex_volume1);
        rpb_radio.setVisibility(View.VISIBLE);
        include_volume.setVisibility(View.GONE);
        mIv_es_start.setVisibility(View.GONE);
        mLl_delete_send.setVisibility(View.VISIBLE);
    }


    /**
     * Reads the current amplitude, maps it onto the volume icon, and reposts itself every
     * POLL_INTERVAL until stop or onDestroy removes it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitude();
            WXVolumeUtils.updateExpertDisplay(mImageViewVum, amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };
    /**
     * Every second adds one to mTimes and writes it both to the record-time text and to the
     * rpb_radio label, whose progress stays 0 while recording.
     */
    private Runnable mTimeTask = new Runnable() {
        public void run() {
            mTimes++;
            tv_record_time.setText(DateUtils.secToMinute(mTimes));
            rpb_radio.setProgressPercent(0, DateUtils.secToMinute(mTimes));
            mHandler.postDelayed(mTimeTask, TIME_INTERVAL);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recordType == 1) {
            mHandler.removeCallbacks(mPollTask);
            mHandler.removeCallbacks(mTimeTask);
            mSensor.stop();
        }
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        mHandler.removeCallbacks(updateProgress);
        mHandler.removeMessages(10000);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * Step one of sending: isRunning is set before the request so sendRecord ignores repeat taps;
     * the POST returns a JSON body whose "data" field is itself a JSON string holding upload_token
     * and qiniu_key.
     */
    private void getQNToken() {
        isRunning = true;
        DsHttpUtils mDsHttpUtils = new DsHttpUtils(this);
        mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.sample.example/uploadtoken", new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure clears the flag and the dialog so the user can try again.
                isRunning = false;
                mProcessDialog.dismiss();
                Toast.makeText(mContext, "上传语音失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                isRunning = true;
                mProcessDialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // "data" is read as a string and parsed a second time; optString yields an
                    // empty string when a key is absent, and a body that is not JSON lands in the
                    // catch below.
                    String msg = new JSONObject(responseInfo.result.toString()).optString("data");
                    JSONObject object = new JSONObject(msg);
                    String upload_token = object.optString("upload_token");
                    String qiniu_key = object.optString("qiniu_key");
                    getQINIU(upload_token, qiniu_key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    isRunning = false;
                    mProcessDialog.dismiss();
                    Toast.makeText(mContext, "上传语音失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Step two: uploads the recorded file under the given key and token with type "audio/mpeg";
     * when info.error is empty, the callback's first argument is passed to updateVoice, and any
     * error or exception clears isRunning and shows a toast.
     */
    private void getQINIU(String qiniuToken, String qiniu_key) {
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(new File(AppConstant.DASHUVOICEPATH + "/zenratro/" + voiceName), qiniu_key, qiniuToken, new UpCompletionHandler() {

            @Override
            public void complete(String imagepath, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                try {
                    if (StringUtils.isNullOrEmpty(info.error)) {
                        updateVoice(imagepath);
                    } else {
                        mProcessDialog.dismiss();
                        Toast.makeText(mContext, "上传语音失败", Toast.LENGTH_SHORT).show();
                        isRunning = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mProcessDialog.dismiss();
                    Toast.makeText(mContext, "上传语音失败", Toast.LENGTH_SHORT).show();
                    isRunning = false;
                }
            }
        }, new UploadOptions(null, "audio/mpeg", false,
                null, null));
    }

    /**
     * Step three: posts the uploaded key as "url" and the duration, plus qid in mode 1 or title in
     * mode 2, to that mode's commit path.
     */
    private void updateVoice(String path) {
        DsHttpUtils mDsHttpUtils = new DsHttpUtils(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("url", path);
        // Duration is wall-clock milliseconds between the record and stop taps, for example 31500
        // − 1000 = 30500.
        videoTIme = endVoiceT - startVoiceT;
        DsLogUtil.e("time", "videoTIme===" + videoTIme);

        params.addBodyParameter("duration", videoTIme + "");
        String url = "";

        if (type == 1) {
            url = "voice/" + AppConstant.ANSWERCOMMIT;
            params.addBodyParameter("qid", mQlBean.qid + "");
        } else if (type == 2) {
            url = "agree/radio/commit";
            params.addBodyParameter("title", title);
        }
        mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.sample.example/" + url, params, new DSRequestCallBack<String>(this) {

            @Override
            public void continueFunction(ResponseInfo<String> responseInfo) {
                DsLogUtil.e("info", "responseInfo---" + responseInfo.result);
                isRunning = false;
                mProcessDialog.dismiss();
                try {
                    if (type == 1) {
                        Answer mResult = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result, Answer.class);
                        if (mResult.res.equals("success")) {
                            setResult(998, new Intent().putExtra("mQlBean", mResult.data));
                            MsgNum.updateNum(mContext);
                            finish();
                        } else {
                            Toast.makeText(ExpertAnswerActivity.this, mResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    } else if (type == 2) {
                        Answer mResult = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result, Answer.class);
                        if (mResult.res.equals("success")) {
                            setResult(998);
                            finish();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "上传语音失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                isRunning = false;
                Toast.makeText(mContext, "上传语音失败", Toast.LENGTH_SHORT).show();
                mProcessDialog.dismiss();
            }
        });
    }

}
