/*
 * Shows a paged list of nearby events. Location lookup runs first, and either its success or its
 * failure callback sends the request for page 1. Each request posts page and pagesize in the body
 * and sends the coordinates as headers. fillData parses the "events" list under "data" and appends
 * it to mTreeList, which the adapter renders. Footer pulls fetch further pages while the last page
 * came back full, and PAGE is rolled back when a page fails or comes back empty. Tapping a row
 * opens ActionDetailActivity with that event's id.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zenratro.expert.adapter.ActionListAdapter;
import com.zenratro.expert.data.Tree;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.manager.DSLocationManager;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近活动列表页面
 */
@ContentView(R.layout.nearbyaction)
public class NearByActionActivity extends BaseActivity implements DSLocationManager.LocationListener,
		AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.mListViewNearByAction)
	private ListView mListViewNearByAction;
	private ArrayList<Tree> mTreeList;
	private ActionListAdapter adapter;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	private String order;
	@ViewInject(R.id.mLinearLayoutLocation)
	private LinearLayout mLinearLayoutLocation;
	// 下啦刷新
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;

	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	// 经、纬度
	private double Longitude = 0.0;
	/**
	 * Stays 0.0 when location fails, and 0.0 is then sent in the request headers.
	 */
	private double Latitude = 0.0;
	private DSLocationManager mLocation;
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;
		// Fills every @ViewInject field and binds the click handlers; it must run before initData
		// touches the list and refresh views.
		ViewUtils.inject(this);
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		http = new DsHttpUtils(this);
		mLocation = new DSLocationManager(this);
		// No request is made here; locationSuccess or locationError starts the first load.
		mLocation.startLocationAndSendMessage();
		mLocation.setSoufunLocationListener(this);
		mTreeList = new ArrayList<>();

		adapter = new ActionListAdapter(this, mTreeList, 0);
		mListViewNearByAction.setAdapter(adapter);
		mPullRefreshView.setOnFooterLoadListener(this);
		// Pull-down refresh is off, so pages are added only through footer loads.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);
	}

	/**
	 * 加载活动
	 */
	private void getActionListData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", PAGE + "");
		params.addBodyParameter("pagesize", PAGESIZE + "");
		// Coordinates go as headers in Java's default double-to-string form, for example "0.0"
		// before a fix.
		params.addHeader("longitude", Longitude + "");
		params.addHeader("latitude", Latitude + "");

		http.send(HttpRequest.HttpMethod.POST, "http://api.example/event/nearby", params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("onSuccess---" + responseInfo.result);
				// Hidden on any success; fillData shows it again when page 1 comes back empty.
				mIncludeNull.setVisibility(View.GONE);

				fillData(responseInfo.result);
			}

			@Override
			public void onStart() {
				LogUtils.e("onStart---");
				mTextViewWord.setText("");

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("onFailure-----msg--" + msg);
				mTextViewWord.setText("请检查网络连接");

				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				// Rolls back so the next footer pull retries the same page: if page 3 fails, PAGE
				// returns to 2 and the next pull asks for 3 again. Page 1 is never lowered below
				// 1.
				if (PAGE > 1) {
					PAGE -= 1;
				}
				mPullRefreshView.onFooterLoadFinish();
			}

		});
	}

	private DsHttpUtils http;
	private int PAGESIZE = 10;
	/**
	 * Page numbers are 1-based; PAGE holds the page last requested.
	 */
	private int PAGE = 1;
	/**
	 * Set when a later page comes back empty; nothing in this class resets it.
	 */
	private boolean mNoMorePages = false;

	/**
	 * @param result
	 *            服务器返回的活动列表数据
	 */
	protected void fillData(String result) {
		// 判断是否有值
		List<String> list = new ArrayList<String>();
		// Key path handed to JsonUtils, so "events" is read from under "data".
		list.add("data");
		try {
			// A page-1 load clears the list first, so a reload replaces the rows instead of
			// appending to them.
			if (PAGE == 1) {
				mTreeList.clear();
				adapter.notifyDataSetChanged();
			}
			ArrayList<Tree> mTreeListCurr = JsonUtils.getBeanList(result, list, "events", Tree.class);
			mTreeList.addAll(mTreeListCurr);
			// An empty later page restores PAGE to the last page that had rows and stops further
			// footer loads.
			if (PAGE > 1 && mTreeListCurr.size() == 0) {
				PAGE -= 1;
				mNoMorePages = true;
			}
			if (PAGE == 1 && mTreeList.size() == 0) {
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("暂无没有活动");
				iv_nodata.setBackgroundResource(R.drawable.nodata);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the adapter refreshes and the footer is released even when parsing
		// throws.
		adapter.notifyDataSetChanged();
		mPullRefreshView.onFooterLoadFinish();

	}

	/**
	 * 控件点击时响应事件
	 * 
	 * @param v
	 *            点击的控件
	 */
	@OnClick(R.id.mIVBack)
	public void testButtonClick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * position indexes mTreeList directly, which holds because the adapter was built over this
	 * same list.
	 */
	@OnItemClick(R.id.mListViewNearByAction)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, ActionDetailActivity.class);
		intent.putExtra("event_id", mTreeList.get(position).event_id);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择定位界面
		if (resultCode == 250) {
			// Only a result code of 250 is handled here, and its "city" extra becomes the title.
			mTVtitle.setText(data.getStringExtra("city"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void locationSuccess(BDLocation locationInfo, boolean hasCity) {
		// The coordinates are stored before the request, since getActionListData reads them into
		// the headers.
		Latitude = locationInfo.getLatitude();
		Longitude = locationInfo.getLongitude();
		getActionListData();
	}

	@Override
	public void locationError() {
		// 定位失败时直接请求数据
		getActionListData();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// A multiple of 10 means the last page came back full, so the next page is requested: 20
		// items asks for page 3, while 23 items stops. An empty list also counts as a multiple of
		// 10. Once a later page has come back empty, no further page is requested. This 10 must
		// match PAGESIZE.
		if (mTreeList.size() % 10 == 0 && !mNoMorePages) {
			// 加载下一页
			PAGE += 1;
			// getActionListData rolls PAGE back if this page fails or comes back empty.
			getActionListData();
		} else {
			Toast.makeText(this, "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}
}
