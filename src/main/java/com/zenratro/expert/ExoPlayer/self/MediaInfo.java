/*
 * Plain data holder for the player name, video and audio decoder names with implementations, and
 * IjkMediaMeta metadata.
 */
package com.zenratro.expert.ExoPlayer.self;

import tv.danmaku.ijk.media.player.IjkMediaMeta;

public class MediaInfo {
    public String mMediaPlayerName;

    public String mVideoDecoder;
    public String mVideoDecoderImpl;

    public String mAudioDecoder;
    public String mAudioDecoderImpl;

    public IjkMediaMeta mMeta;
}
