/*
 * Returns a video thumbnail scaled and center-cropped to a fixed square size. The unscaled
 * MediaStore mini thumbnails are cached in a static map keyed by the media id as a string.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.zenratro.killer.whale.R;

import java.util.HashMap;

public class VideoCommFunction {
    /**
     * Holds at most 100 entries. When it reaches 100, the whole map is cleared before the next
     * insert. A null thumbnail is stored as well, but get returns null for it, so it is fetched
     * again on the next call.
     */
    public static HashMap<String,Bitmap> videoCache = new HashMap<String,Bitmap>();

    public static Bitmap thumbnail(long id, Context context){
        Bitmap bitmap1 = videoCache.get(String.valueOf(id));
        if(bitmap1 == null){
            bitmap1 = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                    id, MediaStore.Video.Thumbnails.MINI_KIND, null);
            if(videoCache.size() >= 100){
                videoCache.clear();
            }
            videoCache.put(String.valueOf(id), bitmap1);
        }

        return resizeBitmap(bitmap1,
                (int)context.getResources().getDimension(R.dimen.dd_dimen_170px),
                (int)context.getResources().getDimension(R.dimen.dd_dimen_170px));
    }

    /**
     * extractThumbnail scales and center-crops to exactly the given size. A null bitmap is
     * returned unchanged.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int mWidth, int mHeight){
        if(bitmap != null){
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, mWidth, mHeight);
        }
        return bitmap;
    }
}
