/*
 * Clicks through SettingActivity's rows. The update row must toast that the version is current.
 * The about row must start a screen showing the app name and version. The recommend row's share
 * dialog must report a finished QQ share. Dialogs, toasts and started intents are read back
 * through Robolectric's shadows.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenratro.killer.whale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void aboutShowsTheVersionAndTheUpdateRowSaysItIsCurrent() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.mLinearLayoutUpdate).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		setting.findViewById(R.id.mTextViewGuanyu).performClick();
		Intent about = shadowOf(setting).getNextStartedActivity();
		// The about screen is built from the exact intent the setting screen started, so any
		// extras reach it as they would in the app.
		AboutZenratroActivity screen = Robolectric.buildActivity(AboutZenratroActivity.class, about).setup().get();
		assertEquals("晨光乐园 1.0.0", ((TextView) screen.findViewById(R.id.mTextViewVersion)).getText().toString());
	}

	@Test
	public void theAppIsSharedToQq() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.mTextViewTuijiang).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mLinearLayoutQq).performClick();
		// Runs the pending main-looper work; the test expects the "分享完成" ("share finished") toast
		// only after that.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
	}
}
