/*
 * Lets the user pick a province, then a city, from a province list parsed from the city_list.json
 * asset. The list's header shows the incoming "Province" extra's province name and a location row.
 * Tapping a province opens SelectSecondCityActivity with that entry, and when it returns result
 * code 10001 the chosen Province is forwarded to this screen's caller before finishing. The
 * location row either asks DSLocationManager to start locating or, while isLocationSuccess is set,
 * maps the located names onto the loaded list through findSecondProvince and returns that entry
 * the same way.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.zenratro.expert.adapter.ProvinceAdapter;
import com.zenratro.expert.data.Province;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.manager.DSLocationManager;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.select_province)
public class SelectProvinceActivity extends BaseActivity implements
		DSLocationManager.LocationListener {

	@ViewInject(R.id.lv_province)
	private ListView lv_province;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	
	private ArrayList<Province> mProvinces;
	private ProvinceAdapter mProvinceAdapter;
	private Context mContext;
	private Province mProvince;// 选择的省市item
	private TextView mTVLocation;// 当前定位
	private TextView mTVProvince;// 当前省
	private DSLocationManager mLocation;
	private boolean isLocationSuccess = false;
	private View headView;// 头View
	/**
	 * Located names, which findSecondProvince matches against list entries by prefix.
	 */
	private String district;
	private String city;
	private String province;

	BDLocation locationInfo;

	/**
	 * Message 10001 is sent by getProvinces after mProvinces is filled, and it redraws the
	 * adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:// 省市
				mProvinceAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		ViewUtils.inject(this);
		initData();
		registerListener();
	}

	private void initData() {
		mContext = this;
		mProvinces = new ArrayList<Province>();
		mLocation = new DSLocationManager(this);
		mProvince = (Province) getIntent().getSerializableExtra("Province");
		mTVtitle.setText("");
		
		// Inflated without a parent and added before setAdapter, so the header becomes list
		// position 0.
		headView = LayoutInflater.from(this).inflate(
				R.layout.select_province_header, null);
		initHeaderViews();
		lv_province.addHeaderView(headView);
		mProvinceAdapter = new ProvinceAdapter(mContext, mProvinces, true);
		lv_province.setAdapter(mProvinceAdapter);
		getProvinces();
		registerListener();
	}

	private void registerListener() {
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The header is position 0, so position - 1 indexes mProvinces; e.g. the third row,
			// position 2, sends mProvinces.get(1). The child starts with request code 0, and
			// onActivityResult checks only its result code.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 第0项是头View
				if (position != 0)
					startActivityForResult(
							new Intent(mContext, SelectSecondCityActivity.class)
									.putExtra("City",
											mProvinces.get(position - 1)), 0);
			}
		});

		mTVLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLocationSuccess) {
                    if (city.equals("") || city.equals("")
                            || city.equals("") || city.equals("")) {
                        Province province = findSecondProvince();
                        setResult(10001, new Intent().putExtra("Province", province));
                        finish();
                    }
                } else {
                    // Starts a location request; the outcome arrives through the LocationListener
                    // callbacks below.
                    mLocation.startLocationAndSendMessage();
                }
            }
        });

		mIVBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Takes the first loaded province whose name is a prefix of the located province, e.g. located
	 * "Hebei Province" matches entry "Hebei", then parses that entry's cities and picks the first
	 * city whose name prefixes the located district or the located city, depending on the city
	 * test. The result is the matched city, or the province itself when no city matches.
	 */
	private Province findSecondProvince() {
		Province mProvince = null;
		String provinceName = "";
		int i = 0;
		for (i = 0; i < mProvinces.size(); i++) {
			if (province.startsWith(mProvinces.get(i).name)) {
				provinceName = mProvinces.get(i).name;
				mProvince = mProvinces.get(i);
				break;
			}
		}

        
		JSONObject obj = new JSONObject();
		// fastjson parses the cities field, itself a JSON array string, into Province objects.
		List<Province> cities = JSONObject.parseArray(mProvince.cities, Province.class);
		
		if(city.equals("") || city.equals("")
                || city.equals("") || city.equals("")){
			for (i = 0; i < cities.size(); i++) {
				if (district.startsWith(cities.get(i).name)) {
					mProvince = cities.get(i);
					break;
				}
			}
		}else{
			for (i = 0; i < cities.size(); i++) {
				if (city.startsWith(cities.get(i).name)) {
					mProvince = cities.get(i);
					break;
				}
			}
		}
		
		// Copied onto the result so the caller knows which province a returned city belongs to.
		mProvince.province_name = provinceName;

		return mProvince;
	}

	/**
	 * Looks up the header's two text views, then shows the incoming province's name only when the
	 * extra and its name are both present.
	 */
	private void initHeaderViews() {
		mTVLocation = (TextView) headView.findViewById(R.id.mTVLocation);
		mTVProvince = (TextView) headView.findViewById(R.id.mTVProvince);

		if (mProvince != null) {
			if (!StringUtils.isNullOrEmpty(mProvince.province_name)) {
				mTVProvince.setText(mProvince.province_name);
			} else {
				mTVProvince.setText("");
			}
		} else {
			mTVProvince.setText("");
		}
	}

	@Override
	public void locationSuccess(BDLocation locationInfo, boolean isSuccess) {
	}

	@Override
	public void locationError() {
		// Marks the location as unknown, so the next tap on the location row starts locating
		// again.
		isLocationSuccess = false;
		city = "";
		mTVLocation.setText("");
		LogUtils.e("");
	}

	/**
	 * Reads the asset one byte at a time into memory, decodes it with the platform default charset
	 * and parses it as a JSON array of Province. An IOException is printed and leaves the list
	 * empty.
	 */
	private void getProvinces() {
		try {
			InputStream is = getAssets().open("city_list.json");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int j = -1;
			while ((j = is.read()) != -1) {
				baos.write(j);
			}

			String ragebeanString = baos.toString();
			JSONObject obj = new JSONObject();
			List<Province> provinces = JSONObject.parseArray(ragebeanString, Province.class);
			mProvinces.addAll(provinces);
			mHandler.sendEmptyMessage(10001);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Result code 10001 from SelectSecondCityActivity carries the chosen Province, which is passed
	 * back to this screen's caller under the same code and key; any other result code leaves this
	 * screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 10001:// 选择了城市
			Province province = (Province) data.getSerializableExtra("Province");
			setResult(10001, new Intent().putExtra("Province", province));
			finish();
			break;
		}

	}
}
