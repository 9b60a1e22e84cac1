package com.zenratro.expert.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.killer.whale.R;

import java.util.List;

/**
 * Looping carousel of picture urls. The views list holds two pages more than the urls: a copy of
 * the last picture in front and a copy of the first at the end. flag picks the BitmapHelp loader.
 */
public class BookSliderAdapter extends PagerAdapter {

	private Context mContext;
	private List<String> mUrls;
	private List<View> mViews;
	private int flag;

	public BookSliderAdapter(Context context, List<String> urls, List<View> views, int flag) {
		mContext = context;
		mUrls = urls;
		mViews = views;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mViews.get(position);
		container.addView(v);
		ImageView mIVVideo = (ImageView) v.findViewById(R.id.mIVVideo);
		String url;
		// 首尾两页用于循环滑动，分别显示最后一张和第一张
		if (position == 0) {
			url = mUrls.get(mUrls.size() - 1);
		} else if (position == mViews.size() - 1) {
			url = mUrls.get(0);
		} else {
			url = mUrls.get(position - 1);
		}
		BitmapHelp.getBitmapUtils(mContext, flag).display(mIVVideo, url);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
