/*
 * Shows the cities of one province so the user can pick one and hand it back to the caller. The
 * province arrives as a serialized Province under the "City" extra. Its cities JSON array is
 * parsed into Province rows, which fill a ListView through ProvinceAdapter. A tap stamps the
 * parent's id and name onto the chosen row and returns it with result code 10001. A worker thread
 * can also fill the same list from an asset JSON file, signalling the main-thread handler to
 * refresh. Location callbacks write into header text views that initHeaderViews must look up
 * first.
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
public class SelectSecondCityActivity extends BaseActivity implements DSLocationManager.LocationListener {
    @ViewInject(R.id.lv_province)
    private ListView lv_province;
    @ViewInject(R.id.mIVBack)
    private ImageView mIVBack;
    @ViewInject(R.id.mTVtitle)
    private TextView mTVtitle;

    private Context mContext;
    /**
     * The parent province: its cities field holds a JSON array of children, and its province_id
     * and name are copied onto whichever child is picked.
     */
    private Province mProvince;
    private ProvinceAdapter mProvinceAdapter;
    /**
     * The backing list held by mProvinceAdapter; anything appended here appears only after the
     * adapter is notified.
     */
    ArrayList<Province> mProvinces;
    private View headView;

    private TextView mTVProvince;
    private TextView mTVLocation;
    private DSLocationManager mLocation;

    /**
     * Created during construction on the main thread, so its messages, including 10001 from the
     * asset loader thread, run notifyDataSetChanged on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    //城市数据解析完成后刷新列表
                    mProvinceAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        ViewUtils.inject(this);
        initData();
        registerListener();

    }

    private void initData() {
        mContext = this;
        mTVtitle.setText("选择地区");
        // The caller must supply a Province under "City"; without it mProvince is null and parsing
        // its cities below throws.
        mProvince = (Province) getIntent().getSerializableExtra("City");
        mProvinces = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(this);
        JSONObject mJsonObject = new JSONObject();
        // fastjson maps each element of the cities array to a Province, so an array of three
        // objects yields three rows.
        List<Province> list = JSONObject.parseArray(mProvince.cities, Province.class);
        mProvinces.addAll(list);
        mProvinceAdapter = new ProvinceAdapter(mContext, mProvinces, true);
        lv_province.setAdapter(mProvinceAdapter);
        registerListener();

    }

    private void registerListener() {
        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is used directly as the index into mProvinces. For example, tapping the
                // third row writes the parent's province_id and name into mProvinces[2], so the
                // returned object carries both city and province.
                mProvinces.get(arg2).province_id = mProvince.province_id;
                mProvinces.get(arg2).province_name = mProvince.name;
                // The result code is 10001 rather than RESULT_OK, so the caller has to test for
                // that value.
                SelectSecondCityActivity.this.setResult(10001, new Intent().putExtra("Province", mProvinces.get(arg2)));
                SelectSecondCityActivity.this.finish();
            }
        });
        mIVBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectSecondCityActivity.this.finish();

            }
        });
    }

    private void initHeaderViews() {
        // headView must already be inflated, or these lookups throw before the location callbacks
        // can use the fields.
        mTVLocation = (TextView) headView.findViewById(R.id.mTVLocation);
        mTVProvince = (TextView) headView.findViewById(R.id.mTVProvince);
    }

    @Override
    public void locationSuccess(BDLocation locationInfo, boolean isLocation) {
        mTVLocation.setText(locationInfo.getCity());
        LogUtils.e("定位成功");
    }

    @Override
    public void locationError() {
        mTVLocation.setText("定位失败");
        LogUtils.e("定位失败");
    }

    private void getProvinces() {
        new Thread() {
            public void run() {
                try {
                    // The asset is copied byte by byte into memory; baos.toString() then decodes
                    // it with the platform default charset.
                    InputStream is = getAssets().open("city_list.json");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int j;
                    while ((j = is.read()) != -1) {
                        baos.write(j);
                    }
                    String ragebeanString = (baos.toString());
                    JSONObject mJsonObject = new JSONObject();
                    List<Province> list = JSONObject.parseArray(ragebeanString, Province.class);
                    // Rows are appended on this worker thread, and the adapter learns of them only
                    // when the 10001 message reaches mHandler.
                    mProvinces.addAll(list);
                    mHandler.sendEmptyMessage(10001);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
}
