/*
 * Shows a Baidu map centred on a latitude and longitude passed in the launching Intent, with a
 * marker and an info window holding a shortened address. ViewUtils.inject fills the annotated
 * views and sets the activity_map content. initViews then inflates the pop-up view, and initData
 * reads the extras and places the marker, so the pop-up must exist before initData runs. Tapping
 * the pop-up's navigation area opens a PhotoDialog whose buttons launch the Gaode or Baidu Map app
 * with the same coordinates, or just close it. The map view's lifecycle is forwarded from
 * onResume, onPause and onDestroy.
 */
package com.zenratro.expert.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.manager.DSLocationManager;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.Utils;
import com.zenratro.expert.view.PhotoDialog;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.net.URISyntaxException;

@ContentView(R.layout.activity_map)
public class DSMapActivity extends BaseActivity implements DSLocationManager.LocationListener
{

	/**
	 * Set in initData; the dialog and the toasts use it, so it is null before initData runs.
	 */
	private Context mContext;
	private DSLocationManager mDSLocationManager;
	private Marker locationMarker;
	/**
	 * The latest map centre; both locationSuccess and addLocationMarker overwrite it.
	 */
	private LatLng sh;
	private BaiduMap mBaiduMap = null;
	@ViewInject(R.id.mDSMapView)
	private MapView mDSMapView;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	private ZenraTroApplication mApp;

