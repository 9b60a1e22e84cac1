package com.alvatra.open.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.robolectric.Robolectric;

/** Test support for the expert workspace: its home, texts, list rows, and the stand-in as a signed-in user. */
final class Screens {

	private Screens() {
	}

	/** The expert's home as LoginActivity opens it, once the profile has been fetched. */
	static ExpertMainActivity home(Application app) throws Exception {
		final ExpertMainActivity home = Robolectric.buildActivity(ExpertMainActivity.class,
				new Intent(app, ExpertMainActivity.class)).setup().get();
		StandIn.waitUntil(() -> text(home, R.id.tv_fensi_num).startsWith("粉丝 "));
		return home;
	}

	/** Taps the home's grid cell; answers the intent it starts. */
	static Intent openCell(ExpertMainActivity home, int cell) {
		GridView grid = (GridView) home.findViewById(R.id.gv_function);
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		return shadowOf(home).getNextStartedActivity();
	}

	/** The screen the intent names, started. */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The rows the list's adapter holds. */
	static int size(RecyclerView list) {
		return ((BaseQuickAdapter<?>) list.getAdapter()).getData().size();
	}

	/** Waits until the list holds n rows and the first of them are laid out. */
	static void waitForRows(final RecyclerView list, final int n) throws Exception {
		StandIn.waitUntil(() -> size(list) == n && (n == 0 || list.findViewHolderForAdapterPosition(0) != null));
	}

	/** The row at the position, scrolled into view. */
	static View row(RecyclerView list, int position) {
		if (list.findViewHolderForAdapterPosition(position) == null) {
			list.scrollToPosition(position);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list.findViewHolderForAdapterPosition(position).itemView;
	}
}
