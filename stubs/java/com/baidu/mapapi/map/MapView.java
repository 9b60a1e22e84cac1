// Stand-in for the Baidu map SDK's MapView: a plain area with no map tiles; draws its markers' icons around the centre and shows the info window.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private View infoView;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	void showInfoWindow(InfoWindow window) {
		if (infoView != null) {
			removeView(infoView);
			infoView = null;
		}
		if (window != null) {
			infoView = window.view;
			if (infoView.getParent() != null) {
				((android.view.ViewGroup) infoView.getParent()).removeView(infoView);
			}
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			lp.bottomMargin = window.yOffset;
			addView(infoView, lp);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		MapStatus status = map.getMapStatus();
		// Unlike Baidu's MapView, which draws map tiles, this stub draws only its background and
		// each marker's icon, placed from the centre with a plain degrees-to-pixels scale.
		double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
		for (Marker marker : map.markers) {
			if (marker.icon == null) {
				continue;
			}
			Drawable d = getResources().getDrawable(marker.icon.resourceId);
			int x = getWidth() / 2 + (int) ((marker.getPosition().longitude - status.target.longitude) * pixelsPerDegree);
			int y = getHeight() / 2 - (int) ((marker.getPosition().latitude - status.target.latitude) * pixelsPerDegree);
			d.setBounds(x - d.getIntrinsicWidth() / 2, y - d.getIntrinsicHeight(), x + d.getIntrinsicWidth() / 2, y);
			d.draw(canvas);
		}
	}
}