	private RelativeLayout rl_daohan;
	private LayoutInflater mLayoutInflater;
	/**
	 * Inflated once in initViews and reused as the info window content each time addLocationMarker
	 * runs.
	 */
	private View popView;
	private TextView pop_tv;
	/**
	 * Kept as the raw string extras. They are parsed with Double.valueOf only when both are
	 * non-null, and they are also put straight into the navigation URIs.
	 */
	private String lat, lng;
	private String address;
	/**
	 * Created anew on each tap of the pop-up; mClickListener dismisses the most recent one.
	 */
	private PhotoDialog	mPhotoDialog;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);

		// Must run before initViews and initData, because both use injected views such as mTVtitle
		// and mDSMapView.
		ViewUtils.inject(this);
		mLayoutInflater = LayoutInflater.from(DSMapActivity.this);
		initViews();
		initData();
		registListenner();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// MapView needs its host lifecycle forwarded. Pause and destroy are forwarded before the
		// super call, and resume after it.
		mDSMapView.onResume();
	}

	@Override
	protected void onPause()
	{
		mDSMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		mDSMapView.onDestroy();
		super.onDestroy();
	}
	private void initViews() {
		// Inflated with a null parent because the view is handed to InfoWindow rather than added
		// to a layout.
		popView = mLayoutInflater.inflate(R.layout.map_popview, null);
		rl_daohan = (RelativeLayout) popView.findViewById(R.id.rl_daohan);
		pop_tv = (TextView) popView.findViewById(R.id.tv_title);
		rl_daohan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPhotoDialog = new PhotoDialog(mContext, mClickListener,2);
						mPhotoDialog.show();
			}
		});
	}


	private void	initData(){
		mContext = this;
		mTVtitle.setText("位置信息");

		mApp = ZenraTroApplication.getInstance();

		mBaiduMap = mDSMapView.getMap();

		mDSMapView.showZoomControls(false);

		// If an extra is missing, lat or lng is null; addLocationMarker then draws nothing and the
		// map keeps its default position.
		lat = getIntent().getStringExtra("lat");
		lng=	getIntent().getStringExtra("lng");
		address= getIntent().getStringExtra("Address");


		//设置覆盖物
		addLocationMarker();

	}

	@OnClick({R.id.mIVBack})
	public void	testButtonClick(View v){
		switch (v.getId())
		{
			case	R.id.mIVBack:
				finish();
				break;
			default:
				break;
		}
	}

	private void	registListenner(){

	}


	@Override
	public void locationSuccess(BDLocation aLocation, boolean hasCity)
	{
		// Centres on the device location first. addLocationMarker then re-centres on the Intent
		// coordinates when both are present, so the device position stays in view only when they
		// are absent.
		sh = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
		MapStatus ms= new MapStatus.Builder(mBaiduMap.getMapStatus()).target(sh).build();

		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.animateMapStatus(u);
		String	province	=	aLocation.getProvince();
		String	city	=	aLocation.getCity();

		addLocationMarker();

		DsLogUtil.e("city", "aLocation.getCity()---"+aLocation.getProvince() + "-----" + aLocation.getCityCode());
		Toast.makeText(mContext, "定位成功", 3000).show();
	}

	@Override
	public void locationError()
	{
		Toast.makeText(mContext, "定位失败", 3000).show();
	}

	/**
	 * 添加覆盖物
	 */
	private void addLocationMarker(){
		// Both coordinates must be present; if only one is given, it is ignored.
		if (lat != null && lng != null) {
			sh = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
			MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).target(sh).build();

			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
			mBaiduMap.animateMapStatus(u);
			OverlayOptions options = new MarkerOptions().position(new LatLng(Double.valueOf(lat), Double.valueOf(lng))).icon(BitmapDescriptorFactory.fromResource(R.drawable.daohang2));
			locationMarker = (Marker) mBaiduMap.addOverlay(options);
			if (!StringUtils.isNullOrEmpty(address)) {
				// For example, a 20-character address shows its first 12 characters followed by
				// "...". An address of 12 or fewer characters is shown whole, and a null or empty
				// one leaves the previous text.
				if (address.length() > 12) {
					pop_tv.setText(address.subSequence(0, 12) + "...");
				} else {
					pop_tv.setText(address);
				}
			}
			// The third argument is the vertical offset of the pop-up from the marker, read from a
			// dimension resource.
			InfoWindow infoWindow = new InfoWindow(popView, locationMarker.getPosition(), (int) getResources().getDimension(R.dimen.dd_dimen_n62px));
			mBaiduMap.showInfoWindow(infoWindow);
		}

	}
	private void startGaodeMap() {
		try {
			// Gaode's viewReGeo URI takes lat and lon. setPackage limits the Intent to the Gaode
			// app, so startActivity throws when that app is absent, and the catch shows the
			// install prompt.
			Uri uri = Uri.parse("androidamap://viewReGeo?sourceApplication=com.zenratro.expert&" +"lat="
					+ lat + "&lon=" + lng + "&dev=1");
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			intent.setPackage("com.autonavi.minimap");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showDialog("您尚未安装高德地图app或app版本过低，点击确认安装？");
		}
	}

	/**
	 * Shared by both map launchers. The confirm button dismisses the dialog and calls
	 * OpenClientUtil.getLatestBaiduMapApp; cancel only dismisses.
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				OpenClientUtil.getLatestBaiduMapApp(DSMapActivity.this);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void	startBaiduMap(){
		// Checks for the installed package first, whereas startGaodeMap relies on the launch
		// failing.
		if (Utils.isAvilible(mContext, "com.baidu.BaiduMap")) {
			try {
				// Intent.getIntent parses an intent: URI, so the scheme and package markers in the
				// string pick the target app; a URISyntaxException comes only from a malformed
				// string and is just logged.
				Intent intent = Intent
						.getIntent("intent://map/geocoder?location=" + lat + "," + lng + "&name=28&referer=示例科技有限公司|示例应用" +
								"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				startActivity(intent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			showDialog("您尚未安装百度地图app或app版本过低，点击确认安装？");
		}
	}
	View.OnClickListener mClickListener = new View.OnClickListener() {


		@Override
		public void onClick(View v) {
			// Handles the PhotoDialog buttons, and each branch dismisses the dialog before acting:
			// mBtnPhoto launches Gaode, mBtnCarmera launches Baidu, and mBtnCancel only closes.
			switch (v.getId()) {
				case R.id.mBtnPhoto:
					mPhotoDialog.dismiss();
					startGaodeMap();
					break;
				case R.id.mBtnCarmera:
					mPhotoDialog.dismiss();
					startBaiduMap();
					break;
				case R.id.mBtnCancel:
					mPhotoDialog.dismiss();
					break;
				default:
					break;
			}					
		}
	};
}
