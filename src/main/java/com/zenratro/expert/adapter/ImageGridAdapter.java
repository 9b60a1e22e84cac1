/*
 * Binds album photos in a grid and keeps each selection flag on the ImageItem objects of the list.
 * getView tags the image view with the item's path and asks BitmapCache for the thumbnail. The
 * callback sets the bitmap only while that tag still matches, so a recycled cell does not show a
 * late bitmap for another photo. A click listener, replaced on each bind, toggles the item,
 * updates selectTotal, posts a Handler message and reports the new count to TextCallback.
 */
package com.zenratro.expert.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenratro.expert.utils.photo.BitmapCache;
import com.zenratro.expert.utils.photo.ImageItem;
import com.zenratro.killer.whale.R;

import java.util.List;

/**
 * Album grid with a check mark per photo. Tapping a photo selects or unselects it and tells the
 * handler: 40002 (obj path) selected, 40001 (obj path) unselected, 0 the limit is reached.
 * total photos were picked before, so at most maxNum - total more can be selected. TextCallback
 * hears the number selected here.
 */
public class ImageGridAdapter extends BaseAdapter {

	public interface TextCallback {
		void onListen(int count);
	}

	private Activity mActivity;
	private List<ImageItem> dataList;
	private Handler mHandler;
	private int total;
	private int maxNum;
	/**
	 * Starts at 0 and is changed only by taps in this adapter, not by items passed in already
	 * selected.
	 */
	private int selectTotal = 0;
	private TextCallback textcallback;
	/**
	 * One cache per adapter, shared by all cells and used through the callback below.
	 */
	private BitmapCache cache = new BitmapCache();
	private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			// 格子已被复用给别的图片时不再设置
			if (imageView != null && bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	public ImageGridAdapter(Activity mActivity, List<ImageItem> dataList, Handler mHandler, int total, int maxNum) {
		this.mActivity = mActivity;
		this.dataList = dataList;
		this.mHandler = mHandler;
		this.total = total;
		this.maxNum = maxNum;
	}

	public void setTextCallback(TextCallback textcallback) {
		this.textcallback = textcallback;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.image_grid_item, parent, false);
			holder = new ViewHolder();
			holder.iv_grid_image = (ImageView) convertView.findViewById(R.id.iv_grid_image);
			holder.iv_grid_select = (ImageView) convertView.findViewById(R.id.iv_grid_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageItem item = dataList.get(position);
		// Set before displayBmp so the callback can compare params[0] with the tag the view
		// carries when the bitmap arrives.
		holder.iv_grid_image.setTag(item.imagePath);
		cache.displayBmp(holder.iv_grid_image, item.thumbnailPath, item.imagePath, callback);
		// Redrawn on every bind, because a recycled cell still shows the mark of its previous
		// photo.
		holder.iv_grid_select.setImageResource(item.isSelected ? R.drawable.checked_question : R.drawable.check_question);
		// The listener captures the final item and holder of this bind, so a tap always acts on
		// the photo the cell now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isSelected) {
					item.isSelected = false;
					selectTotal--;
					Message.obtain(mHandler, 40001, item.imagePath).sendToTarget();
				} else if (total + selectTotal < maxNum) {
					item.isSelected = true;
					selectTotal++;
					Message.obtain(mHandler, 40002, item.imagePath).sendToTarget();
				} else {
					// Returns early, so neither the check mark nor TextCallback changes when the
					// limit is reached.
					mHandler.sendEmptyMessage(0);
					return;
				}
				// Only the tapped cell's mark is redrawn, so no notifyDataSetChanged is needed.
				holder.iv_grid_select.setImageResource(item.isSelected ? R.drawable.checked_question : R.drawable.check_question);
				if (textcallback != null) {
					textcallback.onListen(selectTotal);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_grid_image;
		ImageView iv_grid_select;
	}
}
