/*
 * Tests CardListActivity, a circle's list of posts, started in two ways: with a VoiceIndex under
 * circle, or with separate mCircle_id, mCircle_name and has_voice extras. The tests check that the
 * listed posts appear and a tap opens CardDetailActivity. They check that the voice link leads to
 * a populated AllVoicesActivity. They also check that a post published from the form on the screen
 * goes to the top of the list and into the circle's post listing.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardListActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	/** As AddCircleActivity starts it: circle = VoiceIndex {circle_id, name}. */
	private static CardListActivity open() throws Exception {
		VoiceIndex circle = new VoiceIndex();
		circle.circle_id = "5001";
		circle.name = "早教交流圈";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardListActivity.class).putExtra("circle", circle);
		final CardListActivity a = Robolectric.buildActivity(CardListActivity.class, intent).setup().get();
		// Waits for at least one post, not an exact count, so open serves both the reading test
		// and the publishing test.
		StandIn.waitUntil(() -> ((ListView) a.findViewById(R.id.mListViewCard)).getCount() > 0);
		return a;
	}

	@Test
	public void listsThePostsAndOpensOne() throws Exception {
		CardListActivity a = open();
		assertEquals("早教交流圈", ((TextView) a.findViewById(R.id.mTVtitle)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.mListViewCard);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("两岁宝宝读什么书", ((TextView) row.findViewById(R.id.mTextViewTitle)).getText().toString());
		assertEquals("小雨妈妈", ((TextView) row.findViewById(R.id.mTextViewContentName)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CardDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Row 0's tap passes that post's id as a string extra.
		assertEquals("6001", detail.getStringExtra("post_id"));
	}

	/** As CircleFragment opens a circle with voice classes: "本圈的语音课堂 >" lists its (recorded) classes. */
	@Test
	public void opensTheCirclesVoiceClasses() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardListActivity.class).putExtra("mCircle_id", "5002")
				.putExtra("mCircle_name", "睡眠训练").putExtra("has_voice", "1");
		CardListActivity a = Robolectric.buildActivity(CardListActivity.class, intent).setup().get();
		// The voice link is clicked without waiting for any posts to load.
		a.findViewById(R.id.tv_voice).performClick();
		// The started intent is replayed into a real AllVoicesActivity so its list can be checked.
		AllVoicesActivity voices = Robolectric.buildActivity(AllVoicesActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) voices.findViewById(R.id.mListViewAllPro);
		StandIn.waitUntil(() -> list.getCount() > 0);
		assertEquals("点播", ((TextView) voices.findViewById(R.id.mTVtitle)).getText().toString());
	}

	@Test
	public void publishesAPost() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000004", "654321");
		CardListActivity a = open();
		a.findViewById(R.id.tv_new_card).performClick();
		// tv_new_card makes the ll_new_card form visible on this same screen.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_new_card).getVisibility());
		((EditText) a.findViewById(R.id.et_title)).setText("周末去哪儿玩");
		((EditText) a.findViewById(R.id.et_content)).setText("求推荐适合两岁宝宝的地方。");
		a.findViewById(R.id.tv_publish).performClick();
		final ListView list = (ListView) a.findViewById(R.id.mListViewCard);
		// Two rows: the existing post plus the new one, which lands at position 0.
		StandIn.waitUntil(() -> list.getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("周末去哪儿玩", ((TextView) row.findViewById(R.id.mTextViewTitle)).getText().toString());
		// Publishing hides the form again.
		assertEquals(View.GONE, a.findViewById(R.id.ll_new_card).getVisibility());
		// The circle's post listing, fetched directly, holds the new title as well.
		assertTrue(StandIn.post("http://api.example/circle/posts", "circle_id=5001").contains("周末去哪儿玩"));
	}
}
