/*
 * Tests the comment screen of event 4001, reached from the detail screen's comment icon with
 * request code 168, against the StandIn backend reset before each test. open() builds both
 * activities and waits for the comment list, and row() reads text from a row view built by the
 * list's adapter. The tests post a comment with a face and check the detail's count once the
 * result is handed back. They also remove a typed bracket with the face delete key, and refuse an
 * empty comment and a guest's comment.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The comments of an event, opened from its detail's comment icon. */
@RunWith(RobolectricTestRunner.class)
public class ActionPingLunActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActionDetailActivity detail;
	private ActionPingLunActivity comments;
	/**
	 * The detail's request for the comments screen; its intent is reused to deliver the result
	 * back to the detail.
	 */
	private ShadowActivity.IntentForResult asked;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	/** Opens event 4001's detail and, from its comment icon, the comments screen; waits for the list. */
	private void open() throws Exception {
		detail = Robolectric.buildActivity(ActionDetailActivity.class,
				new Intent(app, ActionDetailActivity.class).putExtra("event_id", "4001")).setup().get();
		// Waits for the comment count, so the detail is loaded before its comment icon is clicked.
		StandIn.waitUntil(() -> ((TextView) detail.findViewById(R.id.mTextViewPingLunNum)).length() > 0);
		detail.findViewById(R.id.mImageViewPingLun).performClick();
		asked = shadowOf(detail).getNextStartedActivityForResult();
		// 168 is the request code here and, below, the result code the comments screen finishes
		// with.
		assertEquals(168, asked.requestCode);
		comments = Robolectric.buildActivity(ActionPingLunActivity.class, asked.intent).setup().get();
		// Waits for at least one comment, so open() only suits an event that already has comments.
		StandIn.waitUntil(() -> list().getCount() > 0);
	}

	private ListView list() {
		return (ListView) comments.findViewById(R.id.mListViewSMS);
	}

	private String row(int position, int id) {
		return ((TextView) list().getAdapter().getView(position, null, list()).findViewById(id)).getText().toString();
	}

	@Test
	public void postsACommentWithAFaceAndTheDetailCountsIt() throws Exception {
		StandIn.login(app, "13800000001", "123456");
		open();
		assertEquals(1, list().getCount());
		assertEquals("小雨妈妈", row(0, R.id.mTextViewTitle));
		assertEquals("上次去过，很好！", row(0, R.id.mTextViewContent));
		EditText edit = (EditText) comments.findViewById(R.id.mEditTextPingLun);
		edit.setText("我们也去");
		// The cursor goes to the end so the face is inserted after the typed text.
		edit.setSelection(edit.length());
		comments.findViewById(R.id.mImageViewFace).performClick();
		// Idled for 300 ms so the delayed showing of the face panel has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, comments.findViewById(R.id.face_ll).getVisibility());
		GridView faces = (GridView) ((ViewPager) comments.findViewById(R.id.face_pager)).getChildAt(0);
		// Picks the first face on the first page; the expected text uses the first key of the
		// app's face map.
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		String face = ZenraTroApplication.getInstance().getFaceMap().keySet().iterator().next();
		assertEquals("我们也去" + face, edit.getText().toString());
		comments.findViewById(R.id.mTextVuewSend).performClick();
		StandIn.waitUntil(() -> list().getCount() == 2);
		assertEquals("我们也去" + face, row(0, R.id.mTextViewContent));
		// Sending clears the box and puts the new comment first in the list.
		assertEquals("", edit.getText().toString());
		comments.findViewById(R.id.mIVBack).performClick();
		// The back icon finishes with result 168; the detail is then handed that result by hand
		// and raises its count to 2.
		assertEquals(168, shadowOf(comments).getResultCode());
		shadowOf(detail).receiveResult(asked.intent, 168, shadowOf(comments).getResultIntent());
		assertEquals("共2条评论", ((TextView) detail.findViewById(R.id.mTextViewPingLunNum)).getText().toString());
		// stored: the list shows it again, newest first
		open();
		assertEquals(2, list().getCount());
		assertEquals("小雨妈妈", row(0, R.id.mTextViewTitle));
		assertEquals("我们也去" + face, row(0, R.id.mTextViewContent));
	}

	@Test
	public void theFaceDeleteKeyRemovesATypedBracket() throws Exception {
		open();
		EditText edit = (EditText) comments.findViewById(R.id.mEditTextPingLun);
		edit.setText("好]");
		edit.setSelection(edit.length());
		comments.findViewById(R.id.mImageViewFace).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		GridView faces = (GridView) ((ViewPager) comments.findViewById(R.id.face_pager)).getChildAt(0);
		// Position NUM on the face page is the delete key, and pressing it removes the trailing
		// ']' of '好]'.
		faces.performItemClick(faces.getAdapter().getView(ZenraTroApplication.NUM, null, faces), ZenraTroApplication.NUM, ZenraTroApplication.NUM);
		assertEquals("好", edit.getText().toString());
	}

	@Test
	public void anEmptyCommentIsRefusedAndAGuestIsSentToSignIn() throws Exception {
		open();
		comments.findViewById(R.id.mTextVuewSend).performClick();
		// An empty box is refused with a toast.
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) comments.findViewById(R.id.mEditTextPingLun)).setText("好");
		comments.findViewById(R.id.mTextVuewSend).performClick();
		// A guest who has typed text is sent to sign in for a result instead of posting.
		ShadowActivity.IntentForResult login = shadowOf(comments).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// After a short settle the list still holds one comment, so nothing was posted.
		StandIn.settle(200);
		assertTrue(list().getCount() == 1);
	}
}
