/*
 * Checks microphone access by actually starting an AudioRecord with the stereo 44.1 kHz 16-bit
 * settings held in the static fields. If recording does not begin, a confirm dialog offers to open
 * the app settings or finishes the activity. In both branches the recorder is released, and the
 * result tells whether recording began.
 */
package com.zenratro.expert.utils;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.provider.Settings;

import com.zenratro.expert.listener.QDConfirmListener;

/**
 *权限工具类
 *       <uses-permission android:name="android.permission.RECORD_AUDIO"/>
 */
public class PermissionUtils {
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    //设置采样率
    public static int sampleRateInHz = 44100;
    //设置录音的声道,双声道
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    //采样格式,16比特PCM
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSizeInBytes = 0;
    /**
     * 判断录音权限是否开启
     *
     * @return true 表示有权限, false 表示无权限
     */
    public static boolean isHasPermission(final Activity context) {
        boolean result = false;
        bufferSizeInBytes = 0;
        // The minimum buffer size is kept in the static field, so later reads see the value from
        // the most recent check.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        //利用录音机检测是否有录音权限
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        try {
            // startRecording throws IllegalStateException when the recorder failed to initialise;
            // it is printed and the state check below decides the result.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // When access is refused, recording never starts, so the state differs from
        // RECORDSTATE_RECORDING and this branch shows the dialog.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            //录音开启失败，提示去设置中开启权限
            UtilDialog.showConfirmDialog(context,"录音权限", "您没有获取录音权限，请点击设置按钮进行设置","设置录", "取消", new QDConfirmListener() {
                @Override
                public void onOk() {

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    context.startActivity(intent);

                }

                @Override
                public void onCancel() {
                    // Cancelling closes the calling activity.
                    context.finish();
                }
            }, false);
            audioRecord.release();
            result = false;
        } else {
            //录音权限开启了
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            result = true;
        }
        return result;
    }
}
