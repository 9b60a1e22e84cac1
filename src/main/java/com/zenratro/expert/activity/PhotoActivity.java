/*
 * Shows the image paths passed in "datalist" as ViewPager pages, each decoded through
 * Bimp.revitionImageSize. dataList and mViews stay index-aligned, so a delete removes the same
 * position from both and rebuilds the adapter. After every page change or delete, setNum reads the
 * list size and the pager position to refresh the counter and the finish label. Back finishes
 * without setting a result, so only the finish button hands back the trimmed list.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.adapter.ViewPagerAdapter;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.photo.Bimp;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览选中的图片，可删除；完成时以结果码 9001 返回剩下的图片（"datalist"）
 */
@ContentView(R.layout.activity_photo)
public class PhotoActivity extends BaseActivity {
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mViewPager)
	private ViewPager mViewPager;
	@ViewInject(R.id.mTVFinish)
	private TextView mTVFinish;
	private ArrayList<String> dataList;
	private List<View> mViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		dataList = getIntent().getStringArrayListExtra("datalist");
		// A missing extra is replaced by an empty list, so setNum and the delete handler never see
		// null.
		if (dataList == null) {
			dataList = new ArrayList<String>();
		}
		mViews = new ArrayList<View>();
		for (String path : dataList) {
			ImageView imageView = new ImageView(this);
			try {
				imageView.setImageBitmap(Bimp.revitionImageSize(path));
			} catch (IOException e) {
				e.printStackTrace();
			}
			mViews.add(imageView);
		}
		mViewPager.setAdapter(new ViewPagerAdapter(mViews));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setNum();
			}
		});
		setNum();
	}

	private void setNum() {
		int size = dataList.size();
		// Shows the 1-based page over the total, so page index 0 of 3 gives "1/3"; with no images
		// left, the title is blanked.
		mTVtitle.setText(size == 0 ? "" : (mViewPager.getCurrentItem() + 1) + "/" + size);
		mTVFinish.setText("完成(" + size + ")");
	}

	@OnClick({ R.id.mIVBack, R.id.mTVDelete, R.id.mTVFinish })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mTVDelete:// 删除当前图片
			if (dataList.size() > 0) {
				int position = mViewPager.getCurrentItem();
				dataList.remove(position);
				mViews.remove(position);
				// A fresh adapter is set because the old one still holds the removed page; setting
				// it also resets the pager.
				mViewPager.setAdapter(new ViewPagerAdapter(mViews));
				// Stays on the same index, or moves to the new last page: deleting index 2 of 3
				// shows index 1, and the title becomes "2/2".
				mViewPager.setCurrentItem(Math.min(position, mViews.size() - 1));
				setNum();
			}
			break;
		case R.id.mTVFinish:
			setResult(9001, new Intent().putStringArrayListExtra("datalist", dataList));
			finish();
			break;
		default:
			break;
		}
	}
}
