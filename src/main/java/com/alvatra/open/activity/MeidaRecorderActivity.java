/*
 * Runs a recording screen: start records through MovieRecorderView until the view reports the end,
 * stop ends it at once, and switchover stops and flips the camera. Both endings go through
 * recorderOver, which checks the file, measures it and hands it back to the caller.
 */
package com.alvatra.open.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenratro.expert.data.VideoLocal;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.killer.whale.R;
import com.alvatra.open.view.audioplayer.MovieRecorderView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Records a video through MovieRecorderView and, when recording ends, builds a VideoLocal for the
 * file it produced and hands it back as result 10002 under "VideoLocal", as VoiceAllVideosActivity does.
 */
public class MeidaRecorderActivity extends BaseActivity {

    /**
     * Fixed id put into the VideoLocal this screen returns.
     */
    public static final int ID = -1607;
    /**
     * 视频/视频控件
     */
    private MovieRecorderView movieRV;

    /**
     * 开始/停止录制视频按钮
     */
    private Button startBtn, stopBtn;

    /**
     * 切换摄像头按钮
     */
    private Button switchover;


    /**
     * 视频录音的信息
     */
    VideoLocal mVideoLocal;
    /**
     * 播放视频
     */
    private MediaPlayer player;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meida_recorder);
        initViews();
        initEvents();
        init();
    }

    private void init() {
        player = new MediaPlayer();
    }


    private void initViews() {
        movieRV = findViewById(R.id.moive_rv);
        startBtn = findViewById(R.id.start_btn);
        stopBtn = findViewById(R.id.stop_btn);
        switchover = findViewById(R.id.switchover);
    }

    private void initEvents() {
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finish listener leads to the same recorderOver as the stop button.
                movieRV.record(new MovieRecorderView.OnRecordFinishListener() {

                    @Override
                    public void onRecordFinish() {
                        Toast.makeText(MeidaRecorderActivity.this, "录制完毕！", Toast.LENGTH_SHORT).show();
                        recorderOver();
                    }
                }, 0);
            }
        });
        stopBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(MeidaRecorderActivity.this, "录制完毕！", Toast.LENGTH_SHORT).show();
                movieRV.stop();
                recorderOver();
            }
        });
        switchover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping before the switch ends the current take without calling recorderOver.
                movieRV.stop();
                movieRV.switchover();
            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops recording but returns no result.
        movieRV.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void recorderOver()
    {
        File mVecordFile = movieRV.getmVecordFile();
        if (!mVecordFile.exists()){
            Toast.makeText(this,"文件不存在！",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        long filelength = 0;
        try (FileInputStream fis = new FileInputStream(mVecordFile)) {
            // available() is taken as the file length; if opening or reading fails, the length
            // stays 0.
            filelength = fis.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // getTimeCount is taken as seconds and scaled to milliseconds, so 8 becomes 8000.
        long duration = movieRV.getTimeCount() * 1000;
        mVideoLocal = new VideoLocal(ID, mVecordFile.getAbsolutePath(), filelength, duration,null);
        // Result code 10002 and the "VideoLocal" extra are what the caller checks.
        setResult(10002, new Intent().putExtra("VideoLocal", mVideoLocal));
        finish();
    }




}
