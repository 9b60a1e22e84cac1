/*
 * Signs in and opens the user's own posts with type "0", then checks that each row shows a delete
 * control and that tapping a row opens the post's detail. Next it deletes the post through the
 * confirm dialog and waits for the list to empty. The page is then opened again with the same
 * intent and the test waits for its empty-list word, so the delete is checked after a fresh load
 * and not only in the adapter.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FocusPostActivityTest {

	@Test
	public void listsMyPostsOpensOneAndDeletesOne() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		FocusPostActivity screen = Robolectric.buildActivity(FocusPostActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FocusPostActivity.class).putExtra("type", "0")).setup().get();
		ListView list = screen.findViewById(R.id.mListViewSMS);
		StandIn.waitUntil(() -> MainTabActivityTest.lists(list, "两岁宝宝读什么书"));
		// One row view serves both the item click and the delete tap, and both act on position 0.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.mTextViewDelete).getVisibility());
		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(CardDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("6001", detail.getStringExtra("post_id"));
		row.findViewById(R.id.mTextViewDelete).performClick();
		// The delete only proceeds once mButtonExit in the newest dialog is clicked; the adapter
		// count then drops from 1 to 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonExit).performClick();
		StandIn.waitUntil(() -> list.getAdapter().getCount() == 0);
		// the stand-in deleted it: the page opened again shows no posts
		FocusPostActivity again = Robolectric.buildActivity(FocusPostActivity.class, screen.getIntent()).setup().get();
		TextView word = again.findViewById(R.id.mTextViewWord);
		StandIn.waitUntil(() -> "共享达人育儿宝典，轻松应对熊孩子".equals(word.getText().toString()));
	}
}
