/*
 * Drives the events tab through the real MainTabActivity. openTab builds the main screen, clicks
 * tab index 1, and waits until the fragment tagged "活动" exists, has a view and shows rows. The
 * helpers view, list, row and tapRow all read that fragment's view, so they work only after
 * openTab. The tests cover the default place, footer paging, the sort tab, picking a city, what
 * rows and the search bar open, a cached location fix answered by ShanghaiGeocoder, and a
 * signed-in badge refresh. The stored location and the sort choice both survive a second openTab
 * within one test.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenratro.expert.StandIn;
import com.zenratro.expert.data.Location;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The "活动" tab (TreeActivity, a fragment of MainTabActivity). */
@RunWith(RobolectricTestRunner.class)
public class TreeActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * main and tab are reassigned by every openTab call; a second call replaces both with a fresh
	 * start.
	 */
	private MainTabActivity main;
	private TreeActivity tab;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	/** Starts the app's main screen and taps its "活动" tab, as the user does; waits for the first page. */
	private void openTab() throws Exception {
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
		// The assignment inside the condition captures the fragment on the poll that finds it. The
		// checks are ordered so that list() runs only once the view exists.
		StandIn.waitUntil(() -> (tab = (TreeActivity) main.getSupportFragmentManager().findFragmentByTag("活动")) != null
				&& tab.getView() != null && list().getCount() > 0);
	}

	private View view(int id) {
		return tab.getView().findViewById(id);
	}

	private ListView list() {
		return (ListView) view(R.id.mListViewAction);
	}

	private String row(int position, int id) {
		ListView list = list();
		// Inflates a fresh row from the adapter on each call instead of reading an on-screen
		// child, so positions beyond the visible area can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private void tapRow(int position) {
		ListView list = list();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private Location location() {
		// Reads the shared "location" entry, which the tab writes after its location attempt.
		return new DsShareUtils(app).getEntryForShare("location", Location.class);
	}

	@Test
	public void listsTheCitysEventsTopFirstAtTheDefaultPlace() throws Exception {
		openTab();
		assertEquals("北京", ((TextView) view(R.id.mTVtitle)).getText().toString());
		// The first page holds 11 events; the footer test's extra load brings the total to 12.
		assertEquals(11, list().getCount());
		assertEquals("周末亲子绘本会", row(0, R.id.mTextViewActionName));
		// Only row 0 shows the mTextViewActionTop tag, so top events come first.
		assertEquals(View.VISIBLE, list().getAdapter().getView(0, null, list()).findViewById(R.id.mTextViewActionTop).getVisibility());
		assertEquals(View.GONE, list().getAdapter().getView(1, null, list()).findViewById(R.id.mTextViewActionTop).getVisibility());
		assertEquals("免费", row(0, R.id.mTextViewActionPrice));
		// no location known: the fix fails and the entry keeps the default place
		StandIn.settle(300);
		assertEquals("39.5427", location().Latitude);
		assertEquals("116.2317", location().Longitude);
		assertEquals("北京", location().SelectCity);
	}

	@Test
	public void theFooterLoadsTheNextPageUntilAShortOne() throws Exception {
		openTab();
		tab.onFooterLoad((com.zenratro.expert.view.listview.AbPullToRefreshView) view(R.id.mPullRefreshView));
		// One footer load adds one row, from 11 to 12. The next load leaves the count at 12 and
		// shows the "已经加载完毕" ("already fully loaded") toast.
		StandIn.waitUntil(() -> list().getCount() == 12);
		tab.onFooterLoad((com.zenratro.expert.view.listview.AbPullToRefreshView) view(R.id.mPullRefreshView));
		StandIn.settle(300);
		assertEquals(12, list().getCount());
		assertEquals("已经加载完毕", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSortTabsOrderTheListAndTheChoiceIsKept() throws Exception {
		openTab();
		// The first tap selects the T tab and puts 恐龙化石展 at row 1. The second tap reorders the
		// list so that 户外露营体验 at ￥260元 is at row 1, so repeated taps switch the order.
		view(R.id.mLinearLayoutT).performClick();
		StandIn.waitUntil(() -> list().getCount() == 11 && row(1, R.id.mTextViewActionName).equals("恐龙化石展"));
		assertTrue(view(R.id.mTextViewT).isSelected());
		view(R.id.mLinearLayoutT).performClick();
		StandIn.waitUntil(() -> list().getCount() == 11 && row(1, R.id.mTextViewActionName).equals("户外露营体验"));
		assertEquals("￥260元", row(1, R.id.mTextViewActionPrice));
		// the next start shows the price order again, ascending
		openTab();
		assertTrue(view(R.id.mTextViewT).isSelected());
		StandIn.waitUntil(() -> row(1, R.id.mTextViewActionName).equals("恐龙化石展"));
	}

	@Test
	public void choosingACityShowsItsEvents() throws Exception {
		openTab();
		view(R.id.mLinearLayoutLocation).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SelectCityActivity.class.getName(), asked.intent.getComponent().getClassName());
		SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, asked.intent).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.lv_province);
		// Walks forward from index 1 to the Province named 上海市 and taps it directly, with no
		// second-level screen. The picker answers 250 at once.
		int shanghai = 1;
		while (!"上海市".equals(((com.zenratro.expert.data.Province) list.getItemAtPosition(shanghai)).name)) {
			shanghai++;
		}
		list.performItemClick(list.getAdapter().getView(shanghai, null, list), shanghai, shanghai);
		assertEquals(250, shadowOf(cities).getResultCode());
		shadowOf(main).receiveResult(asked.intent, 250, shadowOf(cities).getResultIntent());
		// After the result, the tab reloads for the chosen city, and its list shows a single
		// event.
		StandIn.waitUntil(() -> list().getCount() == 1);
		assertEquals("上海市", ((TextView) view(R.id.mTVtitle)).getText().toString());
		assertEquals("外滩亲子定向赛", row(0, R.id.mTextViewActionName));
	}

	@Test
	public void aRowOpensItsEventOrItsLinkAndTheSearchBarOpensSearch() throws Exception {
		openTab();
		int music = 1;
		// Finds the row by name, starting from 1. That event carries a link, so tapping it starts
		// an ACTION_VIEW intent instead of the detail screen.
		while (!row(music, R.id.mTextViewActionName).equals("家庭音乐节")) {
			music++;
		}
		tapRow(music);
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://app.example/event/4003", link.getDataString());
		// Row 0 opens ActionDetailActivity with event_id "4001".
		tapRow(0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ActionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4001", detail.getStringExtra("event_id"));
		view(R.id.mLinearLayoutSearch).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The search screen receives the default place's coordinates as strings under "lng" and
		// "lat".
		assertEquals("116.2317", search.getStringExtra("lng"));
		assertEquals("39.5427", search.getStringExtra("lat"));
	}

	/** Android's Geocoder, answering Shanghai for every place. */
	@Implements(Geocoder.class)
	public static class ShanghaiGeocoder {
		/**
		 * Replaces getFromLocation when the shadow is installed. The coordinates and maxResults
		 * are ignored, and one address whose admin area and locality are both 上海市 is returned.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAdminArea("上海市");
			address.setLocality("上海市");
			return Collections.singletonList(address);
		}
	}

	/**
	 * The Config installs ShanghaiGeocoder for this test only, so the fix resolves to Shanghai.
	 */
	@Test
	@Config(shadows = ShanghaiGeocoder.class)
	public void aKnownLocationIsCachedAndTheNextStartUsesItsCity() throws Exception {
		// A fresh NETWORK_PROVIDER fix stamped with the current time is set as the last known
		// location before the tab opens.
		android.location.Location here = new android.location.Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		openTab();
		// The fix reaches the "location" entry later, so the test waits for the city. The
		// coordinates are then stored as the strings "31.23" and "121.47".
		StandIn.waitUntil(() -> "上海市".equals(location().SelectCity));
		assertEquals("31.23", location().Latitude);
		assertEquals("121.47", location().Longitude);
		// The second start uses the cached city: the title is 上海市, the list holds one event, and
		// that event shows a distance of 2.2km.
		openTab();
		assertEquals("上海市", ((TextView) view(R.id.mTVtitle)).getText().toString());
		assertEquals(1, list().getCount());
		assertEquals("2.2km", row(0, R.id.mTextViewActionDistance));
	}

	@Test
	public void aSignedInUsersBadgesAreRefreshed() throws Exception {
		// The "download" entry is seeded with level "0" before sign-in; the refresh must then
		// write message_badge 1 into that same entry.
		VersionDownLoad version = new VersionDownLoad();
		version.level = "0";
		new DsShareUtils(app).setShareForEntry("download", version);
		StandIn.login(app, "13800000001", "123456");
		openTab();
		StandIn.waitUntil(() -> new DsShareUtils(app).getEntryForShare("download", VersionDownLoad.class).message_badge == 1);
	}
}
