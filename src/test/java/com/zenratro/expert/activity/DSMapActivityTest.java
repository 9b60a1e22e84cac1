/*
 * Starts the map screen with an address and a fixed latitude and longitude, checks the title and
 * the address shown, then opens the navigation dialog and checks the intent each of its two map
 * buttons starts. The second button is tried twice. With no matching package installed, an alert
 * offers that app's store page. Once the package is registered with the shadow package manager, it
 * starts a "bdapp" intent. A second test checks how a long address is shortened; open and navigate
 * serve both tests.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.zenratro.killer.whale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The map of an event's place, opened from the event detail's navigation icon with "Address", "lat" and "lng". */
@RunWith(RobolectricTestRunner.class)
public class DSMapActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Latitude and longitude go in as strings, and the first test expects them back unchanged as
	 * the lat and lon parameters of the first map app's URI.
	 */
	private DSMapActivity open(String address) {
		return Robolectric.buildActivity(DSMapActivity.class, new Intent(app, DSMapActivity.class).putExtra("Address", address)
				.putExtra("lat", "39.9996").putExtra("lng", "116.1885")).setup().get();
	}

	/**
	 * Clicks the navigation icon, then the given button in the newest dialog, and returns the next
	 * started intent, or null when nothing was started.
	 */
	private Intent navigate(DSMapActivity map, int button) {
		map.findViewById(R.id.rl_daohan).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return shadowOf(map).getNextStartedActivity();
	}

	@Test
	public void showsThePlaceAndHandsItToAMapApp() {
		DSMapActivity map = open("海淀区香山公园");
		assertEquals("位置信息", ((TextView) map.findViewById(R.id.mTVtitle)).getText().toString());
		assertEquals("海淀区香山公园", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
		Intent gaode = navigate(map, R.id.mBtnPhoto);
		assertEquals("com.autonavi.minimap", gaode.getPackage());
		assertEquals("androidamap://viewReGeo?sourceApplication=com.zenratro.expert&lat=39.9996&lon=116.1885&dev=1", gaode.getDataString());
		// no Baidu map app: an install prompt whose confirm opens its store page
		navigate(map, R.id.mBtnCarmera);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's positive button runs its listener through a main-thread handler message, so
		// the looper must be idled before the store intent can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(map).getNextStartedActivity().getDataString());
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		// After this the package manager reports the package, so the same button now starts the
		// app directly instead of prompting.
		shadowOf(app.getPackageManager()).installPackage(baidu);
		assertEquals("bdapp", navigate(map, R.id.mBtnCarmera).getScheme());
	}

	@Test
	public void aLongAddressIsCut() {
		// The 15-character address becomes its first 12 characters plus "...", while the
		// 7-character address in the other test is shown whole.
		assertEquals("朝阳区朝阳公园南门东侧停...",
				((TextView) open("朝阳区朝阳公园南门东侧停车场旁").findViewById(R.id.tv_title)).getText().toString());
	}
}
