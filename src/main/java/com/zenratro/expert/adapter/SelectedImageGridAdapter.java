package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenratro.expert.utils.photo.Bimp;

import java.io.IOException;
import java.util.List;

/**
 * Square thumbnails of the photos picked for a message (local paths).
 */
public class SelectedImageGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mPaths;

	public SelectedImageGridAdapter(Context mContext, List<String> mPaths) {
		this.mContext = mContext;
		this.mPaths = mPaths;
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public String getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int size = mContext.getResources().getDisplayMetrics().widthPixels / 5;
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		try {
			imageView.setImageBitmap(Bimp.revitionImageSize(mPaths.get(position)));
		} catch (IOException e) {
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
