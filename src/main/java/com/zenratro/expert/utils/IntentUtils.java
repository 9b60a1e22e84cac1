/*
 * Starts the in-app image picker for a result, passing how many photos are already chosen and the
 * upper limit, under the request code SELECT_PHOTO.
 */
package com.zenratro.expert.utils;

import android.app.Activity;
import android.content.Intent;

import com.zenratro.expert.activity.ImageGridActivity;

/**
 * 打开常用页面
 */
public class IntentUtils {

	/**
	 * Request code to compare against in onActivityResult, so it must differ from other codes used
	 * by the same activity.
	 */
	public static final int SELECT_PHOTO = 10001;

	/**
	 * 打开相册选图：已选 size 张，最多 maxNum 张。选好的路径以 "datalist" 返回，结果码 10001
	 */
	public static void selectPhoto(int size, int maxNum, Activity activity) {
		Intent intent = new Intent(activity, ImageGridActivity.class);
		intent.putExtra("size", size);
		intent.putExtra("maxNum", maxNum);
		activity.startActivityForResult(intent, SELECT_PHOTO);
	}
}
