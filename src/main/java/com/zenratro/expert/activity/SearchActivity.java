/*
 * Search screen with live keyword suggestions, a stored search history, a fixed grid of hot
 * keywords and a paged result list. Typing posts an autocomplete request, and the counter wordSeq
 * makes any reply that arrives after a newer keystroke, a cleared field or a submitted search get
 * dropped. Submitting a keyword by enter, a history or suggestion row, or a hot cell stores it in
 * the History table and posts a search for page 1; footer loads ask for further pages of the same
 * keyword until a page comes back empty. History and suggestions share one list, mHistoryData, and
 * one adapter, switched by listType.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.ActionListAdapter;
import com.zenratro.expert.adapter.HistoryhAdapter;
import com.zenratro.expert.adapter.HotSearchAdapter;
import com.zenratro.expert.data.History;
import com.zenratro.expert.data.Tree;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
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
import com.lidroid.xutils.view.annotation.event.OnKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.search)
public class SearchActivity extends BaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener {
	private DsHttpUtils http;
	/**
	 * 1-based result page: reset to 1 for each new keyword, raised by footer loads and lowered
	 * again when a request fails.
	 */
	private int PAGE = 1;
	private int PAGESIZE = 10;
	/**
	 * 1 means the shared list shows history, whose last row clears it; 2 means it shows
	 * suggestions.
	 */
	protected int listType;
	private DbUtils db;
	/**
	 * Both come from the "lng" and "lat" extras and go out as request headers; a missing extra is
	 * sent as the text "null".
	 */
	private String Longitude;
	private String Latitude;
	@ViewInject(R.id.mEditTextSearch)
	private EditText mEditTextSearch;
	@ViewInject(R.id.mImageViewImageView)
	private ImageView mImageViewImageView;
	@ViewInject(R.id.mImageViewSeach)
	private ImageView mImageViewSeach;
	@ViewInject(R.id.mTextViewHistory)
	private TextView mTextViewHistory;
	@ViewInject(R.id.mListViewgHistroy)
	private ListView mListViewgHistroy;
	@ViewInject(R.id.mGridViewHot)
	private GridView mGridViewHot;
	@ViewInject(R.id.mListViewActionSearch)
	private ListView mListViewActionSearch;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	@ViewInject(R.id.mHistory)
	private LinearLayout mHistory;
	private HotSearchAdapter adapter;
	private HistoryhAdapter otherAdapter;
	private ArrayList<String> mHotSearch = new ArrayList<String>();
	/**
	 * Rows of the shared history/suggestion list, cleared and refilled in place so the adapter
	 * holding this list sees the changes.
	 */
	private ArrayList<String> mHistoryData = new ArrayList<String>();
	private ActionListAdapter actionListAdapter;
	/**
	 * Results of all pages loaded so far for the current keyword; the result list's adapter shows
	 * this same list.
	 */
	private ArrayList<Tree> mTreeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initData();
	}

	TextWatcher mWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Emptying the field bumps wordSeq so any suggestion reply still on its way is
			// dropped.
			if (StringUtils.isNullOrEmpty(s.toString())) {
				wordSeq++;
				mEditTextSearch.setAlpha((float) 0.6);
				mHistory.setVisibility(View.GONE);
				mImageViewImageView.setVisibility(View.GONE);
			} else {
				mImageViewImageView.setVisibility(View.VISIBLE);
				mEditTextSearch.setAlpha(1);
				getOtherWord(s.toString());
			}
		}
	};
	private boolean isEnd = false;
	/**
	 * Sequence counter for suggestion replies. Typing "a" then "ab" gives the requests seq 1 and
	 * 2; if the reply for 1 arrives last it fails the seq check and is ignored.
	 */
	private int wordSeq;
	/**
	 * Keyword of the last search, reused by footer loads so later pages match it.
	 */
	private String mKeyword;

	@OnItemClick({ R.id.mListViewgHistroy, R.id.mGridViewHot,
			R.id.mListViewActionSearch })
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.mListViewgHistroy:
			clickListView(position);
			break;
		case R.id.mGridViewHot:
			clickGirdView(position);
			break;
		case R.id.mListViewActionSearch:
			Intent intent = new Intent();
			intent.setClass(SearchActivity.this, ActionDetailActivity.class);
			// Row positions index mTreeList directly, the list the result adapter shows.
			intent.putExtra("event_id", mTreeList.get(position).event_id);
			startActivity(intent);
			break;
		}
	}

	@OnKey(R.id.mEditTextSearch)
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			String keyword = mEditTextSearch.getText().toString();
			// Only the key-down half of an enter press searches, so one press does not search
			// twice; returning false leaves the event to the field's own handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& !StringUtils.isNullOrEmpty(keyword)) {
				PAGE = 1;
				joinin(keyword);
				toSeach(keyword);
			}
			break;
		default:
			break;
		}
		return false;
	}

	private void clickListView(int position) {
		// In history mode the last row is the clear entry: with 3 stored keywords the list has 4
		// rows and position 3 clears. In suggestion mode every row is a keyword.
		if (listType == 1)
			if (position == mHistoryData.size() - 1) {
				toClearHistory();
			} else {
				clickItem(mHistoryData, position);
			}
		else {
			clickItem(mHistoryData, position);
		}
	}

	private void clickItem(ArrayList<String> list, int position) {
		// The watcher is detached while the text is set so this does not start an autocomplete
		// request, then attached again.
		mEditTextSearch.removeTextChangedListener(mWatcher);
		mImageViewImageView.setVisibility(View.VISIBLE);
		mEditTextSearch.setText(list.get(position));
		mEditTextSearch.requestFocus();
		mEditTextSearch.setSelection(list.get(position).length());
		mEditTextSearch.setAlpha(1);
		mEditTextSearch.addTextChangedListener(mWatcher);
		PAGE = 1;
		joinin(list.get(position));
		toSeach(list.get(position));
	}

	private void clickGirdView(int position) {
		mImageViewImageView.setVisibility(View.VISIBLE);
		// the first cell is the header, not a keyword
		if (position != 0) {
			clickItem(mHotSearch, position);
		}
	}

	private void toClearHistory() {
		try {
			mImageViewImageView.setVisibility(View.GONE);
			// mHistoryData is not cleared here; it is rebuilt from the database the next time the
			// field is tapped.
			db.deleteAll(History.class);
			mHistory.setVisibility(View.GONE);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.mIVBack, R.id.mImageViewImageView, R.id.mEditTextSearch,
			2131559261 })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mEditTextSearch:
			// Tapping the field reloads history; the history panel is only shown when at least one
			// keyword is stored.
			getSqlData();
			if (mHistoryData.size() > 0) {
				mImageViewImageView.setVisibility(View.VISIBLE);
				mListViewgHistroy.setVisibility(View.VISIBLE);
				mHistory.setVisibility(View.VISIBLE);
				mListViewActionSearch.setVisibility(View.GONE);
				mPullRefreshView.setVisibility(View.GONE);
				mTextViewHistory.setVisibility(View.VISIBLE);
			}
			otherAdapter.notifyDataSetChanged();
			break;
		case R.id.mImageViewImageView:
			// Clearing the text runs the watcher's empty branch, which bumps wordSeq and hides
			// this clear icon.
			mEditTextSearch.setText("");
			mHistory.setVisibility(View.GONE);
			mListViewActionSearch.setVisibility(View.GONE);
			mPullRefreshView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void getSqlData() {
		mHistoryData.clear();
		listType = 1;
		otherAdapter.setHistory(true);
		List<History> list = new ArrayList<History>();
		try {
			// On a database error the empty list stays; a null result is handled by the check
			// below.
			list = db.findAll(History.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list != null && list.size() != 0) {
			for (History history : list) {
				mHistoryData.add(history.name);
			}
			// The clear entry is added only when history exists, which clickListView relies on to
			// find it as the last row.
			mHistoryData.add("清除历史记录");
		}
	}

	/**
	 * Keeps one History row per keyword: rows with the same name are deleted before the new row is
	 * saved, so searching a keyword again leaves a single entry.
	 */
	private void joinin(String keyword) {
		History history = new History();
		history.name = keyword;
		history.setId(32423);
		try {
			if (db.findAll(History.class) != null) {
				List<History> data = db.findAll(History.class);
				for (History data2 : data) {
					if (history.name.equals(data2.name)) {
						db.delete(data2);
					}
				}
				db.saveBindingId(history);
			} else {

				db.saveBindingId(history);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void cancelKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);
	}

	/**
	 * The database and HTTP helpers are created before the watcher and lists are wired up, since
	 * the handlers set up here use them. Only footer loading is enabled on the result list;
	 * pull-to-refresh is off.
	 */
	private void initData() {
		db = DbUtils.create(this);
		http = new DsHttpUtils(this);
		Longitude = getIntent().getStringExtra("lng");
		Latitude = getIntent().getStringExtra("lat");
		mEditTextSearch.addTextChangedListener(mWatcher);
		adapter = new HotSearchAdapter(this, mHotSearch);
		mGridViewHot.setAdapter(adapter);
		getHotSearch();
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);
		otherAdapter = new HistoryhAdapter(this, mHistoryData);
		mListViewgHistroy.setAdapter(otherAdapter);

		mTreeList = new ArrayList<Tree>();
		actionListAdapter = new ActionListAdapter(this, mTreeList, 1);
		mListViewActionSearch.setAdapter(actionListAdapter);
	}

	/**
	 * Fills the grid from a fixed local list of 12 entries; entry 0 is a header cell that
	 * clickGirdView ignores.
	 */
	private void getHotSearch() {
		mHotSearch.clear();
		String[] mHotSeachc = new String[] { "热门搜素", "青春期", "阅读", "旅游",
				"手工", "艺术", "儿童剧", "展览", "科技", "公益", "体育", "动漫", };
		for (int i = 0; i < mHotSeachc.length; i++) {
			if (i < 12)
				mHotSearch.add(mHotSeachc[i]);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 填充要显示的数据,动态添加
	 * 
	 * @param result
	 *            结果
	 * @param type
	 *            类型
	 */
	protected void fillData(String result, int type) {

		JSONObject msg;
		try {
			// Only the "data" object is read; with type 1 nothing is changed, and getOtherWord
			// passes 2.
			msg = new JSONObject(result).optJSONObject("data");
			// 如果是搜索热词...
			if (type != 1 && msg != null) {
				// The auto_complete value is read as text, stripped of brackets and quotes, then
				// split on commas: ["a","b"] becomes a,b and then the rows a and b.
				String mHotSeach = msg.optString("auto_complete").replace("[",
						"");
				mHotSeach = mHotSeach.replace("]", "");
				mHotSeach = mHotSeach.replace("\"", "");
				// No suggestions switches back to history mode and clears the rows shown.
				if (StringUtils.isNullOrEmpty(mHotSeach)) {
					listType = 1;
					mHistoryData.clear();
					otherAdapter.setHistory(true);
				} else {
					listType = 2;
					otherAdapter.setHistory(false);
					mTextViewHistory.setVisibility(View.GONE);
					mHistoryData.clear();
					String[] mHotSeachc = mHotSeach.split(",");
					LogUtils.e(mHotSeach);
					for (int i = 0; i < mHotSeachc.length; i++) {
						mHistoryData.add(mHotSeachc[i]);
					}
					if (mHistoryData.size() > 0)
						mHistory.setVisibility(View.VISIBLE);
				}
				otherAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void toSeach(String keyword) {
		mKeyword = keyword;
		cancelKeyboard();
		// Bumping wordSeq drops any pending suggestion reply, so it cannot refill the suggestion
		// list after this search starts.
		wordSeq++;
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "" + PAGE);
		params.addBodyParameter("pagesize", "" + PAGESIZE);
		params.addBodyParameter("keyword", keyword);
		params.addHeader("longitude", "" + Longitude);
		params.addHeader("latitude", "" + Latitude);
		http.send(HttpRequest.HttpMethod.POST,
				"http://api.example/event/search", params,
				new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("onSuccess---" + responseInfo.result);
				fillDataList(responseInfo.result);
				mHistory.setVisibility(View.GONE);
			}

			@Override
			public void onStart() {
				LogUtils.e("onStart---");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("onFailure-----msg--" + msg);
				// Failure undoes the raise made by onFooterLoad, so the next footer load asks for
				// the same page again; page 1 is never lowered.
				if (PAGE > 1)
					PAGE--;
				mHistory.setVisibility(View.GONE);
				mPullRefreshView.onFooterLoadFinish();
			}
		});
	}

	protected void fillDataList(String result) {
		// Page 1 replaces the results and clears isEnd; later pages append. Events are read from
		// data.events, and a page with none marks the end.
		if (PAGE == 1) {
			mTreeList.clear();
			isEnd = false;
		}
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			ArrayList<Tree> mTreeListCurr = JsonUtils.getBeanList(result,
					list, "events", Tree.class);
			if (mTreeListCurr.size() == 0)
				isEnd = true;
			mTreeList.addAll(mTreeListCurr);
		} catch (Exception e) {
			// On a parse error nothing is appended and isEnd keeps its value.
			e.printStackTrace();
		}
		if (mTreeList.size() > 0) {
			mHistory.setVisibility(View.GONE);
			mListViewActionSearch.setVisibility(View.VISIBLE);
			mPullRefreshView.setVisibility(View.VISIBLE);
		} else {
			mListViewActionSearch.setVisibility(View.GONE);
			mPullRefreshView.setVisibility(View.GONE);
			mHistory.setVisibility(View.GONE);
		}
		actionListAdapter.notifyDataSetChanged();
		if (PAGE == 1) {
			// Only a fresh search scrolls back to the top; later pages keep the scroll position.
			mListViewActionSearch.setSelection(0);
		}
		mPullRefreshView.onFooterLoadFinish();
	}

	protected void getOtherWord(String keyword) {
		final int seq = ++wordSeq;
		RequestParams params = new RequestParams();
		// The body takes the field's current text; the keyword argument is not read.
		params.addBodyParameter("keyword", mEditTextSearch.getText().toString());
		http.send(HttpRequest.HttpMethod.POST,
				"http://api.example/event/autocomplete", params,
				new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("onSuccess---" + responseInfo.result);
				// A newer keystroke, clear or search has moved wordSeq on, so this reply is stale.
				if (seq != wordSeq)
					return;
				listType = 2;
				fillData(responseInfo.result, listType);
			}

			@Override
			public void onStart() {
				LogUtils.e("onStart---");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed suggestion request is only logged; the list keeps its rows.
				LogUtils.e("onFailure-----msg--" + msg);
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		if (!isEnd) {
			// PAGE is raised before the request. The next page is asked for the keyword that
			// started the search, whatever the field holds now.
			PAGE++;
			toSeach(mKeyword);
		} else {
			// Once a page came back empty no more requests are sent; the footer is just closed.
			Toast.makeText(this, "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}

}
