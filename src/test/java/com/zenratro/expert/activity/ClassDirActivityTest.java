/*
 * Checks that ClassDirActivity's lesson list for class 1004 opens a lesson only for an account
 * that has bought the class. The buyer pays through PayActivityTest.buy with WXPayStandIn set to
 * paid, so tapping the single lesson starts ClientActivity. A second account that has not bought
 * the class gets a toast and no new screen. tearDown clears the paid flag for later tests.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.WXPayStandIn;
import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassDirActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	@After
	public void tearDown() {
		WXPayStandIn.setPaid(false);
	}

	/** As VoiceClassIntroActivity's "课程目录" starts it. */
	private ListView lessons(ClassDirActivity a) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.mListViewAllPro);
		// Exactly one lesson row is expected, and both accounts see the same row whether or not
		// they bought the class.
		StandIn.waitUntil(() -> list.getCount() == 1);
		assertEquals("分离焦虑怎么办", ClientActivityTest.rowText(list, 0, R.id.mTVClassTitle));
		return list;
	}

	private ClassDirActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassDirActivity.class).putExtra("cid", "1004");
		return Robolectric.buildActivity(ClassDirActivity.class, intent).setup().get();
	}

	@Test
	public void aBuyerOpensALessonAndOthersAreSentToBuy() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		WXPayStandIn.setPaid(true);
		// The purchase comes before open, so the screen starts after the class is bought.
		PayActivityTest.buy("1004");
		ClassDirActivity a = open();
		ListView list = lessons(a);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent lesson = shadowOf(a).getNextStartedActivity();
		assertEquals(ClientActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals("1004", lesson.getStringExtra("mClassId"));

		// A second account that has not bought 1004 logs in, and a fresh ClassDirActivity is
		// opened for it.
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000004", "654321");
		ClassDirActivity other = open();
		list = lessons(other);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// No screen is started for this account; the toast is the only response.
		assertNull(shadowOf(other).getNextStartedActivity());
		assertEquals("请去购买此课程！", ShadowToast.getTextOfLatestToast());
	}
}
