// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status and markers, and shows the info window in its MapView.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class BaiduMap {
	private final MapView mapView;
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	final List<Marker> markers = new ArrayList<Marker>();

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		status = update.status;
		mapView.invalidate();
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.create();
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mapView.showInfoWindow(infoWindow);
	}
}
