/*
 * Holds the province-then-city picking helpers that SelectCityActivityTest also uses, and tests
 * SelectProvinceActivity with them. pick scans the lv_province list for a Province with a matching
 * name, taps it, and returns the activity-for-result intent the tap started. pickCity builds
 * SelectSecondCityActivity from that intent, picks the city there, and feeds the city screen's
 * result back to the caller. pick must run first, because pickCity needs the IntentForResult that
 * pick returns.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.data.Province;
import com.zenratro.killer.whale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Picking a province, then its city (assets/city_list.json), for the expert's profile and for the events' city. */
@RunWith(RobolectricTestRunner.class)
public class SelectProvinceActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Taps the row showing the name and answers the intent it started, if any. */
	public static ShadowActivity.IntentForResult pick(Activity screen, String name) {
		ListView list = (ListView) screen.findViewById(R.id.lv_province);
		// The scan starts at 0, so every row is checked, including any leading row.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Null items are skipped before the cast to Province, so rows without an item cannot
			// throw.
			if (item != null && name.equals(((Province) item).name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				// On the city screen the tap sets a result instead of starting a screen, so this
				// may return null there; pickCity ignores the value in that case.
				return shadowOf(screen).getNextStartedActivityForResult();
			}
		}
		// Failing with the missing name tells directly which row was not found.
		throw new AssertionError("no row " + name);
	}

	/** Picks the city in the SelectSecondCityActivity the intent starts and hands its result back to the caller. */
	public static void pickCity(Activity caller, ShadowActivity.IntentForResult asked, String city) {
		// The province tap must have started SelectSecondCityActivity; any other screen fails here
		// before it is built.
		assertEquals(SelectSecondCityActivity.class.getName(), asked.intent.getComponent().getClassName());
		SelectSecondCityActivity cities = Robolectric.buildActivity(SelectSecondCityActivity.class, asked.intent).setup().get();
		pick(cities, city);
		// The city screen must answer 10001, and the same code is relayed to the caller, so the
		// caller sees the result of its own request.
		assertEquals(10001, shadowOf(cities).getResultCode());
		// receiveResult delivers the city's result intent to the caller as the answer to the
		// intent it started.
		shadowOf(caller).receiveResult(asked.intent, 10001, shadowOf(cities).getResultIntent());
	}

	@Test
	public void returnsTheCityWithItsProvince() {
		Province current = new Province();
		current.province_name = "北京市";
		SelectProvinceActivity provinces = Robolectric.buildActivity(SelectProvinceActivity.class,
				new Intent(app, SelectProvinceActivity.class).putExtra("Province", current)).setup().get();
		// Before any pick, the province_name of the incoming "Province" extra is shown as the
		// current province.
		assertEquals("北京市", ((TextView) provinces.findViewById(R.id.mTVProvince)).getText().toString());
		pickCity(provinces, pick(provinces, "河北省"), "保定市");
		assertEquals(10001, shadowOf(provinces).getResultCode());
		// The returned Province joins both levels: the city 保定市 with id 130600 sits under the
		// province 河北省 with id 130000.
		Province city = (Province) shadowOf(provinces).getResultIntent().getSerializableExtra("Province");
		assertEquals("保定市", city.name);
		assertEquals("130600", city.city_id);
		assertEquals("河北省", city.province_name);
		assertEquals("130000", city.province_id);
	}
}
