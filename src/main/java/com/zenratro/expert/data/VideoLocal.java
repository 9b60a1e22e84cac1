/*
 * Serializable local video record whose five public fields are all set by its one constructor.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 本地视频：id 为媒体库 id，duration 为毫秒
 */
public class VideoLocal implements Serializable {
	private static final long serialVersionUID = 1L;
	public long id;
	public String path;
	/**
	 * size and duration are long, so values beyond int range fit.
	 */
	public long size;
	public long duration;
	public String displayName;

	public VideoLocal(long id, String path, long size, long duration, String displayName) {
		this.id = id;
		this.path = path;
		this.size = size;
		this.duration = duration;
		this.displayName = displayName;
	}
}
