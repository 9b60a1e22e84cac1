/*
 * Adapts android.media.MediaPlayer to IMediaPlayer. The constructor installs one platform listener
 * of each kind, and each forwards to whichever app listener is set when it fires, passing this
 * wrapper rather than the platform player. A single mPrepared flag decides whether position and
 * duration are read from the platform player or reported as 0. Only the platform's prepared
 * callback raises it; prepareAsync, stop, reset, release and errors lower it. The expected order
 * is setDataSource, prepareAsync, wait for onPrepared, then start.
 */
package com.zenratro.expert.ExoPlayer.self;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * IMediaPlayer on android.media.MediaPlayer (the context is not needed by it). Listener calls come on the thread that created the
 * player (the main thread for every caller). Position and duration read 0 where the platform
 * player cannot report them (idle, preparing, error).
 */
public class ZenratroExoMediaPlayer implements IMediaPlayer {

    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * True only between the platform's prepared callback and the next prepareAsync, stop, reset,
     * release or error. Completion leaves it set, so position and duration stay readable after
     * playback ends.
     */
    private boolean mPrepared = false;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnErrorListener mOnErrorListener;

    public ZenratroExoMediaPlayer(Context context) {
        // Set once here, before any data source, because MediaPlayer only honours the stream type
        // when it is set before preparing.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The app listener field is read when the callback fires, not when it is registered.
        // setOnPreparedListener may therefore be called after construction, even after
        // prepareAsync, as long as preparation has not yet finished.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(ZenratroExoMediaPlayer.this);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(ZenratroExoMediaPlayer.this);
                }
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(ZenratroExoMediaPlayer.this, percent);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // After an error the platform player is in its error state until reset, so
                // position and duration fall back to 0.
                mPrepared = false;
                // Returns false when no app listener is set or the listener declines. MediaPlayer
                // then also calls the completion listener, so a failed source reaches onCompletion
                // too.
                return mOnErrorListener != null && mOnErrorListener.onError(ZenratroExoMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mMediaPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        // Cleared before the call so a previous prepared state does not leak into position reads
        // made while the new source is preparing.
        mPrepared = false;
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void stop() {
        mMediaPlayer.stop();
        // Cleared after stop, because a stopped platform player must be prepared again before it
        // can play or report position.
        mPrepared = false;
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void reset() {
        mPrepared = false;
        mMediaPlayer.reset();
    }

    @Override
    public void release() {
        mPrepared = false;
        mMediaPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        try {
            return mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void seekTo(long msec) {
        // MediaPlayer.seekTo takes an int of milliseconds, so the long is narrowed to int here.
        mMediaPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }
}
