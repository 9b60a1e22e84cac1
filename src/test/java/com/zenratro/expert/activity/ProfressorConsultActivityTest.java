/*
 * Robolectric tests of ProfressorConsultActivity, the consultation composer opened from an
 * expert's profile with mChatId and mChatName extras. setUp logs in 13800000001 and open() builds
 * the screen for expert 10002. A long enough question is submitted, and the expert's
 * consults_total rises from 2 to 3. A short one is refused with a toast and the count stays 2.
 * Leaving through the back dialog keeps the typed title and content for the next opening.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfressorConsultActivityTest {

	/**
	 * Twelve NUL characters, each replaced with the 13-character sentence, give 156 characters.
	 * That passes the length rule that rejects the 4-character content of aShortIssueIsNotSent.
	 */
	private static final String ISSUE = new String(new char[12]).replace("\0", "孩子三岁半，最近总发脾气。");

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		StandIn.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
	}

	/** As ProfessorActivity starts it: mChatId, mChatName. */
	private static ProfressorConsultActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfressorConsultActivity.class).putExtra("mChatId", "10002")
				.putExtra("mChatName", "王静");
		return Robolectric.buildActivity(ProfressorConsultActivity.class, intent).setup().get();
	}

	@Test
	public void sendsAConsultation() throws Exception {
		final ProfressorConsultActivity a = open();
		assertEquals("王静", ((TextView) a.findViewById(R.id.mTVtitle)).getText().toString());
		((EditText) a.findViewById(R.id.et_title)).setText("孩子爱发脾气");
		((EditText) a.findViewById(R.id.et_content)).setText(ISSUE);
		// mImageViewSnm is tapped before sending. Its effect is not asserted here.
		a.findViewById(R.id.mImageViewSnm).performClick();
		a.findViewById(R.id.mTVSend).performClick();
		StandIn.waitUntil(() -> a.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(StandIn.post("http://api.example/expert/10002/consultlist", "").contains("\"consults_total\":\"3\""));
	}

	@Test
	public void aShortIssueIsNotSent() throws Exception {
		ProfressorConsultActivity a = open();
		((EditText) a.findViewById(R.id.et_title)).setText("孩子爱发脾气");
		((EditText) a.findViewById(R.id.et_content)).setText("总发脾气");
		a.findViewById(R.id.mTVSend).performClick();
		assertEquals("咨询内容必须在100字以上", ShadowToast.getTextOfLatestToast());
		// Gives any request time to run, so the unchanged total below shows nothing was sent.
		StandIn.settle(300);
		assertFalse(a.isFinishing());
		assertTrue(StandIn.post("http://api.example/expert/10002/consultlist", "").contains("\"consults_total\":\"2\""));
	}

	@Test
	public void leavingKeepsTheDraftForTheNextOpen() throws Exception {
		ProfressorConsultActivity a = open();
		((EditText) a.findViewById(R.id.et_title)).setText("草稿标题");
		((EditText) a.findViewById(R.id.et_content)).setText("草稿内容");
		a.findViewById(R.id.iv_back).performClick();
		// The dialog from the back tap is answered with mBtnPhoto. The screen must then be
		// finishing and keep the draft for the next open().
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		assertTrue(a.isFinishing());
		ProfressorConsultActivity b = open();
		assertEquals("草稿标题", ((EditText) b.findViewById(R.id.et_title)).getText().toString());
		assertEquals("草稿内容", ((EditText) b.findViewById(R.id.et_content)).getText().toString());
	}
}
