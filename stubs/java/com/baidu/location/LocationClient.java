// Stand-in for the Baidu location SDK's LocationClient: reports Android's last known location (newest over all providers) with the city and address from Android's Geocoder, or locType 62 when no location is known.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocationClient {
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (!started) {
			started = true;
			requestLocation();
		}
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		new Thread("bd-location") {
			@Override
			public void run() {
				final BDLocation location = locate();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!started) {
							return;
						}
						for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
							listener.onReceiveLocation(location);
						}
						if (option.scanSpan >= 1000) {
							mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									requestLocation();
								}
							}, option.scanSpan);
						}
					}
				});
			}
		}.start();
		return 0;
	}

	/**
	 * Unlike the Baidu SDK, which computes its own fix, this stub only takes the newest of
	 * Android's last known locations, and gives locType 62 when none is cached.
	 */
	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getAllProviders()) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			best = null;
		}
		if (best == null) {
			return result;
		}
		result.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		// Coordinates pass through as Android gives them, with no conversion to the coordinate
		// type set by setCoorType, unlike the Baidu SDK.
		result.latitude = best.getLatitude();
		result.longitude = best.getLongitude();
		try {
			List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address a = addresses.get(0);
				result.province = a.getAdminArea();
				result.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
			}
		} catch (Exception e) {
			// no geocoder answer: the fix keeps its coordinates without a city
		}
		return result;
	}
}
