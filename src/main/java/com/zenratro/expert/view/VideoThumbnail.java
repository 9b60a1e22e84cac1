package com.zenratro.expert.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView showing the MediaStore thumbnail of a local video. fetchImage loads it off the main
 * thread; a later call for another video wins over an earlier one still loading.
 */
public class VideoThumbnail extends ImageView {

	private long mVideoId = -1;

	public VideoThumbnail(Context context) {
		super(context);
	}

	public VideoThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoThumbnail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void fetchImage(final long videoId) {
		mVideoId = videoId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContext().getContentResolver(),
						videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
				post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && mVideoId == videoId) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}
}
