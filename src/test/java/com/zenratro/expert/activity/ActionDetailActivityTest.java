/*
 * Tests the event detail screen, opened with an event_id extra, against the StandIn backend reset
 * before each test. open() builds the activity and waits until the title has text, which marks the
 * detail as loaded, and text() reads a TextView by id. The tests cover the shown fields and the
 * poster pager, following that needs sign-in and persists across reopenings, and the call and map
 * intents. They also cover a missing event, and sharing, including a Weibo answer that arrives
 * after the screen was recreated.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.data.Shuffling;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The event detail, opened from the events list with "event_id". */
@RunWith(RobolectricTestRunner.class)
public class ActionDetailActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can recreate the activity or hand it a new intent.
	 */
	private ActivityController<ActionDetailActivity> controller;
	private ActionDetailActivity detail;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	private void open(String eventId) throws Exception {
		controller = Robolectric.buildActivity(ActionDetailActivity.class,
				new Intent(app, ActionDetailActivity.class).putExtra("event_id", eventId)).setup();
		detail = controller.get();
		// The title stays empty until the detail request answers, so non-empty text signals that
		// the detail is loaded.
		StandIn.waitUntil(() -> text(R.id.mTextViewActionTitle).length() > 0);
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheEventAndItsPosters() throws Exception {
		open("4001");
		assertEquals("周末亲子绘本会", text(R.id.mTextViewActionTitle));
		assertEquals("免费", text(R.id.mTextViewActionPrice));
		assertEquals("朝阳区朝阳公园南门(48.3km)", text(R.id.mTextViewActionAddress));
		assertEquals("共1条评论", text(R.id.mTextViewPingLunNum));
		assertEquals("关注", text(R.id.mBtnFocus));
		ViewPager posters = (ViewPager) detail.findViewById(R.id.mViewPagerVideo);
		StandIn.waitUntil(() -> posters.getAdapter() != null);
		// one poster and the two copies of the looping pager; tapping it opens the big image
		assertEquals(3, posters.getAdapter().getCount());
		posters.getChildAt(0).findViewById(R.id.mIVVideo).performClick();
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(ScanImage.class.getName(), big.getComponent().getClassName());
		// The poster list travels under the extra key iamges, spelled as the screen reads it.
		assertEquals("http://cdn.example/img/e4001-1.png", ((ArrayList<Shuffling>) big.getSerializableExtra("iamges")).get(0).url);
		assertEquals(1, big.getIntExtra("position", 0));
	}

	@Test
	public void followingNeedsASignInAndIsStored() throws Exception {
		open("4001");
		detail.findViewById(R.id.mBtnFocus).performClick();
		// With no stored user, the follow button asks for sign-in with a result instead of
		// following.
		ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Signs in through StandIn rather than through the login screen, then reopens the detail
		// as that user.
		StandIn.login(app, "13800000001", "123456");
		open("4001");
		detail.findViewById(R.id.mBtnFocus).performClick();
		// The label flips only after the backend answers the follow.
		StandIn.waitUntil(() -> text(R.id.mBtnFocus).equals("已关注"));
		// Reopening reads the state from the backend again, which proves it was stored; the
		// unfollow below is checked the same way.
		open("4001");
		assertEquals("已关注", text(R.id.mBtnFocus));
		detail.findViewById(R.id.mBtnFocus).performClick();
		StandIn.waitUntil(() -> text(R.id.mBtnFocus).equals("关注"));
		open("4001");
		assertEquals("关注", text(R.id.mBtnFocus));
	}

	@Test
	public void callsTheOrganiserAndOpensTheMap() throws Exception {
		open("4002");
		assertEquals("120元", text(R.id.mTextViewActionPrice));
		detail.findViewById(R.id.mBtnCall).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// Dialling uses ACTION_DIAL with a tel: URI built from the organiser's phone.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:010-65001002", call.getDataString());
		detail.findViewById(R.id.mImageViewdaohang).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		// The map screen gets the address, lat and lng as string extras.
		assertEquals(DSMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("海淀区香山公园", map.getStringExtra("Address"));
		assertEquals("39.9996", map.getStringExtra("lat"));
		assertEquals("116.1885", map.getStringExtra("lng"));
	}

	@Test
	public void aMissingEventOpensNeitherCommentsNorACall() throws Exception {
		// Built without open(): the wait here is on mIncludeNull becoming gone instead of on the
		// title.
		controller = Robolectric.buildActivity(ActionDetailActivity.class,
				new Intent(app, ActionDetailActivity.class).putExtra("event_id", "4999")).setup();
		detail = controller.get();
		StandIn.waitUntil(() -> detail.findViewById(R.id.mIncludeNull).getVisibility() == View.GONE);
		detail.findViewById(R.id.mImageViewPingLun).performClick();
		detail.findViewById(R.id.mBtnCall).performClick();
		// Neither the comment icon nor the call button may start anything for a missing event.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aWeiboAnswerReachesTheScreenRebuiltMeanwhile() throws Exception {
		open("4001");
		detail.findViewById(R.id.mImageViewShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mLinearLayoutWeibo).performClick();
		// Weibo's answer is the next started intent, aimed back at this activity.
		Intent answer = shadowOf(detail).getNextStartedActivity();
		// the system rebuilt the screen while Weibo was in front
		controller.recreate();
		// The answer reaches the recreated instance through newIntent, and its success toast must
		// still show.
		controller.newIntent(answer);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesToQqAndWeibo() throws Exception {
		open("4001");
		detail.findViewById(R.id.mImageViewShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mLinearLayoutQq).performClick();
		// The QQ share needs a short settle before its toast can be checked.
		StandIn.settle(100);
		assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.mImageViewShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mLinearLayoutWeibo).performClick();
		// Weibo answers by starting the sharing screen again
		Intent answer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActionDetailActivity.class.getName(), answer.getComponent().getClassName());
		controller.newIntent(answer);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
