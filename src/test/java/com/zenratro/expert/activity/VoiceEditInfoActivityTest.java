/*
 * Robolectric test of editing a class outline. The teacher enters class 1001 through
 * VoiceRecordExpertActivityTest.enter and opens the outline panel. Its edit button starts
 * VoiceEditInfoActivity for a result. The editor must open prefilled, save on the
 * mLinearLayoutShare button and finish with code 10003. That result, fed back to the classroom,
 * must update its text, and the server's detail must hold the new outline.
 */
package com.zenratro.expert.activity;

import static com.zenratro.expert.activity.VoiceRecordExpertActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VoiceEditInfoActivityTest {

	/**
	 * Held so tearDown can close the classroom even after a failed assertion.
	 */
	private ActivityController<VoiceRecordExpertActivity> classroom;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	@After
	public void tearDown() {
		VoiceRecordExpertActivityTest.leave(classroom);
	}

	@Test
	public void theTeacherEditsTheOutlineFromHisClassroom() throws Exception {
		classroom = VoiceRecordExpertActivityTest.enter("1001");
		final VoiceRecordExpertActivity host = classroom.get();
		host.findViewById(R.id.iv_tigang).performClick();
		// The outline arrives after the panel opens, so the field is polled until it has text.
		StandIn.waitUntil(() -> text(host, R.id.et_content).length() > 0);
		assertEquals("一、睡眠规律\n二、入睡习惯", text(host, R.id.et_content));
		host.findViewById(R.id.iv_edit_content).performClick();

		Intent edit = shadowOf(host).getNextStartedActivityForResult().intent;
		final VoiceEditInfoActivity a = Robolectric.buildActivity(VoiceEditInfoActivity.class, edit).setup().get();
		assertEquals("编辑提纲", text(a, R.id.mTVtitle));
		assertEquals("一、睡眠规律\n二、入睡习惯", text(a, R.id.mEditTextInput));
		((EditText) a.findViewById(R.id.mEditTextInput)).setText("一、作息\n二、环境");
		a.findViewById(R.id.mLinearLayoutShare).performClick();
		// The editor finishes on its own after saving, so the result code is read only once
		// isFinishing is true.
		StandIn.waitUntil(a::isFinishing);
		assertEquals(10003, shadowOf(a).getResultCode());
		// Replaying the editor's result checks the classroom side; the detail fetch then checks
		// the stored copy, where the newline appears escaped as \n inside the JSON.
		shadowOf(host).receiveResult(edit, 10003, shadowOf(a).getResultIntent());
		assertEquals("一、作息\n二、环境", text(host, R.id.et_content));
		assertTrue(StandIn.post("http://api.example/voice/1001/detail", "").contains("\"outline\":\"一、作息\\n二、环境\""));
	}
}
