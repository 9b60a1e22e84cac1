package com.zenratro.expert.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Looping carousel of class slides (VoiceIndex covers). With more than one slide the views hold a
 * copy of the last slide in front and of the first at the end. A tap on a slide is passed to
 * ToVideoClass with the slide's index in the list.
 */
public class VideoClassRoomAdapter extends PagerAdapter {

	public interface ToVideoClass {
		void toVideoClass(int position);
	}

	private Context mContext;
	private ArrayList<?> mSlides;
	private List<View> mViews = new ArrayList<View>();
	private ToVideoClass mToVideoClass;

	public VideoClassRoomAdapter(Context mContext, ArrayList<?> mSlides) {
		this.mContext = mContext;
		this.mSlides = mSlides;
	}

	public void setToCardList(ToVideoClass mToVideoClass) {
		this.mToVideoClass = mToVideoClass;
	}

	public void setViews(List<View> views) {
		mViews = views;
		notifyDataSetChanged();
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
		final int index;
		if (mViews.size() == 1) {
			index = 0;
		} else if (position == 0) {
			index = mSlides.size() - 1;
		} else if (position == mViews.size() - 1) {
			index = 0;
		} else {
			index = position - 1;
		}
		Object slide = mSlides.get(index);
		ImageView mIVVideo = (ImageView) v.findViewById(R.id.mIVVideo);
		if (slide instanceof VoiceIndex) {
			BitmapHelp.getBitmapUtils(mContext, 1).display(mIVVideo, ((VoiceIndex) slide).cover);
		}
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mToVideoClass != null) {
					mToVideoClass.toVideoClass(index);
				}
			}
		});
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
