/*
 * Serializable record of one gallery image: its id, paths and a selection flag.
 */
package com.zenratro.expert.utils.photo;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {
	public String imageId;
	/** 缩略图路径，没有时为 null */
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
