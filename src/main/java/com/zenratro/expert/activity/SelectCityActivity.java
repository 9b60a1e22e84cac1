/*
 * Lets the user pick a city from a province list read from the bundled city_list.json asset, with
 * a header row offering the stored location. Picking the header, a municipality, or a province
 * without cities returns at once through backCity. Other provinces open SelectSecondCityActivity,
 * and onActivityResult relays its pick. initData must run before registerListener, because the
 * header TextView that registerListener wires is only created in initData.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.adapter.ProvinceAdapter;
import com.zenratro.expert.data.Location;
import com.zenratro.expert.data.Province;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 选择活动所在城市：以结果码 250 返回，城市名在 "city" 中
 */
@ContentView(R.layout.select_province)
public class SelectCityActivity extends BaseActivity {
	@ViewInject(R.id.lv_province)
	private ListView lv_province;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	/**
	 * Lives in the inflated header view, not in the injected layout, so it is looked up by hand.
	 */
	private TextView mTVLocation;// 当前定位城市
	private ArrayList<Province> mProvinces;
	/**
	 * Stays null when no stored location has a city, and tapping the header then does nothing.
	 */
	private String mLocationCity;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		ViewUtils.inject(this);
		initData();
		registerListener();
	}

	private void initData() {
		mTVtitle.setText("选择城市");
		View headView = LayoutInflater.from(this).inflate(R.layout.select_province_header, null);
		mTVLocation = (TextView) headView.findViewById(R.id.mTVLocation);
		Location mLocation = new DsShareUtils(this).getEntryForShare("location", Location.class);
		if (mLocation != null && !StringUtils.isNullOrEmpty(mLocation.SelectCity)) {
			mLocationCity = mLocation.SelectCity;
			mTVLocation.setText("当前定位：" + mLocationCity);
		}
		// The header is added before the adapter is set, which older ListView versions require.
		lv_province.addHeaderView(headView);
		mProvinces = new ArrayList<Province>();
		getProvinces();
		lv_province.setAdapter(new ProvinceAdapter(this, mProvinces, true));
	}

	private void registerListener() {
		mTVLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLocationCity != null) {
					backCity(mLocationCity);
				}
			}
		});
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0项是头View
				if (position == 0) {
					return;
				}
				// Positions are shifted by the one header row, so position 1 maps to mProvinces
				// index 0.
				Province province = mProvinces.get(position - 1);
				// 直辖市及没有下级城市的地区本身就是城市
				if (province.name.endsWith("市") || StringUtils.isNullOrEmpty(province.cities)) {
					backCity(province.name);
				} else {
					// Request code 0; the second screen hands back its pick with result code 10001
					// under "Province".
					startActivityForResult(new Intent(SelectCityActivity.this,
							SelectSecondCityActivity.class).putExtra("City", province), 0);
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
	 * Returns the chosen name under "city" with result code 250 and closes, for the header, direct
	 * and relayed picks alike.
	 */
	private void backCity(String city) {
		setResult(250, new Intent().putExtra("city", city));
		finish();
	}

	private void getProvinces() {
		try {
			InputStream is = getAssets().open("city_list.json");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int j;
			// Copies the asset into memory one byte at a time, then decodes the whole buffer as
			// UTF-8 and parses it as a JSON array of Province.
			while ((j = is.read()) != -1) {
				baos.write(j);
			}
			is.close();
			mProvinces.addAll(JSONObject.parseArray(baos.toString("UTF-8"), Province.class));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as backing out of the second screen, leaves this screen open
		// for another pick.
		if (resultCode == 10001) {// 选择了城市
			Province city = (Province) data.getSerializableExtra("Province");
			backCity(city.name);
		}
	}
}
