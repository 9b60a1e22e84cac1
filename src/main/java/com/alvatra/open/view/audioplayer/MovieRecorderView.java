/*
 * Shows a camera preview and records an MP4 into app storage, with a horizontal progress bar
 * below. The camera opens when the surface is created and closes when it is destroyed or the view
 * is detached. record() unlocks the camera for a MediaRecorder and starts a one-second timer whose
 * ticks are posted to the main thread. stop() ends the recording and relocks the camera while the
 * preview keeps running.
 */
package com.alvatra.open.view.audioplayer;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera preview that records an MP4 video (camera picture plus microphone) with a progress bar.
 * Recording ends when stop() is called or on its own after RECORD_MAX_TIME seconds, which calls
 * the listener passed to record().
 */
@SuppressWarnings("deprecation")
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener {

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    /**
     * In seconds; the progress bar advances one step per second up to this.
     */
    private static final int RECORD_MAX_TIME = 10;
    private final SurfaceView mSurfaceView;
    private final ProgressBar mProgressBar;
    /**
     * Timer ticks run on a background thread and are posted here to touch the views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private MediaRecorder mMediaRecorder;
    private Timer mTimer;
    private OnRecordFinishListener mOnRecordFinishListener;
    private int mTimeCount;
    private File mVecordFile;

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSurfaceView = new SurfaceView(context);
        // The surface takes all the height left above the progress bar.
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(RECORD_MAX_TIME);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        // The camera opens only once a surface exists, since the preview needs the holder.
        initCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
        freeCameraResource();
        mSurfaceHolder = null;
    }

    private void initCamera() {
        // Releases any camera already open so only one is held.
        freeCameraResource();
        try {
            mCamera = Camera.open(mCameraId);
            if (mCamera == null) {
                return;
            }
            // Rotates the preview 90 degrees for portrait; the recorded file's rotation comes from
            // orientationHint instead.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            freeCameraResource();
        }
    }

    private void freeCameraResource() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** 切换前后摄像头 */
    public void switchover() {
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Without a surface only the id changes; the next surfaceCreated opens that camera.
        if (mSurfaceHolder != null) {
            initCamera();
        }
    }

    /**
     * Starts recording into a new file; orientationHint is the rotation in degrees written into
     * the video for players.
     */
    public void record(final OnRecordFinishListener onRecordFinishListener, int orientationHint) {
        // Any recording in progress is stopped first, so only one recorder exists.
        stop();
        mOnRecordFinishListener = onRecordFinishListener;
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // getExternalFilesDir returns null when external storage is unavailable, so the cache dir
        // is used instead.
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        dir.mkdirs();
        mVecordFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        try {
            if (mCamera == null && mSurfaceHolder != null) {
                initCamera();
            }
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOnErrorListener(this);
            if (mCamera != null) {
                // The camera must be unlocked before MediaRecorder can use it; stop() locks it
                // again.
                mCamera.unlock();
                mMediaRecorder.setCamera(mCamera);
            }
            if (mSurfaceHolder != null) {
                mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            }
            // MediaRecorder needs this order: sources, then output format, then size, bit rate and
            // encoders, then the output file, prepare and start.
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoSize(640, 480);
            mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            mMediaRecorder.setOrientationHint(orientationHint);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            // Any failure releases the recorder and returns without starting the timer.
            e.printStackTrace();
            stop();
            return;
        }
        mTimeCount = 0;
        mProgressBar.setProgress(0);
        mTimer = new Timer();
        // Ticks every second after a one-second delay. Example: the 10th tick brings the count to
        // RECORD_MAX_TIME, so recording stops and the listener is called.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick posted before stop() cancelled the timer is dropped here.
                        if (mTimer == null) {
                            return;
                        }
                        mTimeCount++;
                        mProgressBar.setProgress(mTimeCount);
                        if (mTimeCount >= RECORD_MAX_TIME) {
                            stop();
                            if (mOnRecordFinishListener != null) {
                                mOnRecordFinishListener.onRecordFinish();
                            }
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    /** 停止录制，摄像头预览继续 */
    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            try {
                // MediaRecorder.stop throws when nothing was recorded yet; the recorder is still
                // released.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mCamera != null) {
                try {
                    mCamera.lock();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Recorder errors end the recording the same way as stop(), without calling the finish
        // listener.
        stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
        // Detaching also frees the camera, so it is not held after the view is gone.
        freeCameraResource();
    }

    /** 录制的秒数 */
    public int getTimeCount() {
        return mTimeCount;
    }

    /** 录制的文件；尚未录制时是一个不存在的文件 */
    public File getmVecordFile() {
        return mVecordFile != null ? mVecordFile : new File(getContext().getCacheDir(), "none.mp4");
    }
}
