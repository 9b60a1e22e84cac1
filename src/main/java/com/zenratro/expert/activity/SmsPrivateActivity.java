/*
 * Lists events fetched from the server and lets the user re-sort them by distance, start time or
 * price, open an event's details, search, or pick a city. getActionListData posts the current
 * order, page and page size, and fillData appends the parsed events to mTreeList, which the
 * ActionListAdapter displays. Each sort clears the list, highlights its tab through setLine and
 * fetches again. A request counter discards responses that arrive after a newer request has
 * started. The city picker's result replaces the title.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.adapter.ActionListAdapter;
import com.zenratro.expert.data.Tree;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.JsonUtils;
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

@ContentView(R.layout.treeactivity)
public class SmsPrivateActivity extends BaseActivity {

	@ViewInject(R.id.mLinearLayoutLocation)
	private LinearLayout mLinearLayoutLocation;

	@ViewInject(R.id.mLinearLayoutSearch)
	private LinearLayout mLinearLayoutSearch;
	@ViewInject(R.id.mTextViewF)
	private TextView mTextViewF;
	@ViewInject(R.id.mViewF)
	private View mViewF;
	@ViewInject(R.id.mTextViewS)
	private TextView mTextViewS;
	@ViewInject(R.id.mViewS)
	private View mViewS;
	@ViewInject(R.id.mTextViewT)
	private TextView mTextViewT;
	@ViewInject(R.id.mViewT)
	private View mViewT;
	@ViewInject(R.id.mListViewAction)
	private ListView mListViewAction;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	/**
	 * Changed in place with clear and addAll rather than replaced, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Tree> mTreeList;
	private ActionListAdapter adapter;
	private DsHttpUtils http;
	/**
	 * Sent as strings; with these values each request asks for page 1 with 10 items.
	 */
	private int PAGESIZE = 10;
	private int PAGE = 1;
	/**
	 * Null until a sort tab is tapped, so the first load from initData carries no chosen order.
	 */
	private String order;
	/**
	 * Raised on every request; each callback compares it with the value it captured, so only the
	 * newest request's response is applied.
	 */
	private int requestSeq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		http = new DsHttpUtils(this);
		mTreeList = new ArrayList<Tree>();
		adapter = new ActionListAdapter(this, mTreeList,0);
		mListViewAction.setAdapter(adapter);
		getActionListData();
	}

	private void getActionListData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderby", order);
		params.addBodyParameter("page", PAGE + "");
		params.addBodyParameter("pagesize", PAGESIZE + "");
		// Captures this request's number. Example: tap price (seq 2), then time (seq 3) before
		// price answers; the price response sees 2 != 3 and is dropped, so rows from two orders
		// never mix.
		final int seq = ++requestSeq;
		http.send(HttpRequest.HttpMethod.POST, "http://api.dev.example/event/index",
				params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						// A stale response returns before touching the list or the adapter.
						if (seq != requestSeq) {
							return;
						}
						fillData(responseInfo.result);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failures are only logged; the list stays as it was, which is empty right
						// after a sort change.
						LogUtils.e("onFailure-----" + "msg--" + msg);
					}
				});
	}

	/**
	 * Passes JsonUtils.getBeanList a path list holding "data" and the key "events", then appends
	 * the parsed Tree objects. If parsing throws, the exception is printed and nothing is added,
	 * but the adapter is still notified.
	 */
	protected void fillData(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		
		try {
			ArrayList<Tree> mTreeListCurr = JsonUtils.getBeanList(
					result, list,"events", Tree.class);
			mTreeList.addAll(mTreeListCurr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	@OnClick({ R.id.mTextViewS, R.id.mTextViewF, R.id.mTextViewT,
			R.id.mLinearLayoutLocation, R.id.mLinearLayoutSearch, R.id.mIVBack})
	public void testButtonClick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mLinearLayoutLocation:
			Intent intent = new Intent();
			intent.setClass(SmsPrivateActivity.this, SelectCityActivity.class);
			// 252 is the request code; onActivityResult handles the reply by its result code 250.
			startActivityForResult(intent, 252);
			break;
		case R.id.mTextViewF:
			sortByDistance();
			break;
		case R.id.mTextViewS:
			sortByTime();
			break;
		case R.id.mTextViewT:
			sortByPrice();
			break;
		case R.id.mLinearLayoutSearch:
			Intent intent2 = new Intent();
			intent2.setClass(SmsPrivateActivity.this, SearchActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@OnItemClick(R.id.mListViewAction)
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(SmsPrivateActivity.this, ActionDetailActivity.class);
		// Only event_id is passed on; ActionDetailActivity gets no other event data from here.
		intent.putExtra("event_id", mTreeList.get(position).event_id);
		startActivity(intent);
	}

	/**
	 * Clearing and notifying before the request empties the view at once, and order is set before
	 * getActionListData reads it.
	 */
	private void sortByPrice() {
		setLine(3);
		mTreeList.clear();
		adapter.notifyDataSetChanged();
		order = "price";
		getActionListData();
	}

	private void sortByTime() {
		setLine(2);
		mTreeList.clear();
		adapter.notifyDataSetChanged();
		order = "start_time";
		getActionListData();
	}

	private void sortByDistance() {
		setLine(1);
		mTreeList.clear();
		adapter.notifyDataSetChanged();
		order = "distance";
		getActionListData();
	}

	/**
	 * 1 selects the first tab, 2 the second, and any other value the third; each branch marks one
	 * tab selected with its underline visible and sets the other two unselected with underlines
	 * gone.
	 */
	private void setLine(int line) {
		if (line == 1) {
			mTextViewF.setSelected(true);
			mTextViewS.setSelected(false);
			mTextViewT.setSelected(false);
			mViewF.setVisibility(View.VISIBLE);
			mViewS.setVisibility(View.GONE);
			mViewT.setVisibility(View.GONE);
		} else if (line == 2) {
			mTextViewS.setSelected(true);
			mTextViewF.setSelected(false);
			mTextViewT.setSelected(false);
			mViewF.setVisibility(View.GONE);
			mViewS.setVisibility(View.VISIBLE);
			mViewT.setVisibility(View.GONE);
		} else {
			mTextViewT.setSelected(true);
			mTextViewS.setSelected(false);
			mTextViewF.setSelected(false);
			mViewF.setVisibility(View.GONE);
			mViewS.setVisibility(View.GONE);
			mViewT.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code 252; a 250 result is expected to
		// carry the "city" extra, which becomes the new title.
		if (resultCode == 250) {
			String city = data.getStringExtra("city");
			mTVtitle.setText(city);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
