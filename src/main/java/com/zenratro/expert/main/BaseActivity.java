/*
 * Base activity that registers each screen with ScreenManager when it is created and removes it
 * when it is destroyed. It also keeps the activity itself in mContext for subclasses to use.
 */
package com.zenratro.expert.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenratro.expert.utils.ScreenManager;

public class BaseActivity extends FragmentActivity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		ScreenManager.getScreenManager().popActivity(this);
		super.onDestroy();
	}
}
