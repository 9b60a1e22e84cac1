/*
 * Covers CardDetailActivity, a post shown above its list of comments, where each comment row holds
 * its own lv_second list of sub-comments. open starts the screen with a post id and circle id and
 * waits until the title is filled. comment skips the post's header row, and sub reads a
 * sub-comment inside a comment row. The logged-in account decides what the screen offers: a guest
 * does not see the delete control, a member comments and replies, and the account in
 * aPostMasterDeletesASubComment can delete sub-comments.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	/** As FocusPostActivity, CardListActivity and SmsQuanActivity start it: post_id, mCircle_id. */
	private static CardDetailActivity open(String postId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardDetailActivity.class).putExtra("post_id", postId)
				.putExtra("mCircle_id", "5001");
		final CardDetailActivity a = Robolectric.buildActivity(CardDetailActivity.class, intent).setup().get();
		// A non-empty title shows the post has loaded, so the header and rows are read only after
		// it.
		StandIn.waitUntil(() -> ((TextView) a.findViewById(R.id.tv_title)).getText().length() > 0);
		return a;
	}

	/** The row of comment i (the list's header is the post). */
	private static View comment(CardDetailActivity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.mListViewComment);
		// Position i + 1 skips the header, so comment(a, 0) is the first actual comment.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static View sub(View comment, int i) {
		ListView list = (ListView) comment.findViewById(R.id.lv_second);
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsThePostItsCommentsAndSubComments() throws Exception {
		CardDetailActivity a = open("6001");
		// The header views sit in the activity's own view tree, so they are reached from its root
		// instead of through the adapter.
		View header = a.findViewById(R.id.tv_title).getRootView();
		assertEquals("两岁宝宝读什么书", text(header, R.id.tv_title));
		assertEquals("小雨妈妈", text(header, R.id.tv_author));
		assertEquals("评论 1", text(header, R.id.tv_comment_num));
		View c = comment(a, 0);
		assertEquals("豆豆爸爸", text(c, R.id.tv_name));
		assertEquals(1, ((ListView) c.findViewById(R.id.lv_second)).getCount());
		String sub = text(sub(c, 0), R.id.tv_second_name_content);
		assertTrue(sub, sub.startsWith("小雨妈妈:  谢谢！"));
		// With no one logged in, the delete control on a sub-comment stays hidden.
		assertEquals(View.GONE, sub(c, 0).findViewById(R.id.tvDelSedComment).getVisibility());
	}

	@Test
	public void commentsAndRepliesToASubComment() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000004", "654321");
		final CardDetailActivity a = open("6001");
		EditText input = (EditText) a.findViewById(R.id.mEditTextPingLun);
		input.setText("我家也在读");
		a.findViewById(R.id.mTextVuewSend).performClick();
		// The header's count moving from 1 to 2 shows the comment was posted and the list
		// reloaded.
		StandIn.waitUntil(() -> "评论 2".equals(((TextView) a.findViewById(R.id.tv_comment_num)).getText().toString()));
		// New comments are listed first, which pushes the older comment to index 1.
		assertEquals("我家也在读", text(comment(a, 0), R.id.tv_content));
		View old = comment(a, 1);
		sub(old, 0).findViewById(R.id.tv_second_name_content).performClick();
		// Clicking a sub-comment turns the next send into a reply to its author, and the input's
		// hint names that author.
		assertEquals("回复 小雨妈妈:", input.getHint().toString());
		input.setText("不客气");
		a.findViewById(R.id.mTextVuewSend).performClick();
		StandIn.waitUntil(() -> ((ListView) comment(a, 1).findViewById(R.id.lv_second)).getCount() == 2);
		View reply = sub(comment(a, 1), 1);
		assertEquals("小雨妈妈:", text(reply, R.id.tv_second_name_replay));
		assertTrue(text(reply, R.id.tv_second_name_content).startsWith("豆豆爸爸回复小雨妈妈:  不客气"));
		// The post's data, fetched directly, records whom the reply addresses.
		assertTrue(StandIn.post("http://apidev.example/post/6001", "").contains("\"reply_user_name\":\"小雨妈妈\""));
	}

	@Test
	public void aPostMasterDeletesASubComment() throws Exception {
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000002", "123456");
		final CardDetailActivity a = open("6001");
		View del = sub(comment(a, 0), 0).findViewById(R.id.tvDelSedComment);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		// Deletion waits on a dialog, and clicking its mButtonExit button lets the deletion go
		// through.
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonExit).performClick();
		StandIn.waitUntil(() -> ((ListView) comment(a, 0).findViewById(R.id.lv_second)).getCount() == 0);
		// The sub-comment's text is gone from the post's stored data, not only from the screen.
		assertFalse(StandIn.post("http://apidev.example/post/6001", "").contains("谢谢！"));
	}
}
