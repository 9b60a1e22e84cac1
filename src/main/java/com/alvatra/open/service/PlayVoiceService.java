/*
 * Wraps a single ExoPlayer-based player created in onCreate and released in onDestroy. Clients
 * bind, get the service through MyPlayVoiceService and call its methods, which mostly forward to
 * the player and swallow IllegalStateException. Buffering percent is tracked separately to derive
 * a buffered position.
 */
package com.alvatra.open.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenratro.expert.ExoPlayer.self.IMediaPlayer;
import com.zenratro.expert.ExoPlayer.self.ZenratroExoMediaPlayer;

/**
 * Bound service that plays one audio url at a time. setPlayUrl loads the url and starts it as
 * soon as it is prepared; the listeners set here hear that player's preparation and completion.
 */
public class PlayVoiceService extends Service {

    private final MyPlayVoiceService mBinder = new MyPlayVoiceService();
    private ZenratroExoMediaPlayer mPlayer;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    /**
     * Last buffering percent, 0 to 100; reset whenever a new source is loaded or playback stops.
     */
    private int mBufferPercent = 0;

    public class MyPlayVoiceService extends Binder {
        public PlayVoiceService getMyPlayVoiceService() {
            return PlayVoiceService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new ZenratroExoMediaPlayer(this);
        mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Starts before notifying the client listener, so the client already sees a
                // playing player.
                mp.start();
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                mBufferPercent = percent;
            }
        });
        mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Errors reset the player and are reported as handled.
                mp.reset();
                return true;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mPlayer.release();
        super.onDestroy();
    }

    /** 播放新的链接（从头开始） */
    public void setPlayUrl(String url) {
        // Reset first so a new url can be set whatever state the previous one left.
        mPlayer.reset();
        mBufferPercent = 0;
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // On a bad source the player is left reset, with nothing loaded.
            mPlayer.reset();
        }
    }

    public void start() {
        try {
            mPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /** 停止并回到未加载状态，位置归零 */
    public void stop() {
        mPlayer.reset();
        mBufferPercent = 0;
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        try {
            mPlayer.seekTo(msec);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public int getCurrentPosition() {
        return (int) mPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    /** 已缓冲到的位置（毫秒） */
    public long getBufferedPostion() {
        // Example: duration 200000 ms at 25 percent gives 50000 ms; the product is computed as a
        // long.
        return mPlayer.getDuration() * mBufferPercent / 100;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }
}
