/*
 * Shows a paged list of VoiceIndex entries fetched by POST, with the "type" intent extra choosing
 * both the screen title and the "vtp" request parameter. getList requests one page at a time,
 * guarded by the shared isRunning flag and currentPage counter. fillDataList appends the parsed
 * entries to mProfresorEntitys, which the adapter renders, and stores in nextpage whether another
 * page exists. Further pages come from the footer pull, from stopping a scroll near the end of the
 * list, or from tapping the error panel; a header pull clears the list and restarts at page 1.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.AllProAdapter_bak;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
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

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.all_voices)
public class AllVoicesActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener,
		AbPullToRefreshView.OnHeaderRefreshListener {
	private AllProAdapter_bak mAllProAdapter;

	@ViewInject(R.id.mListViewAllPro)
	private ListView mListViewAllPro;

	private DsShareUtils mDsShareUtils;

	/**
	 * Rows shown by the adapter; this list is only appended to or cleared, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<VoiceIndex> mProfresorEntitys = new ArrayList<>();

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;

	private String mDataID;

	private String mStrTitle;

	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	/**
	 * True while a page request is in flight; every caller of getList checks it, and getList
	 * checks it again, so only one request runs at a time.
	 */
	private boolean isRunning = false;

	private Intent intent;

	@ViewInject(R.id.mTVRight)
	private ImageView mTVRight;

	/**
	 * Set from each response by JsonUtils.hasNext and forced to true by a header refresh; it gates
	 * the scroll and footer triggers.
	 */
	private boolean nextpage;

	/**
	 * Last page requested: getList increments it before sending, so the first request asks for
	 * page 1, and a failure decrements it so the same page is asked for again.
	 */
	private int currentPage = 0;

	private String type;

	/**
	 * Entry from the last "voice" tap; onActivityResult updates its state and uses position to
	 * scroll back to its row.
	 */
	private VoiceIndex mVoiceIndex;
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;

	private int position;
	private DsHttpUtils http;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		initData();
		registerListener();
	}

	private void initData() {
		mTVRight.setImageResource(R.drawable.action_fangdajing);
		// The search icon is set up but hidden here.
		mTVRight.setVisibility(View.GONE);
		mDsShareUtils = new DsShareUtils(this);
		TextView mTitle = (TextView) findViewById(R.id.mTVtitle);
		type = getIntent().getStringExtra("type");
		// Type "2" selects one title here and vtp "voice2" in getList; any other value selects the
		// other title and vtp "voice".
		if(type.equals("2")){
			mTitle.setText("点播");
		} else {
			mTitle.setText("直播");
		}
		mAllProAdapter = new AllProAdapter_bak(this, mProfresorEntitys, 2);
		mListViewAllPro.setAdapter(mAllProAdapter);
		http = new DsHttpUtils(this);
		// The first page is requested as soon as the views are bound.
		getList();
	}

	private void registerListener() {

		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setPullRefreshEnable(true);
		mPullRefreshView.setLoadMoreEnable(true);

		mListViewAllPro.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Branches on jumptype; a tapped row with any other jumptype does nothing.
				if (mProfresorEntitys.get(position).jumptype.equals("voice")) {
					mVoiceIndex = mProfresorEntitys.get(position);
					AllVoicesActivity.this.position = position;
						// Only a free entry, with price and price2 both "0", in state "2" opens
						// ClientActivity with request code 0; every other voice entry opens the
						// intro screen with request code 1, passing vid and owner.
						if ("0".equals(mProfresorEntitys.get(position).price)&& "0".equals(mProfresorEntitys.get(position).price2)&& mProfresorEntitys.get(
										AllVoicesActivity.this.position).state.equals("2")) {
									startActivityForResult(
											new Intent(
													AllVoicesActivity.this,
													ClientActivity.class).putExtra(
													"mClassId",
													mProfresorEntitys.get(
															position).vid),0);
								} else {
									startActivityForResult(
											new Intent(
													AllVoicesActivity.this,VoiceClassIntroActivity.class)
													.putExtra(
															"voice",
															mProfresorEntitys
																	.get(position).vid)
													.putExtra(
															"owner",
															mProfresorEntitys
																	.get(position).owner),1);
								}

				} else if (mProfresorEntitys.get(position).jumptype
						.equals("video")) {
					// A video entry is passed on as a new Slide that carries only its jumpto.
					Slide slide =new Slide();
					slide.jumpto = mProfresorEntitys.get(position).jumpto;
					startActivity(new Intent(AllVoicesActivity.this,
							VideoDetailActivity.class).putExtra("vedio",
							slide));
				}else if (mProfresorEntitys.get(position).jumptype
						.equals("meeting")) {
					// A meeting entry in state "2" opens ClientActivity; otherwise the intro
					// screen opens with mid instead of vid. Both pass mVoiceType 1 and expect no
					// result.
					if (mProfresorEntitys.get(
							position).state
							.equals("2")) {
						startActivity(new Intent(AllVoicesActivity.this,
								ClientActivity.class).putExtra("mClassId",
										mProfresorEntitys
										.get(position).vid)
								.putExtra("mVoiceType", 1));
					} else {
						startActivity(new Intent(
								AllVoicesActivity.this,
								VoiceClassIntroActivity.class)
								.putExtra("voice",
										mProfresorEntitys.get(
												position).mid)
								.putExtra("owner",
										mProfresorEntitys.get(
												position).owner)
								.putExtra("mVoiceType", 1));
					}
				}
			}
		});
		/**
		 * listview 滚动监听
		 */
		mListViewAllPro.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// The next page loads when scrolling stops near the end: with 20 entries, a
					// last visible position of 16 or more triggers it, but only if nextpage is set
					// and no request is running.
					if ((mListViewAllPro.getLastVisiblePosition() >= (mProfresorEntitys.size() - 4))
							&& isRunning == false) {
						if (nextpage) {
							getList();
						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@OnClick({ R.id.mIVBack, R.id.mTVRight,R.id.rl_nodataornetwork,R.id.mLLDevice })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mTVRight:
			startActivity(new Intent(this, SearchClassActivity.class));
			break;
		case R.id.rl_nodataornetwork:
			if(!isRunning){
				getList();
			}
			break;
		default:
			break;
		}
	}

	protected void getList() {
		if (!isRunning) {
			// Set before sending so triggers during the call are ignored; onStart sets it again,
			// and onSuccess or onFailure clear it.
			isRunning = true;
			currentPage++;
			RequestParams params = new RequestParams();
			params.addBodyParameter("page", currentPage+"");
			if(type.equals("2")){
				params.addBodyParameter("vtp", "voice2");
			} else {
				params.addBodyParameter("vtp", "voice");
			}

			http.send(HttpRequest.HttpMethod.POST, "http://apidev.example/voice/all3",
					params, new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							LogUtils.e("onLoading---");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.e("onSuccess---" + responseInfo.result);
							mIncludeNull.setVisibility(View.GONE);
							// The flag is cleared before parsing so that a failed parse does not
							// block later loads.
							isRunning = false;
							fillDataList(responseInfo.result);
						}

						@Override
						public void onStart() {
							LogUtils.e("onStart---");
							mTextViewWord.setText("");
							rl_nodataornetwork.setVisibility(View.GONE);
							mDSloadview.setVisibility(View.VISIBLE);
							isRunning = true;
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e("onFailure-----msg--" + msg);
							// On failure the loading view gives way to the panel with a network
							// message, both refresh indicators stop, and currentPage is rolled
							// back so a retry asks for the same page.
							mTextViewWord.setText("请检查网络连接");
							mDSloadview.setVisibility(View.GONE);
							rl_nodataornetwork.setVisibility(View.VISIBLE);
							isRunning = false;
							mPullRefreshView.onHeaderRefreshFinish();
							mPullRefreshView.onFooterLoadFinish();
							currentPage --;
						}
					});
		}
	}

	private void fillDataList(final String result) {
		// Holds the JSON path ["data"], under which JsonUtils looks for the "slides" array.
		List<String> list = new ArrayList<String>();
		ArrayList<VoiceIndex> mVoiceIndex1 = new ArrayList<VoiceIndex>();
		list.add("data");
		// Read before parsing, so nextpage is updated even if getBeanList throws.
		nextpage = JsonUtils.hasNext(result);
		try {
			ArrayList<VoiceIndex> mVoiceIndexs = JsonUtils.getBeanList(result,
					list, "slides", VoiceIndex.class);
			mProfresorEntitys.addAll(mVoiceIndexs);
			// The empty panel appears only when the whole list is still empty after appending,
			// i.e. a first page with no entries; an empty later page leaves the earlier rows
			// visible.
			if(mProfresorEntitys.size() == 0){
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("暂时没有音频课堂");
				iv_nodata.setBackgroundResource(R.drawable.nodata);
			}
			if (!nextpage) {
				Toast.makeText(this, "数据加载完毕", 3000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAllProAdapter.notifyDataSetChanged();
		mPullRefreshView.onHeaderRefreshFinish();
		mPullRefreshView.onFooterLoadFinish();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Loads the next page only if one exists and none is loading; otherwise it stops both
		// indicators and shows the end-of-data toast.
		if (nextpage && !isRunning) {
			getList();
		} else {
			mPullRefreshView.onHeaderRefreshFinish();
			mPullRefreshView.onFooterLoadFinish();
			Toast.makeText(this, "数据加载完毕", 3000).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode rather than requestCode, so a 999 from either screen sets
		// mVoiceIndex to state "2", redraws the list and scrolls back to its row.
		switch (resultCode) {
		case 999:
			mVoiceIndex.state="2";
			mAllProAdapter.notifyDataSetChanged();
			mListViewAllPro.setSelection(position);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Ignored while a request runs; otherwise it empties the list and resets currentPage to 0,
		// so getList asks for page 1.
		if (!isRunning) {
			mProfresorEntitys.clear();
			mAllProAdapter.notifyDataSetChanged();
			nextpage = true;
			currentPage = 0;
			getList();
		}
	}
}
