package com.zenratro.expert.ExoPlayer.self;

import java.io.IOException;

/**
 * Byte source read by absolute position rather than a running stream offset.
 */
public interface IMediaDataSource {

    /**
     * read data to buffer
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    /**
     * get data totalsize
     */
    long getSize() throws IOException;

    /**
     * release resource
     */
    void close() throws IOException;
}
