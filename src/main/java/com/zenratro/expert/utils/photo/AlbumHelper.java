/*
 * Lists every image in the external media store as ImageItem objects, joining each image to its
 * thumbnail path by image id. The helper is a lazily created singleton. Its ContentResolver is set
 * by init, or on the first call of getAllImageData.
 */
package com.zenratro.expert.utils.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从媒体库读取相册图片
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private ContentResolver cr;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/** 全部图片，新的在前；一张也没有时为 null */
	public List<ImageItem> getAllImageData(Context context) {
		// init is optional; only the first context supplies the resolver, and later contexts are
		// ignored.
		if (cr == null) {
			init(context);
		}
		// Thumbnail paths are keyed by image id as a string; if an image has several thumbnail
		// rows, the last one read wins.
		Map<String, String> thumbs = new HashMap<String, String>();
		Cursor t = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null,
				null, null);
		if (t != null) {
			while (t.moveToNext()) {
				thumbs.put(t.getString(0), t.getString(1));
			}
			t.close();
		}
		List<ImageItem> list = new ArrayList<ImageItem>();
		Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		if (c != null) {
			while (c.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = c.getString(0);
				item.imagePath = c.getString(1);
				// An image with no thumbnail row gets a null thumbnailPath, and BitmapCache then
				// decodes the original instead.
				item.thumbnailPath = thumbs.get(item.imageId);
				list.add(item);
			}
			c.close();
		}
		// Returns null rather than an empty list, so callers must check for null.
		return list.isEmpty() ? null : list;
	}
}
