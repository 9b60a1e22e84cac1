/*
 * Feeds a ViewPager with prebuilt page views and fills each page's image from a list of slides,
 * with one extra page at each end so the pager can wrap around. instantiateItem maps a page
 * position to a slide and loads its url, and isDetail picks which image loader is used.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenratro.expert.data.Shuffling;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;
import java.util.List;

public class ActionDetailAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<View> listView;
	private ArrayList<Shuffling> listData;
	private Shuffling slide;
	private boolean isDetail = true;

	public boolean isDetail() {
		return isDetail;
	}

	public void setDetail(boolean isDetail) {
		this.isDetail = isDetail;
	}

	/**
	 * views is cast, so it must be an ArrayList; it should hold two more views than there are
	 * slides.
	 */
	public ActionDetailAdapter(Context context, ArrayList<Shuffling> mShuffing,
			List<View> views) {
		mContext = context;
		listData = mShuffing;
		listView = (ArrayList<View>) views;
	}

	@Override
	public int getCount() {
		return listView.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Removes the same prebuilt view that instantiateItem added, looked up by position.
	 */
	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView(listView.get(position));
	}

	@Override
	public Object instantiateItem(View view, int position) {
		View v = listView.get(position);
		((ViewGroup) view).addView(v, 0);
		ImageView mIVVideo = (ImageView) v.findViewById(R.id.mIVVideo);
		if (v != null) {
			// 首尾两页用于循环滑动，分别显示最后一张和第一张
			if (position == 0) {
				slide = listData.get(listData.size() - 1);
			} else if (position == listView.size() - 1) {
				slide = listData.get(0);
			} else {
				slide = listData.get(position - 1);
			}
			if (isDetail) {
				BitmapHelp.getBitmapUtils(mContext, 1).display(mIVVideo,
						slide.url);
			} else {
				BitmapHelp.setImage(mContext, mIVVideo, slide.url);
			}
		}
		return v;
	}

}
