/*
 * Drives the main tab screen under Robolectric and checks its XueTan list. setUp builds
 * MainTabActivity and waits until the mLVVoice ListView holds five voice-class rows, and each test
 * reads or taps rows through that list's adapter. Tapping mTVVedio refills the same ListView with
 * three meeting rows, and tapping mTVVoice switches it back, so a test that needs the meetings
 * waits for the count to reach three. StandIn.reset runs before each activity is built.
 */
package com.zenratro.expert.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.activity.ClientActivity;
import com.zenratro.expert.activity.MainTabActivity;
import com.zenratro.expert.activity.VideoDetailActivity;
import com.zenratro.expert.activity.VoiceClassIntroActivity;
import com.zenratro.expert.data.Slide;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XueTanFragmentTest {

	private MainTabActivity main;

	private ListView list;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		list = (ListView) main.findViewById(R.id.mLVVoice);
		// Every test relies on this wait, because row reads and taps assume the five voice rows
		// are already in the adapter.
		StandIn.waitUntil(() -> list.getCount() == 5);
	}

	/**
	 * Asks the adapter for a new row view (no view to reuse) and returns the text of the child
	 * with the given id, so it reads what the adapter binds for that position rather than a view
	 * on screen.
	 */
	private String row(int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Taps the row as a user does and answers the screen it starts. */
	private Intent open(int position) {
		// Clicks the row's mRLmiddle child, not the row itself; Robolectric's shadow then returns
		// the intent of the next activity the screen started, or null if none was started.
		list.getAdapter().getView(position, null, list).findViewById(R.id.mRLmiddle).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void listsTheVoiceClassesThenTheMeetings() throws Exception {
		assertEquals("大树学堂", ((TextView) main.findViewById(R.id.mTVtitle)).getText().toString());
		assertEquals("直播", row(0, R.id.mTVType));
		assertEquals("宝宝睡眠那些事", row(0, R.id.mTVTitle));
		assertEquals("直播中", row(0, R.id.mTVState));
		assertEquals("¥ 9.9", row(1, R.id.mTVPrice));
		assertEquals("点播", row(2, R.id.mTVType));
		// Row 2 is a recording (点播) and must show its mLltop block; its state line carries the
		// listener count, where the live row 0 shows 直播中.
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.mLltop).getVisibility());
		assertEquals("收听人数：128", row(2, R.id.mTVState));

		main.findViewById(R.id.mTVVedio).performClick();
		StandIn.waitUntil(() -> list.getCount() == 3);
		assertEquals("祖辈带娃的得与失", row(0, R.id.mTVTitle));
		assertEquals("育儿百家谈", row(0, R.id.mTVName));
		assertEquals("婴儿抚触手法", row(2, R.id.mTVTitle));
	}

	@Test
	public void aTabLeftWhileItsListLoadsKeepsTheOtherTabsList() throws Exception {
		main.findViewById(R.id.mTVVedio).performClick();
		main.findViewById(R.id.mTVVoice).performClick(); // back before the meetings answer
		// After StandIn.settle(1000) the list must still hold the five voice rows, so a meetings
		// answer that comes after the tab was left must not replace them.
		StandIn.settle(1000);
		assertEquals(5, list.getCount());
		assertEquals("直播", row(0, R.id.mTVType));

		main.findViewById(R.id.mTVVedio).performClick();
		StandIn.waitUntil(() -> list.getCount() == 3);
		assertEquals("祖辈带娃的得与失", row(0, R.id.mTVTitle));
	}

	@Test
	public void showsTheTeachersPictures() throws Exception {
		final ImageView avatar = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.mRIVAbthor);
		// The avatar of a freshly bound row is only checked through the wait, which ends once the
		// view holds a bitmap whose top-left pixel matches the expected value.
		StandIn.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF9E9E9E); // stubs/placeholder.png
	}

	@Test
	public void opensAFreeRecordingAPaidClassAndAVideo() throws Exception {
		// Row 2 opens ClientActivity with its id under mClassId, row 3 opens
		// VoiceClassIntroActivity with it under voice, and a meeting row opens VideoDetailActivity
		// with a Slide under vedio whose jumpto holds the id.
		Intent free = open(2);
		assertEquals(ClientActivity.class.getName(), free.getComponent().getClassName());
		assertEquals("1003", free.getStringExtra("mClassId"));
		Intent paid = open(3);
		assertEquals(VoiceClassIntroActivity.class.getName(), paid.getComponent().getClassName());
		assertEquals("1004", paid.getStringExtra("voice"));

		main.findViewById(R.id.mTVVedio).performClick();
		StandIn.waitUntil(() -> list.getCount() == 3);
		Intent video = open(2);
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("3001", ((Slide) video.getSerializableExtra("vedio")).jumpto);
	}
}
