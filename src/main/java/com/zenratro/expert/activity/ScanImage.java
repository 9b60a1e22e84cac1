/*
 * Full-screen viewer that pages through the images passed in the "iamges" extra, starting at the
 * pager index from the "position" extra. It builds one page per image plus a sentinel page before
 * and after them, so n images give n + 2 pages. When a sentinel page is selected, onPageSelected
 * jumps without animation to the real page at the other end, which makes the pager wrap around. A
 * row of indicator dots is built with one dot per page but kept hidden, and tapping any image
 * closes the viewer.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenratro.expert.adapter.ActionDetailAdapter;
import com.zenratro.expert.data.Shuffling;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.view.CtroSrollViewPager;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.scanimage)
public class ScanImage extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ActionDetailAdapter mViewPagerAdapter;
	private List<View> views;
	@ViewInject(R.id.mViewPagerVideo)
	private CtroSrollViewPager mViewPagerVideo;
	@ViewInject(R.id.mViewGroup)
	private LinearLayout mViewGroup;
	private List<ImageView> tips;
	private ArrayList<Shuffling> mShuffing;
	private int selectPostion;
	private int mSelectPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "detail";
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initData(savedInstanceState);

	}

	private void initData(Bundle savedInstanceState) {
		views = new ArrayList<View>();
		tips = new ArrayList<ImageView>();
		mShuffing = new ArrayList<Shuffling>();
		// Used as the pager index unchanged, so 1 is the first image and 0 or n + 1 are the
		// sentinel pages.
		selectPostion = getIntent().getIntExtra("position", 0);
		// This replaces the empty list created just above; without the extra it is null and no
		// pages or dots are built.
		mShuffing = (ArrayList<Shuffling>) getIntent().getSerializableExtra(
				"iamges");
		mViewPagerVideo.setOnPageChangeListener(this);
		addVedioToVP();
		mViewGroup.setVisibility(View.GONE);
	}

	private void addVedioToVP() {
		if (mShuffing != null && mShuffing.size() != 0) {
			LayoutInflater inflater;
			// two extra pages around the images for the looping pager
			for (int i = 0; i < mShuffing.size() + 2; i++) {
				View view;
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.scan_item, null);
				ImageView mImage = (ImageView) view.findViewById(R.id.mIVVideo);
				mImage.setOnClickListener(mOnclckerItem);
				views.add(view);
			}
		}

		// One dot per page, sentinels included, so dot i matches pager index i. With 3 images
		// there are 5 dots: 0 and 4 hidden, 1 highlighted, 2 and 3 plain.
		for (int j = 0; j < views.size(); j++) {
			ImageView imageView = new ImageView(ScanImage.this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(32, 32);
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			tips.add(imageView);
			if (j == 0) {
				imageView.setVisibility(View.GONE);
			} else if (j == 1)// 预设显示第一个页面
			{
				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.lunbo_p);
			} else if (j > 1 && j < views.size() - 1) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.lunbo);
			} else {
				imageView.setVisibility(View.GONE);
			}
			mViewGroup.addView(imageView);
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
					imageView.getLayoutParams());
			marginParams.setMargins((int) getResources().getDimension(
					R.dimen.dd_dimen_8px), 0, 0, 0);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					marginParams);
			imageView.setLayoutParams(layoutParams);
			// This second call is the one left in effect: LinearLayout params copied from the
			// margin params, so the dot keeps the left margin.
			imageView.setLayoutParams(layoutParams2);
		}
		mViewPagerAdapter = new ActionDetailAdapter(ScanImage.this, mShuffing,
				views);
		mViewPagerAdapter.setDetail(false);
		mViewPagerVideo.setAdapter(mViewPagerAdapter);
		mViewPagerVideo.setCurrentItem(selectPostion);
		// With one image the dots are hidden and swiping is turned off, so the sentinel pages
		// cannot be reached by dragging.
		if (mShuffing != null && mShuffing.size() == 1) {
			mViewGroup.setVisibility(View.GONE);
			mViewPagerVideo.setScrollable(false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		int pageIndex = position;
		// With 3 images, position 0 maps to 3 and position 4 maps to 1; positions 1 to 3 map to
		// themselves.
		if (position == 0) {
			pageIndex = mShuffing.size();
		} else if (position == mShuffing.size() + 1) {
			pageIndex = 1;
		}
		if (position != pageIndex) {// 判断是否跳转至不正常页面
			mSelectPosition = pageIndex;
		} else {
			mSelectPosition = position;
		}
		mViewPagerVideo.setCurrentItem(mSelectPosition, false);
		// Dot indexes equal pager indexes, so this highlights the dot of the real page just landed
		// on.
		setImageBackground(mSelectPosition);
	}

	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.size(); i++) {
			if (i == selectItems) {
				tips.get(i).setBackgroundResource(R.drawable.lunbo_p);
			} else {
				tips.get(i).setBackgroundResource(R.drawable.lunbo);
			}
		}
	}

	View.OnClickListener mOnclckerItem = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
