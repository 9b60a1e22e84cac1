/*
 * Runs the first-launch intro pager. initData clears the "isFirstIn" flag in the "first_pref"
 * preferences and creates the tips list, so it must run before initView fills that list. initView
 * builds one page and one indicator dot per image in mImageViewArray, with the start button
 * visible only on the last page. Selecting a page hides the dots on the last page, highlights the
 * matching dot and runs a translate animation. The start button opens the login screen when no
 * user info is stored, otherwise the main tab screen, and then finishes this activity.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenratro.expert.adapter.ViewPagerAdapter;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍界面，第一次启动App显示的界面
 */
@ContentView(R.layout.guide)
public class GuideActivity  extends BaseActivity {
	@ViewInject(R.id.mViewGroup)
	private LinearLayout mViewGroup;
	@ViewInject(R.id.mViewPagerGuide)
	private ViewPager  mViewPagerGuide;
	private List<View>lists=new ArrayList<View>();
	private List<ImageView> tips;
	/**
	 * Four images; this length sets the number of pages, the number of dots and the last-page
	 * index, 3.
	 */
	private int[]mImageViewArray={R.drawable.start1,R.drawable.start2,R.drawable.start3,R.drawable.start4};
	private int offSet;
	/**
	 * Holds the page selected before the current change and chooses the animation's start
	 * position.
	 */
	private int currentItem;
	private int bmWidth;
	private Animation animation;
	private UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	private void initView() {
		// Injection happens here, after initData, which uses no injected views.
		ViewUtils.inject(this);
		for (int i = 0; i < mImageViewArray.length; i++) {
			View view=getLayoutInflater().inflate(R.layout.guide_viewpager_item, null);
			ImageView mGuideImg=(ImageView) view.findViewById(R.id.mGuideImg);
			Button mBtnStart=(Button) view.findViewById(R.id.mBtnStart);
			lists.add(view);
			mGuideImg.setImageResource(mImageViewArray[i]);
			// Only the last page, index 3 here, shows the start button.
			if (i==mImageViewArray.length-1) {
				mBtnStart.setVisibility(View.VISIBLE);
			}else{
				mBtnStart.setVisibility(View.GONE);
			}
			mBtnStart.setOnClickListener(mOnclicker);
			
		}
		// The first dot starts out highlighted, matching the pager's initial page 0.
		for (int j = 0; j < mImageViewArray.length; j++) {
			ImageView tip=new ImageView(this);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(32,32);
			layoutParams.height=LinearLayout.LayoutParams.WRAP_CONTENT;
			 layoutParams.width=LinearLayout.LayoutParams.WRAP_CONTENT;
			tips.add(tip);
			if (j==0) {
				tip.setBackgroundResource(R.drawable.startlunpo_p);
			}else{
				tip.setBackgroundResource(R.drawable.startlunpo);
			}
			mViewGroup.addView(tip);
			 // The margin is built from the dot's current layout params, adding a 16px dimension
			 // to the left.
			 ViewGroup.MarginLayoutParams m=new ViewGroup.MarginLayoutParams(tip.getLayoutParams());
			 m.setMargins((int) getResources().getDimension(R.dimen.dd_dimen_16px), 0, 0, 0);
			 LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(m);
			tip.setLayoutParams(layoutParams);
			tip.setLayoutParams(layoutParams2);
		}
		ViewPagerAdapter mAapter=new ViewPagerAdapter(lists);
		mViewPagerGuide.setAdapter(mAapter);
		mViewPagerGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// With four images, size is 3, so reaching the last page hides the indicator row
				// and leaving it shows the row again.
				int size = mImageViewArray.length - 1;
				if (arg0 == size) {
					mViewGroup.setVisibility(View.GONE); 
				} else {
					mViewGroup.setVisibility(View.VISIBLE); 
				}
				// When the previous page is 2 or 3, neither branch runs and the animation built
				// earlier is started again.
				if (currentItem == 0) {
					animation = new TranslateAnimation(0,offSet*4+bmWidth*2,0,0);
				} else if (currentItem == 1) {
					animation = new TranslateAnimation(offSet * 2 + bmWidth,offSet * 4 + bmWidth * 2, 0, 0);
				}
				// Updated only after the branch above, so the choice is based on the page that was
				// left.
				currentItem = arg0;
				animation.setDuration(500);
				animation.setFillAfter(true);
				mViewPagerGuide.startAnimation(animation);
				setImageBackground(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
	}
	/**
	 * 设置选中的tip的背景
	 * 
	 */
	private void setImageBackground(int selectItems) {
		// Exactly one dot gets the selected background: the one whose index equals selectItems.
		for (int i = 0; i < tips.size(); i++) {
			if (i == selectItems) {
				tips.get(i).setBackgroundResource(R.drawable.startlunpo_p);
			} else {
				tips.get(i).setBackgroundResource(R.drawable.startlunpo);
			}
		}
	}
	
	View.OnClickListener mOnclicker=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnStart:
				// Stored user info is read at click time, so a login that happened earlier decides
				// where the user is sent.
				mUserInfo = (UserInfo) mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
				Intent intent=new Intent();
				if(mUserInfo==null)
				{
					intent.setClass(GuideActivity.this, LoginActivity.class).putExtra("isFirstIn",true);
				}
				else
				{
					intent.setClass(GuideActivity.this, MainTabActivity.class);
				}
				startActivity(intent);
				// Finishing keeps the back button from returning to the intro.
				finish();
				break;

			default:
				break;
			}
		}
	};
	private void initData() {
		tips = new ArrayList<ImageView>();
		// The flag is cleared as soon as the intro opens, even if the user leaves before pressing
		// start; commit writes it synchronously.
		SharedPreferences preferences=getSharedPreferences("first_pref", MODE_PRIVATE);
	    mDsShareUtils = new DsShareUtils(GuideActivity.this);
	    SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn",false);
		editor.commit();

	}
	
	

}
