package com.zenratro.expert.ExoPlayer.self;

/**
 * Plain public-field holder; each field is null until assigned.
 */
public class MediaInfo {
    public String mMediaPlayerName;

    public String mVideoDecoder;
    public String mVideoDecoderImpl;

    public String mAudioDecoder;
    public String mAudioDecoderImpl;

    public IjkMediaMeta mMeta;
}
