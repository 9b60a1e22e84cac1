/*
 * Searches experts by keyword. The search box shows one shared list that holds either saved search
 * history, kept as ExpertHistory rows in a local xUtils database, or server suggestions. A search
 * starts from the Enter key or from a tap on a history or suggestion row; each path resets PAGE to
 * 1, records the keyword through joinin, then calls toSeach. toSeach POSTs the keyword and page,
 * and its success callback feeds fillDataList, which appends parsed ExpertEntity rows and switches
 * between the history panel and the result list. Pulling the footer calls onFooterLoad, which
 * raises PAGE and repeats the last keyword until an empty page sets isEnd.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.zenratro.expert.adapter.AllProAdapter_bak;
import com.zenratro.expert.adapter.HistoryhAdapter;
import com.zenratro.expert.data.ExpertEntity;
import com.zenratro.expert.data.ExpertHistory;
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
public class SearchExpertActivity extends BaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.mListViewgHistroy)
	private ListView mListViewgHistroy;// 历史记录
	@ViewInject(R.id.mEditTextSearch)
	private EditText mEditTextSearch;// 搜索框
	@ViewInject(R.id.mGridViewHot)
	private GridView mGridViewHot;// 热门搜索
	
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;// 搜索结果刷新
	@ViewInject(R.id.mListViewActionSearch)
	private ListView mListViewActionSearch;// 搜索结果
	
	@ViewInject(R.id.mHistory)
    private LinearLayout mHistory;//历史
	
	@ViewInject(R.id.mImageViewImageView)
    private ImageView mImageViewImageView;
	@ViewInject(R.id.mTextViewHistory)
    private TextView mTextViewHistory;
	@ViewInject(R.id.mImageViewSeach)
    private ImageView mImageViewSeach;
	
	
	/**
	 * 1 while the shared list shows history, whose last row is a blank clear-history entry; 2
	 * while it shows server suggestions. Set by getSqlData and fillData and read by clickListView.
	 */
	protected int listType;

	/**
	 * Page sent with each search: reset to 1 for a new keyword, raised by onFooterLoad and lowered
	 * again by onFailure, so it never drops below 1.
	 */
	private int PAGE=1;
	private int PAGESIZE = 10;
	private AllProAdapter_bak actionListAdapter;
	private HistoryhAdapter otherAdapter;
	/**
	 * Backs otherAdapter in both modes, so history and suggestions replace each other in this one
	 * list.
	 */
	private ArrayList<String> mHistoryData = new ArrayList<String>();
	/**
	 * initData replaces this instance before handing it to actionListAdapter; after that it is
	 * only cleared and appended to, so the adapter keeps seeing the same list.
	 */
	private ArrayList<ExpertEntity> mProfresorEntitys = new ArrayList<ExpertEntity>();
	
	/**
	 * Message 6603 is posted once from initData, 100 ms after setup, and opens the soft keyboard
	 * on the search box.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6603:// 延时弹出键盘
				StringUtils.openKeybord(mEditTextSearch, SearchExpertActivity.this);
				break;
			}
		}
	};
	private DbUtils db;
	private DsHttpUtils http;
	
	TextWatcher mWatcher  = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		// Non-empty text shows the clear icon and makes the box fully opaque; emptied text dims
		// the box to 0.6 and hides both the clear icon and the history panel.
		@Override
		public void afterTextChanged(Editable s) {
			if(!StringUtils.isNullOrEmpty(s.toString())){
    			mImageViewImageView.setVisibility(View.VISIBLE);
    			mEditTextSearch.setAlpha(1f);
    		}else{
    			mEditTextSearch.setAlpha(.6f);
    			mHistory.setVisibility(View.GONE);
    			mImageViewImageView.setVisibility(View.GONE);
    		}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;
		// Must run before initData, which uses the injected views.
		ViewUtils.inject(this);// 注入view和事件
		initData();

	}

	@OnItemClick({
		R.id.mListViewActionSearch,
		R.id.mListViewgHistroy, R.id.mGridViewHot })
	public void itemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Clicks from mGridViewHot match no case and are ignored; initData keeps that grid hidden.
		switch (parent.getId()) {
		case R.id.mListViewgHistroy:// 历史操作项
			clickListView(position);
			break;
		
		case R.id.mListViewActionSearch:// 搜索结果项
			// position indexes mProfresorEntitys directly, so the result list must have no header
			// rows.
			Intent intent = new Intent();// 跳到专家详情
			intent.putExtra("userid",
					mProfresorEntitys.get(position).user_id);
			intent.putExtra("username",
					mProfresorEntitys.get(position).name);
			intent.setClass(this, ProfessorActivity.class);
			startActivity(intent);
			break;
		}
	}

	@OnKey(R.id.mEditTextSearch)
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down Enter searches, so one press searches once, and text that
		// StringUtils.isNullOrEmpty rejects does nothing. Returning false leaves the key event to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 点击软键盘的回车键 执行搜索操作
			String string = mEditTextSearch.getText().toString();
			if (!StringUtils.isNullOrEmpty(string)) {
				PAGE=1;
				joinin(string);
				toSeach(string);
			}
		}
		return false;
	}

	/**
	 * 点击listview之后的一些列操作
	 * 
	 * @param position
	 */
	private void clickListView(int position) {
		// listType为1时是历史记录，否则是联想词
		if (listType == 1) {
			// 历史记录最后一条是一个删除历史，自动判断
			if (position == mHistoryData.size() - 1) {
				// 删除历史
				toClearHistory();
			} else {
				// Example in history mode: rows "a" and "b" give mHistoryData ["a","b",""], so
				// positions 0 and 1 search and position 2 clears.
				clickItem(mHistoryData, position);
			}
		} else {
			// In suggestion mode every row, including the last, is a keyword, because fillData
			// adds no blank entry.
			clickItem(mHistoryData, position);
		}
	}

	/**
	 * Fills the box with the chosen text and searches it. The watcher is detached while the text
	 * is set so afterTextChanged does not run; its visible changes are applied by hand here, and
	 * then the watcher is attached again.
	 */
	private void clickItem(ArrayList<String> list, int position) {
		mEditTextSearch.removeTextChangedListener(mWatcher);
		mImageViewImageView.setVisibility(View.VISIBLE);
		mEditTextSearch.setText(list.get(position));
		mEditTextSearch.requestFocus();
		mEditTextSearch.setSelection(list.get(position).length());
		mEditTextSearch.setAlpha(1f);
		mEditTextSearch.addTextChangedListener(mWatcher);
		PAGE=1;
		joinin(list.get(position));
	    toSeach(list.get(position));
	}

	/**
	 * Deletes every saved ExpertHistory row and hides the panel. mHistoryData is rebuilt from the
	 * now empty table on the next tap of the box.
	 */
	private void toClearHistory() {
		try {
			mImageViewImageView.setVisibility(View.GONE);
			db.deleteAll(ExpertHistory.class);
			mHistory.setVisibility(View.GONE);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.mIVBack,R.id.mImageViewSeach,R.id.mEditTextSearch,R.id.mImageViewImageView})
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			// Hides the soft keyboard before closing the screen.
			cancelKeyboard();
			finish();
			break;
		case R.id.mEditTextSearch:
			// Tapping the box reloads history from the database, and the result list is swapped
			// for the history panel only when at least one entry exists.
			getSqlData();
			if(mHistoryData.size()>0){
				mImageViewImageView.setVisibility(View.VISIBLE);
				mListViewgHistroy.setVisibility(View.VISIBLE);
				mHistory.setVisibility(View.VISIBLE);
				mListViewActionSearch.setVisibility(View.GONE);
				mPullRefreshView.setVisibility(View.GONE);
				mTextViewHistory.setVisibility(View.VISIBLE);
			}
			// Runs even when there is no history, so an emptied list is redrawn empty.
			otherAdapter.notifyDataSetChanged();
			break;
		case R.id.mImageViewImageView:
			// Clearing the text also fires mWatcher, which hides the clear icon and dims the box.
			mEditTextSearch.setText("");
			mHistory.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Rebuilds mHistoryData from all ExpertHistory rows and switches to history mode. A database
	 * error leaves the empty list in place, and a null result counts as no rows, so the blank
	 * clear entry is added only when history exists.
	 */
	private void getSqlData() {
		mHistoryData.clear();
		listType = 1;
		otherAdapter.setHistory(true);
		List<ExpertHistory> list = new ArrayList<ExpertHistory>();
		try {
			list = db.findAll(ExpertHistory.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list != null && list.size() != 0) {
			for (ExpertHistory expertHistory : list) {
				mHistoryData.add(expertHistory.name);
			}
			// 末尾空项用作清除历史
			mHistoryData.add("");
		}
	}

	/**
	 * Records a keyword in history: stored rows with the same name are deleted before the new row
	 * is saved, so each keyword appears once. On a database error the stack trace is printed and
	 * the save is not reached.
	 */
	private void joinin(String string) {
		ExpertHistory histoty = new ExpertHistory();
		histoty.name = string;
		histoty.setId(32423);
		try {
			List<ExpertHistory> exportHisttorys = db
					.findAll(ExpertHistory.class);
			if (exportHisttorys != null) {
				for (ExpertHistory expertHistory : db
						.findAll(ExpertHistory.class)) {
					if (histoty.name.equals(expertHistory.name)) {
						db.delete(expertHistory);
					}
				}
				db.saveBindingId(histoty);
			} else {
				db.saveBindingId(histoty);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 主动关闭键盘
	 */
	private void cancelKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0); // 隐藏键盘
	}

	private void initData() {
		db = DbUtils.create(this);
		http = new DsHttpUtils(this);
		mEditTextSearch.setHint("");
		mGridViewHot.setVisibility(View.GONE);
		// The pull view only loads more at the footer; pulling down at the top is turned off.
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);
		otherAdapter = new HistoryhAdapter(this, mHistoryData);
		mListViewgHistroy.setAdapter(otherAdapter);
		mProfresorEntitys = new ArrayList<ExpertEntity>();
		actionListAdapter = new AllProAdapter_bak(this, mProfresorEntitys,
				1);
		mListViewActionSearch.setAdapter(actionListAdapter);
		mEditTextSearch.addTextChangedListener(mWatcher);
		mHandler.sendEmptyMessageDelayed(6603, 100);
	}

	/**
	 * 填充列表搜索列表
	 * 
	 * @param result
	 */
	protected void fillData(String result,int type) {

		// Only responses whose type is not 1 are used. data.auto_complete is read as text, its
		// brackets and quotes are stripped and the rest is split on commas, e.g. ["ab","cd"]
		// becomes "ab,cd", then ab and cd. A suggestion that contains a comma is split in two.
		try {
			JSONObject msg = new JSONObject(result);
			JSONObject data = msg.optJSONObject("data");
			if(type!=1){
				String mHotSeach = data.optString("auto_complete")
						.replace("[", "").replace("]", "")
						.replace("\"", "");
				// No suggestions keeps history mode; otherwise suggestions replace mHistoryData
				// and listType becomes 2.
				if (StringUtils.isNullOrEmpty(mHotSeach)) {
					listType=1;
					otherAdapter.setHistory(true);
				} else {
					listType=2;
					otherAdapter.setHistory(false);
					mTextViewHistory.setVisibility(View.GONE);
					mHistoryData.clear();
					String[] mHotSeachc = mHotSeach.split(",");
					LogUtils.e(mHotSeach);
					for (int i = 0; i < mHotSeachc.length; i++) {
						mHistoryData.add(mHotSeachc[i]);
					}
					if(mHistoryData.size()>0){
						mHistory.setVisibility(View.VISIBLE);
					}
				}
				otherAdapter.notifyDataSetChanged();
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 根据搜索框的内容完成点击搜索导航
	 */
	protected void toSeach(String keyword) {
		// Remembered so onFooterLoad can ask for later pages of the same keyword.
		mKeyword = keyword;
		cancelKeyboard();
		RequestParams params = new RequestParams();
		// PAGE is read here, so every caller sets it before calling.
		params.addBodyParameter("page",PAGE+"");
		params.addBodyParameter("keyword",keyword);
		http.send(HttpRequest.HttpMethod.POST,
				"http://api.expert-service.example/expert/search", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						// fillDataList reads PAGE to decide between replacing and appending.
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
						// Rolls back the increment made by onFooterLoad, so the next footer pull
						// asks for the same page again; a failed first page stays at 1.
						if (PAGE > 1)
							PAGE--;
						mHistory.setVisibility(View.GONE);
						// Stops the footer loading indicator, which on success fillDataList does.
						mPullRefreshView.onFooterLoadFinish();
					}
				});
	}

	/**
	 * 填充列表
	 * 
	 * @param result
	 */
	protected void fillDataList(String result) {
        // A first page replaces earlier results and allows paging again.
        if (PAGE == 1) {
        	mProfresorEntitys.clear();
        	isEnd = false;
		}
		ArrayList<ExpertEntity> professorItems;
		List<String> mStrings = new ArrayList<String>();
		mStrings.add("data");
		List<String> mObjectKey = new ArrayList<String>();
		try {
			professorItems = JsonUtils.getBeanList(result, mStrings,
					"user_list", ExpertEntity.class);
			// An empty page marks the end, so later footer pulls only show a toast.
			if (professorItems.size() == 0) {
				isEnd = true;
			}
			mProfresorEntitys.addAll(professorItems);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Counts rows from all pages loaded so far, not just this response.
		if(mProfresorEntitys.size() > 0){
			mHistory.setVisibility(View.GONE);
			mListViewActionSearch.setVisibility(View.VISIBLE);
			mPullRefreshView.setVisibility(View.VISIBLE);
		}else{
			mListViewActionSearch.setVisibility(View.GONE);
			mPullRefreshView.setVisibility(View.GONE);
			mHistory.setVisibility(View.GONE);
		}
		
		actionListAdapter.notifyDataSetChanged();
		if (PAGE == 1) {
			// Scrolls a new search back to the top; appended pages keep the scroll position.
			mListViewActionSearch.setSelection(0);
		}
		mPullRefreshView.onFooterLoadFinish();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Example: page 3 comes back empty and sets isEnd, so the next pull shows the toast
		// instead of requesting page 4.
		if (!isEnd) {
			PAGE++;
			toSeach(mKeyword);
		} else {
			Toast.makeText(this,"已经加载完毕", Toast.LENGTH_SHORT).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}
	
	/**
	 * Set by fillDataList on an empty page and cleared again for each first page.
	 */
	private boolean isEnd = false;
	private String mKeyword;
}
