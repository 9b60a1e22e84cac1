/*
 * Binds to PlayVoiceService and hands the service to the caller through PlayVoiceServiceInterface
 * once the connection arrives; play, pause and URL playback go straight to that service. The play
 * list, current index and current URL are static, so every instance and the reset and clear calls
 * share one state. lastAudio and nextAudio stop playback and move the shared index with
 * wrap-around, leaving the new item to the callback. unbindPlyService releases the binding.
 */
package com.alvatra.open.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenratro.expert.utils.DsLogUtil;
import com.alvatra.open.bean.RadioInfo;
import com.alvatra.open.service.PlayVoiceService;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放音频的工具类 先回调一次返回获取的服务
 * 实现回调
 */

public class DSPlayAudioManager {

    private Context mContext;
    /**
     * Set from bindService's return value and again on connection. unbindPlyService checks it, so
     * it unbinds only after the bind request was accepted.
     */
    boolean bindFlag = false;
    private ServiceConnection serviceConnection;
    private PlayVoiceService mPlayVoiceService;
    private PlayVoiceServiceInterface mPlayVoiceServiceInterface; //获得播放的服务
    /**
     * Static and shared by all instances. The list constructor stores the caller's list itself,
     * not a copy.
     */
    public static List<RadioInfo.DataBean.RadioListBean> mListData = new ArrayList<>(); //播放的数据
    public static int currentPostion = 0; //正在播放的第几个
    public static String plyNowUrl = ""; //正在播放的是哪一个

    /**
     * 重置播放列表和状态
     */
    public static void initDSPlayAudioManager() {
        // Assigns a fresh list rather than clearing the old one, so a list handed in earlier is
        // left untouched.
        mListData = new ArrayList<>();
        currentPostion = 0;
        plyNowUrl = "";
    }

    //播放多个音频
    public DSPlayAudioManager(Context mContext, List<RadioInfo.DataBean.RadioListBean> mListData, PlayVoiceServiceInterface mPlayVoiceServiceInterface) {
        this.mContext = mContext;
        // Replaces the shared list for all instances. The service arrives later in
        // onServiceConnected. Until then play and pause do nothing, and the skip calls report an error.
        DSPlayAudioManager.mListData = mListData;
        this.mPlayVoiceServiceInterface = mPlayVoiceServiceInterface;
        bindPlyService();
    }


    //只播一个音频
    public DSPlayAudioManager(Context mContext, PlayVoiceServiceInterface mPlayVoiceServiceInterface) {
        this.mContext = mContext;
        this.mPlayVoiceServiceInterface = mPlayVoiceServiceInterface;
        bindPlyService();
    }

    private void bindPlyService() {
        serviceConnection = new ServiceConnection() { //连接这个服务
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to PlayVoiceService.MyPlayVoiceService and asked for the
                // service object, which is stored for the other methods.
                PlayVoiceService.MyPlayVoiceService mMyPlayVoiceService = (PlayVoiceService.MyPlayVoiceService) service;
                mPlayVoiceService = mMyPlayVoiceService.getMyPlayVoiceService();
                // Keeps the binding marked once the connection arrives.
                bindFlag = true;
                mPlayVoiceServiceInterface.getPlayVoiceService(mPlayVoiceService);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE creates the service if needed, and the return value tells whether the
        // bind request was accepted.
        bindFlag = mContext.bindService(new Intent(mContext, PlayVoiceService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }


    public void unbindPlyService() {
        // Skips unbinding when binding did not succeed; the flag is cleared first so a second
        // call does nothing.
        if (bindFlag) {
            bindFlag = false;

            if (serviceConnection!=null && mContext!=null){
                mContext.unbindService(serviceConnection);

            }
        }
    }


    //上一个
    public void lastAudio(final LastInterface mLastInterface) {
        if (mPlayVoiceService == null || mListData == null || mListData.size() == 0) {
            DsLogUtil.log("lastAudio() mPlayVoiceService 或者 mListData 是空");
            mLastInterface.lastError(mPlayVoiceService);
            return;
        }
        // Example: with three items, index 0 becomes 3 here, then 2 after the decrement, wrapping
        // to the last item.
        if (mListData != null && currentPostion <= 0) {
            currentPostion = mListData.size();  //循环 最后一个到第一个
        }

        // Stops current playback before the index moves; starting the chosen item is left to
        // lastSuccess.
        mPlayVoiceService.stop();
        currentPostion--;
        mLastInterface.lastSuccess(mPlayVoiceService);
    }


    //下一个
    public void nextAudio(final NextInterface mNextInterface) {

        if (mPlayVoiceService == null || mListData == null || mListData.size() == 0) {
            DsLogUtil.log("nextAudio() mPlayVoiceService 或者 mListData 是空");
            mNextInterface.nextError(mPlayVoiceService);
            return;
        }

        // Example: with three items, index 2 becomes -1, then 0 after the increment, wrapping to
        // the first item. An index past the end also wraps to 0.
        if (mListData != null && currentPostion >= mListData.size() - 1) {
            currentPostion = -1; //循环 第一个 到最后一个
        }
        mPlayVoiceService.stop();
        currentPostion++;
        mNextInterface.nextSuccess(mPlayVoiceService);
    }

    /**
     * 播放
     */
    public void play() {
        if (mPlayVoiceService != null) {
            mPlayVoiceService.start();
        }

    }

    /**
     * 暂停
     *
     */
    public void pause() {
        if (mPlayVoiceService != null) {
            mPlayVoiceService.pause();
        }

    }

    /**
     * 快速播放url
     *
     * @param url 播放链接
     */
    public void qucikPlayUrl(String url, int currentPostion) {
        // The shared index is set even when the service is not yet connected, in which case the
        // URL is not passed on.
        DSPlayAudioManager.currentPostion = currentPostion;
        if (mPlayVoiceService != null) {
            mPlayVoiceService.setPlayUrl(url);
        }

    }


    /**
     * 清空 List集合的数据
     */
    public void clear() {
        // Empties the shared list in place, which is also the list the caller passed to the list
        // constructor.
        if (mListData != null) {
            mListData.clear();
        }
        currentPostion = 0;
        plyNowUrl = "";
    }


    public interface PlayVoiceServiceInterface {
        void getPlayVoiceService(PlayVoiceService mPlayVoiceService);

    }

    public interface LastInterface {
        void lastSuccess(PlayVoiceService mPlayVoiceService);

        void lastError(PlayVoiceService mPlayVoiceService);
    }

    public interface NextInterface {
        void nextSuccess(PlayVoiceService mPlayVoiceService);

        void nextError(PlayVoiceService mPlayVoiceService);
    }


}
