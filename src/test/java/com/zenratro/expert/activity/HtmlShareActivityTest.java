/*
 * Reaches a lecture the way a user does, tapping row 1 of an expert's page and feeding the started
 * intent to HtmlShareActivity. It checks the title and the URL the WebView loaded, then shares
 * through the dialog's options. One test shares to QQ and waits for the completion toast. The
 * other swaps in a long HTML introduction and checks that the share dialog closes after the WeChat
 * option is tapped.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.data.Lectures;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HtmlShareActivityTest {

	@Before
	public void setUp() throws Exception {
		// Each test begins from StandIn.reset before opening the expert's page.
		StandIn.reset();
	}

	@Test
	public void showsALectureOfTheExpertAndSharesIt() throws Exception {
		ProfessorActivity pro = ProfessorActivityTest.open("10002", "王静");
		ListView list = (ListView) pro.findViewById(R.id.mListViewProfessor);
		// Row 1 is the lecture row whose click starts the activity read on the next line.
		list.getAdapter().getView(1, null, list).performClick();
		Intent intent = shadowOf(pro).getNextStartedActivity();
		HtmlShareActivity a = Robolectric.buildActivity(HtmlShareActivity.class, intent).setup().get();
		assertEquals("相关讲座", ((TextView) a.findViewById(R.id.mTVtitle)).getText().toString());
		// The shadow WebView records the last URL given to it, and the test expects the lecture's
		// address there.
		assertEquals("http://app.example/lecture/1", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
		a.findViewById(R.id.mLinearLayoutShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mLinearLayoutQq).performClick();
		// The toast is read only after StandIn.settle(100) has run, because the share result
		// arrives after the click.
		StandIn.settle(100);
		assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesALectureWithAStyledShortIntroductionToAWeChatChat() throws Exception {
		ProfessorActivity pro = ProfessorActivityTest.open("10002", "王静");
		ListView list = (ListView) pro.findViewById(R.id.mListViewProfessor);
		list.getAdapter().getView(1, null, list).performClick();
		Intent intent = shadowOf(pro).getNextStartedActivity();
		// over 100 characters of HTML, a short text once the tags are gone
		Lectures lecture = (Lectures) intent.getSerializableExtra("url");
		lecture.introduction = "<p style=\"text-indent:2em;line-height:1.8;color:#333333;font-size:15px;font-family:Microsoft YaHei\">哭声里的需要，妈妈最懂。</p>";
		// The edited lecture is put back into the intent, so the activity reads the new
		// introduction whatever getSerializableExtra handed out.
		intent.putExtra("url", lecture);
		HtmlShareActivity a = Robolectric.buildActivity(HtmlShareActivity.class, intent).setup().get();
		a.findViewById(R.id.mLinearLayoutShare).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.mLinearLayoutWeixin).performClick();
		// The dialog must be gone after the option is tapped, even with an introduction this long.
		assertFalse(dialog.isShowing());
	}
}
