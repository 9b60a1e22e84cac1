/*
 * Checks SelectCityActivity two ways. The first walks province then city with the pick and
 * pickCity helpers shared from SelectProvinceActivityTest. The second taps the located-city
 * header, which shows the city stored under the "location" entry. Both ways must leave the chosen
 * city name in the "city" extra. The screen is rebuilt after the entry is written, so that its
 * setup sees the entry.
 */
package com.zenratro.expert.activity;

import static com.zenratro.expert.activity.SelectProvinceActivityTest.pick;
import static com.zenratro.expert.activity.SelectProvinceActivityTest.pickCity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zenratro.expert.data.Location;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.killer.whale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The events tab's city picker (a municipality is picked in TreeActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void takesACityOfAProvinceOrTheLocatedCity() {
		SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, new Intent(app, SelectCityActivity.class)).setup().get();
		pickCity(cities, pick(cities, "河北省"), "保定市");
		// This picker answers 250, while the city screen inside it answered 10001 to it through
		// pickCity.
		assertEquals(250, shadowOf(cities).getResultCode());
		assertEquals("保定市", shadowOf(cities).getResultIntent().getStringExtra("city"));
		// the located city (the "location" entry the events tab keeps) heads the list
		Location here = new Location();
		here.SelectCity = "上海市";
		// Writes a Location under the same "location" key that TreeActivityTest reads. Only
		// SelectCity is set here, and it alone feeds the header text.
		new DsShareUtils(app).setShareForEntry("location", here);
		cities = Robolectric.buildActivity(SelectCityActivity.class, new Intent(app, SelectCityActivity.class)).setup().get();
		TextView located = (TextView) cities.findViewById(R.id.mTVLocation);
		assertEquals("当前定位：上海市", located.getText().toString());
		// Tapping the header returns its city directly, with no province or city screen in
		// between.
		located.performClick();
		assertEquals("上海市", shadowOf(cities).getResultIntent().getStringExtra("city"));
	}
}
