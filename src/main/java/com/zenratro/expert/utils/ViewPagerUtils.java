/*
 * Builds the pages and indicator dots for a looping video carousel and attaches a new
 * VideoClassRoomAdapter to the pager. For more than one slide it inflates two extra pages, one at
 * each end, and hides their dots, so only the real pages show indicators. The pager starts on item
 * 1, the first real page. setImageBackground later highlights the dot for the selected position.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenratro.expert.adapter.VideoClassRoomAdapter;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerUtils {
    public static void addVedioToVP(
            ArrayList<?> mSlides,
            LayoutInflater inflater,
            List<View> views,
            List<ImageView> tips,
            Context mContext,
            ViewGroup mViewGroup,
            VideoClassRoomAdapter mViewPagerAdapter,
            ViewPager mViewPagerVideo,
            VideoClassRoomAdapter.ToVideoClass mToCardList){
        views.clear();
        tips.clear();
        // With exactly one slide there is a single page and no extra pages. The dot loop below
        // then hides that page's only dot. With zero slides no pages or dots are made.
        if (mSlides.size() == 1) {
            View view = inflater.inflate(R.layout.vp_item,
                    null);
            views.add(view);
        } else {
            if (mSlides != null && mSlides.size() != 0) {
                // Example: 3 slides give 5 pages. Dots 0 and 4 are hidden, dot 1 is highlighted,
                // and dots 2 and 3 are plain.
                for (int i = 0; i < mSlides.size() + 2; i++) {
                    View view = inflater.inflate(R.layout.vp_item,
                            null);
                    views.add(view);
                }
            }
        }

        for (int i = 0; i < views.size(); i++) {
            ImageView imageView = new ImageView(ZenraTroApplication.getInstance());
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(32, 32);
            ll.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            ll.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            tips.add(imageView);
            if (i == 0) {
                imageView.setVisibility(View.GONE);
            } else if (i == 1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.lunbo_p);
            } else if (i > 1 && i < views.size() - 1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.lunbo);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // The dot is added before its params are read, because addView gives it the parent's
            // default layout params, which the margin params below copy.
            mViewGroup.addView(imageView);
            ViewGroup.MarginLayoutParams m = new ViewGroup.MarginLayoutParams(
                    imageView.getLayoutParams());
            m.setMargins((int) mContext.getResources().getDimension(R.dimen.dd_dimen_10px),
                    0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m);
            imageView.setLayoutParams(ll);
            // This second call replaces the params set just above, so each dot ends with the
            // copied params plus a left margin.
            imageView.setLayoutParams(params);
        }

        int width = DSDeviceUtil.getScreenWidth(mContext);
        // The pager's height is three quarters of the screen width, for example 1080 wide gives
        // 810 high.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, width * 3 / 4);
        mViewPagerVideo.setLayoutParams(params);
        mViewPagerAdapter = new VideoClassRoomAdapter(mContext,mSlides
        );
        mViewPagerAdapter.setToCardList(mToCardList);
        mViewPagerAdapter.setViews(views);
        mViewPagerVideo.setAdapter(mViewPagerAdapter);
        // Item 1 is chosen because, with several slides, item 0 is the extra leading page.
        mViewPagerVideo.setCurrentItem(1);
    }

    /**
     * Indexes the full tips list, hidden end dots included, so a pager position can be passed
     * directly. An index outside the list leaves every dot plain.
     */
    public static void setImageBackground(List<ImageView> tips,
                                          int selectItems) {
        for (int i = 0; i < tips.size(); i++) {
            if (i == selectItems) {
                tips.get(i).setBackgroundResource(R.drawable.lunbo_p);
            } else {
                tips.get(i).setBackgroundResource(R.drawable.lunbo);
            }
        }
    }
}
