/*
 * Binds slide covers and titles into gallery rows and marks one position as selected.
 * setSelectItem stores the position and redraws only when it changes. getView then draws the
 * selected view at full size and shrinks and fades the others.
 */
package com.zenratro.expert.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.killer.whale.R;

import java.util.List;

/**
 * Gallery of class slides (cover and title). The selected slide is shown full size, the others
 * smaller and dimmed.
 */
public class GalleryAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<VoiceIndex> mSlides;
	/**
	 * Starts at 0, so the first slide is drawn as selected before any call.
	 */
	private int selectItem = 0;

	public GalleryAdapter(Activity mActivity, List<VoiceIndex> mSlides) {
		this.mActivity = mActivity;
		this.mSlides = mSlides;
	}

	public void setSelectItem(int selectItem) {
		// Skips the redraw when the same position is set again, for example on repeated selection
		// callbacks.
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mSlides.size();
	}

	@Override
	public VoiceIndex getItem(int position) {
		return mSlides.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.gallery_item, parent, false);
			holder = new ViewHolder();
			holder.iv_gallery_cover = (ImageView) convertView.findViewById(R.id.iv_gallery_cover);
			holder.tv_gallery_title = (TextView) convertView.findViewById(R.id.tv_gallery_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VoiceIndex slide = mSlides.get(position);
		// The cover loads through BitmapHelp.getBitmapUtils with flag 1.
		BitmapHelp.getBitmapUtils(mActivity, 1).display(holder.iv_gallery_cover, slide.cover);
		holder.tv_gallery_title.setText(slide.title);
		boolean selected = position == selectItem;
		// Scale and alpha are set in both branches, because a recycled view may carry the other
		// state; unselected slides show at 85% size and 60% opacity.
		convertView.setScaleX(selected ? 1f : 0.85f);
		convertView.setScaleY(selected ? 1f : 0.85f);
		convertView.setAlpha(selected ? 1f : 0.6f);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_gallery_cover;
		TextView tv_gallery_title;
	}
}
