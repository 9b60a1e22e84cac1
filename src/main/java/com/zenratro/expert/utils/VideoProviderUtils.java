/*
 * Reads the device media store's video entries into VideoLocal objects through the context given
 * to the constructor. It also makes a thumbnail for a video file path.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.zenratro.expert.data.VideoLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机里的视频（媒体库）
 */
public class VideoProviderUtils {

	private final Context mContext;

	public VideoProviderUtils(Context context) {
		mContext = context;
	}

	/** 媒体库中的全部视频，新的在前 */
	public List<VideoLocal> getList() {
		List<VideoLocal> list = new ArrayList<VideoLocal>();
		// Only five columns are requested, and their order fixes the indexes read below: 0 id, 1
		// file path, 2 size, 3 duration, 4 display name.
		Cursor cursor = mContext.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
						MediaStore.Video.Media.DISPLAY_NAME },
				null, null, MediaStore.Video.Media.DATE_ADDED + " desc");
		// A null cursor yields an empty list, never null.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new VideoLocal(cursor.getInt(0), cursor.getString(1), cursor.getLong(2),
						cursor.getLong(3), cursor.getString(4)));
			}
			cursor.close();
		}
		return list;
	}

	/** 视频的缩略图，取不到时为 null */
	public static Bitmap getBitmap(String path) {
		// MINI_KIND asks the platform for its mid-sized thumbnail.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
	}
}
