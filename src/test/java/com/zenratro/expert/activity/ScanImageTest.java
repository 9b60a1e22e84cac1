/*
 * Robolectric test of ScanImage, the full-screen viewer for a list of Shuffling posters passed as
 * the iamges extra with a start position. With two posters, the pager reports four pages and
 * starts on page 2. Moving to page 3 lands back on page 1, which shows the looping. A tap on the
 * image view finishes the screen.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.zenratro.expert.data.Shuffling;
import com.zenratro.killer.whale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The event posters full screen, opened by tapping a poster of the event detail ("iamges", "position"). */
@RunWith(RobolectricTestRunner.class)
public class ScanImageTest {

	@Test
	public void loopsThroughThePostersAndATapCloses() {
		Application app = RuntimeEnvironment.getApplication();
		ArrayList<Shuffling> posters = new ArrayList<Shuffling>();
		for (String url : new String[] { "http://cdn.example/img/e4001-1.png", "http://cdn.example/img/e4001-2.png" }) {
			Shuffling poster = new Shuffling();
			poster.url = url;
			posters.add(poster);
		}
		ScanImage scan = Robolectric.buildActivity(ScanImage.class,
				new Intent(app, ScanImage.class).putExtra("iamges", posters).putExtra("position", 2)).setup().get();
		ViewPager pager = (ViewPager) scan.findViewById(R.id.mViewPagerVideo);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		// past the last poster comes the first again
		pager.setCurrentItem(3);
		assertEquals(1, pager.getCurrentItem());
		pager.findViewById(R.id.mIVVideo).performClick();
		assertTrue(scan.isFinishing());
	}
}
