/*
 * Wraps Baidu's LocationClient to make single location requests. The constructor seeds the stored
 * entry if it is absent and sets up a high-accuracy, GPS-enabled request that asks for an address.
 * startLocationAndSendMessage triggers the request. The registered callback stops the client and
 * hands the result to dealLocation, which updates ZenraTroApplication's statics and the stored
 * entry and then notifies the listener. A listener set after the result arrives is not told about
 * that result.
 */
package com.zenratro.expert.manager;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenratro.expert.data.Location;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;

/**
 * One-shot location fix. Each fix is kept in the "location" entry (Latitude, Longitude,
 * SelectCity) and in ZenraTroApplication's location fields, then reported to the listener.
 * Until the first fix the entry holds the default the screens themselves store on failure
 * (Beijing), so a screen reading it right after starting finds one.
 */
public class DSLocationManager {

	/**
	 * Receives the outcome of each request and is called from the location client's callback.
	 */
	public interface LocationListener {
		/** hasCity: the fix came with a city name */
		void locationSuccess(BDLocation location, boolean hasCity);

		void locationError();
	}

	/**
	 * These defaults are written only when no entry exists, so they never replace a fix that is
	 * already stored.
	 */
	private static final String DEFAULT_LATITUDE = "39.5427";
	private static final String DEFAULT_LONGITUDE = "116.2317";
	private static final String DEFAULT_CITY = "北京";

	private final LocationClient mLocationClient;
	private final DsShareUtils mDsShareUtils;
	private LocationListener mLocationListener;

	public DSLocationManager(Context context) {
		mDsShareUtils = new DsShareUtils(context);
		// Seeds only when nothing is stored, so an earlier fix survives the creation of a new
		// manager.
		if (mDsShareUtils.getEntryForShare("location", Location.class) == null) {
			Location location = new Location();
			location.Latitude = DEFAULT_LATITUDE;
			location.Longitude = DEFAULT_LONGITUDE;
			location.SelectCity = DEFAULT_CITY;
			mDsShareUtils.setShareForEntry("location", location);
		}
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// A span of 0 asks for a single fix instead of periodic updates.
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping first keeps the client from running on after this one result; the next
				// startLocationAndSendMessage call starts it again.
				mLocationClient.stop();
				dealLocation(location);
			}
		});
	}

	public void setSoufunLocationListener(LocationListener listener) {
		mLocationListener = listener;
	}

	/** 开始定位，结果通过 LocationListener 返回 */
	public void startLocationAndSendMessage() {
		// A client that is still running is asked for another fix instead of being started a
		// second time.
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
	}

	private void dealLocation(BDLocation location) {
		ZenraTroApplication app = ZenraTroApplication.getInstance();
		// Only GPS and network fixes count; any other type or a null result goes to locationError
		// and leaves the stored entry untouched.
		if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
				&& location.getLocType() != BDLocation.TypeNetWorkLocation)) {
			ZenraTroApplication.IS_LOCATION_SUCCESS = false;
			if (mLocationListener != null) {
				mLocationListener.locationError();
			}
			return;
		}
		// Computed once and used both for the stored city and for the flag passed to the listener.
		boolean hasCity = !StringUtils.isNullOrEmpty(location.getCity());
		ZenraTroApplication.IS_LOCATION_SUCCESS = true;
		ZenraTroApplication.mLocationCity = location.getCity();
		ZenraTroApplication.mCityCode = location.getCityCode();
		// When there is no application instance, only the statics and the stored entry are
		// updated.
		if (app != null) {
			app.setLAT_LOCATION(location.getLatitude());
			app.setLNG_LOCATION(location.getLongitude());
		}
		Location cache = mDsShareUtils.getEntryForShare("location", Location.class);
		if (cache == null) {
			cache = new Location();
		}
		// Coordinates are turned into strings by concatenation; for example a latitude of 39.9
		// becomes "39.9".
		cache.Latitude = location.getLatitude() + "";
		cache.Longitude = location.getLongitude() + "";
		// A fix without a city keeps the previously stored city; only an empty stored city falls
		// back to the default.
		if (hasCity) {
			cache.SelectCity = location.getCity();
		} else if (StringUtils.isNullOrEmpty(cache.SelectCity)) {
			cache.SelectCity = DEFAULT_CITY;
		}
		mDsShareUtils.setShareForEntry("location", cache);
		// The listener is told after the entry is written, so it can read the fresh values.
		if (mLocationListener != null) {
			mLocationListener.locationSuccess(location, hasCity);
		}
	}
}
