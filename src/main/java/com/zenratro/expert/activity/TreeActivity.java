/*
 * Shows a paged list of events fetched by POST and ordered by distance, start time or price,
 * inside a Fragment. initData restores the saved sort and cached location, picks the matching tab
 * and runs one of the sortBy methods. Each sortBy method clears the list and calls
 * getActionListData, whose callback hands the response to fillData. fillData merges rows into
 * mTreeList for the adapter and manages the loading, empty and no-more-pages states. The shared
 * PAGE counter is reset by sort and city changes, raised by footer loads and lowered again when a
 * later page fails, so every request reads whatever sort, page and city are current at that
 * moment.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zenratro.expert.adapter.ActionListAdapter;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.Location;
import com.zenratro.expert.data.Sort;
import com.zenratro.expert.data.Tree;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.manager.DSLocationManager;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.TongJiHttpUtils;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class TreeActivity extends Fragment implements
		DSLocationManager.LocationListener, AbPullToRefreshView.OnFooterLoadListener {

	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	@ViewInject(R.id.mLinearLayoutSearch)
	private LinearLayout mLinearLayoutSearch;

	@ViewInject(R.id.mLinearLayoutLocation)
	private LinearLayout mLinearLayoutLocation;

	@ViewInject(R.id.mViewS)
	private View mViewS;

	@ViewInject(R.id.mViewF)
	private View mViewF;

	@ViewInject(R.id.mViewT)
	private View mViewT;
	
	
	@ViewInject(R.id.mLinearLayoutF)
	private LinearLayout mLinearLayoutF;


	@ViewInject(R.id.mImageViewF)
	private ImageView mImageViewF;

	@ViewInject(R.id.mLinearLayoutS)
	private LinearLayout mLinearLayoutS;

	@ViewInject(R.id.mImageViewS)
	private ImageView mImageViewS;

	@ViewInject(R.id.mLinearLayoutT)
	private LinearLayout mLinearLayoutT;

	@ViewInject(R.id.mImageViewT)
	private ImageView mImageViewT;

	/**
	 * Page size sent with every request; fillData compares each page against a literal 10, so
	 * changing this alone changes where paging stops.
	 */
	private int PAGESIZE = 10;
	/**
	 * Current page, starting at 1; page 1 is treated as a fresh load that clears the list and adds
	 * the top events.
	 */
	private int PAGE = 1;
	@ViewInject(R.id.mListViewAction)
	private ListView mListViewAction;
	
	@ViewInject(R.id.mTextViewActionTop)
	private TextView mTextViewActionTop;
	
	private ActionListAdapter adapter;

	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;

	/**
	 * True while the list is being touched or flung; the sort tabs ignore taps while it is set.
	 */
	protected boolean mScrolling = false;
	private DsHttpUtils http;
	private Sort mSort;
	private Location mLocationCache;

	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;

	private View mInclude;
	private DsShareUtils mDsShareUtils;
	/**
	 * Only ever read in the shown code: when true, a successful page-1 load scrolls the list back
	 * to its first row.
	 */
	private boolean isChage = false;
	private UserInfo mUserInfo;
	private VersionDownLoad mVersion;
	private Badges mBadges;
	@ViewInject(R.id.mTextViewS)
	private TextView mTextViewS;
	@ViewInject(R.id.mTextViewF)
	private TextView mTextViewF;
	@ViewInject(R.id.mTextViewT)
	private TextView mTextViewT;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	/**
	 * Set when a page returns fewer than 10 events; it stops footer loads until a sort or city
	 * change clears it.
	 */
	private boolean mNoMore = false;

	/**
	 * Posts the jump to row 0 as a message, so it runs after the adapter has applied the change
	 * from notifyDataSetChanged; returning false still lets the Handler's own handleMessage run.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			mListViewAction.setSelection(0);
			return false;
		}
	});
	
	
	private View mRootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout and injects the annotated view fields before initData runs, because
		// initData uses those fields at once.
		mRootView=inflater.inflate(R.layout.treeactivity, container, false);
		ViewUtils.inject(this,mRootView);
		initData();
		// Hides a view that belongs to the host activity, not to this fragment's layout.
		mInclude = getActivity().findViewById(R.id.mInclude);
		mInclude.setVisibility(View.GONE);
		return mRootView;
	}
	private DSLocationManager mLocation;
	/**
	 * Coordinates kept as strings and sent as request headers; the "0" defaults are replaced in
	 * initData by the cached location.
	 */
	private String Latitude="0";
	private String Longitude="0";
	private void initData() {
		// Starts a location fix whose callbacks only write the "location" entry to storage. This
		// screen reads the cached entry below, so a new fix is used only the next time initData
		// runs.
		mLocation = new DSLocationManager(getActivity());
		mLocation.startLocationAndSendMessage();
		mLocation.setSoufunLocationListener(this);
		
		mIVBack.setVisibility(View.GONE);
		http = new DsHttpUtils(getActivity());
		mTreeList = new ArrayList<Tree>();
		adapter = new ActionListAdapter(getActivity(), mTreeList, 0);
		mListViewAction.setAdapter(adapter);

		mDsShareUtils = new DsShareUtils(getActivity());
		mUserInfo = mDsShareUtils.getEntryForShare(
				"Userinfo", UserInfo.class);
		mVersion = mDsShareUtils.getEntryForShare("download",
				VersionDownLoad.class);
		mPullRefreshView.setOnFooterLoadListener(this);
		// Only footer paging is enabled; pull-down refresh is off.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);
		// City selection stays disabled until the first request succeeds.
		mLinearLayoutLocation.setEnabled(false);
		mListViewAction.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mScrolling = false;
					break;
				// 当滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mScrolling = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mScrolling = true;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		mSort = mDsShareUtils.getEntryForShare("sort", Sort.class);
		// On the first run there is no stored sort, so distance is chosen and saved.
		if (mSort == null) {
			mSort = new Sort();
			mSort.SortType = "distance";
			mSort.SortIndex = "0";
			mDsShareUtils.setShareForEntry("sort", mSort);
		}
		mLocationCache = mDsShareUtils.getEntryForShare(
				"location", Location.class);
		// Assumes a location was stored by an earlier locationSuccess or locationError.
		mSelectCity = mLocationCache.SelectCity;
		Latitude = mLocationCache.Latitude;
		Longitude = mLocationCache.Longitude;
		LogUtils.e("location4"+Latitude);
		mTVtitle.setText(mSelectCity);
		// The sort direction always restarts at "0" on entry, while the stored sort type is kept.
		mSort.SortIndex = "0";
		// mCurrentSelect must be set before the sortBy call, because setLine inside it reads the
		// value to mark the active tab. Tab numbers are 1 for distance, 2 for time and 3 for
		// price.
		if ("distance".equals(mSort.SortType)) {
			mCurrentSelect = 1;
			mImageViewF.setBackgroundResource(R.drawable.jiantou);
			sortByDistance();
		} else if ("price".equals(mSort.SortType)) {
			mCurrentSelect = 3;
			mImageViewT.setBackgroundResource(R.drawable.jiantou);
			sortByPrice();
		} else {
			mCurrentSelect = 2;
			mImageViewS.setBackgroundResource(R.drawable.jiantou);
			sortByTime();
		}
		// The fan-count request runs separately from the event list and only updates the stored
		// badge counts.
		getFans();
	}

	@OnClick(R.id.mIncludeNull)
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIncludeNull:
			// The empty-state view acts as a retry button and reloads the current page with the
			// current sort.
			getActionListData();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 获取活动列表数据
	 */
	private void getActionListData() {

		RequestParams params = new RequestParams();
		// Sort type and direction come from mSort. Page and city are read when the request is
		// built, so a change made while a request is in flight applies only to the next request.
		params.addBodyParameter("orderby", mSort.SortType);
		params.addBodyParameter("ordertype", mSort.SortIndex);
		params.addBodyParameter("page", PAGE + "");
		params.addBodyParameter("pagesize", PAGESIZE + "");
		// Coordinates go in HTTP headers, while the other values go in the form body.
		params.addHeader("longitude", "" + Longitude);
		params.addHeader("latitude", "" + Latitude);
		params.addBodyParameter("city", "" + mSelectCity);

		http.send(HttpRequest.HttpMethod.POST, "http://api.example/event/index", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						mIncludeNull.setVisibility(View.GONE);
						mLinearLayoutLocation.setEnabled(true);
						fillData(responseInfo.result);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
						// Clears any earlier error or empty message. The full loading view appears
						// only for page 1, so footer loads keep the list visible.
						mTextViewWord.setText("");
						if (PAGE == 1) {
							rl_nodataornetwork.setVisibility(View.GONE);
							mDSloadview.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						mTextViewWord.setText("请检查网络连接");
						mPullRefreshView.onFooterLoadFinish();
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						mDSloadview.setVisibility(View.GONE);
						// Undoes the increment from onFooterLoad so the next footer load asks for
						// the same page again. For example, if page 3 fails, PAGE goes back to 2,
						// and the next pull raises it to 3 again.
						if (PAGE > 1) {
							PAGE--;
						}
					}
				});
	}
	private ArrayList<Tree> mTreeList;

	protected void fillData(String result) {
		// Path to the JSON object that holds the "events" and "top_events" arrays.
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			// A page-1 response replaces everything, so stale rows are cleared before parsing.
			if (PAGE == 1) {
				mTreeList.clear();
				adapter.notifyDataSetChanged();
			}
			ArrayList<Tree> mTreeListCurr = JsonUtils.getBeanList(
					result, list, "events", Tree.class);
			if (PAGE == 1) {
				// Top events are added only on page 1, so they stay at the head of the list. The
				// adapter is given their count so it can tell them apart from the normal events
				// that follow.
				ArrayList<Tree> mTopAction = JsonUtils.getBeanList(
						result, list, "top_events", Tree.class);
				mTreeList.addAll(mTopAction);
				adapter.setmTopSize(mTopAction.size());
				
			}
			// A short page means the server has run out. For example, 7 events on any page set
			// mNoMore, and the next footer pull only shows a toast.
			if(mTreeListCurr.size() < 10){
				mNoMore = true;
			}
			mTreeList.addAll(mTreeListCurr);
			if (PAGE == 1) {
				mDSloadview.setVisibility(View.GONE);
				// The size includes top events, so the empty state appears only when both arrays
				// are empty.
				if (mTreeList.size() == 0) {
					mDSloadview.setVisibility(View.GONE);
					rl_nodataornetwork.setVisibility(View.VISIBLE);
					mIncludeNull.setVisibility(View.VISIBLE);
					mTextViewWord.setText("暂时没有活动");
					iv_nodata.setBackgroundResource(R.drawable.nodata);
				}
			}
			adapter.notifyDataSetChanged();
			// The footer spinner must be finished on every path, including the catch below, or it
			// keeps spinning.
			mPullRefreshView.onFooterLoadFinish();
			if (PAGE == 1) {
				if (isChage) {
					mHandler.sendEmptyMessage(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure leaves the rows that were already loaded, hides the loader and stops
			// the footer, but does not roll PAGE back.
			mPullRefreshView.onFooterLoadFinish();
			mDSloadview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Copies the badge counts from data.badges in the fan-count response into the stored
	 * "download" entry, saves it and broadcasts "login_success" so other components can read the
	 * new counts. Any failure, such as no stored entry or no badges object, is caught and printed,
	 * and nothing is broadcast.
	 */
	private void setNewSms(String json) {
		try {
			mVersion = mDsShareUtils.getEntryForShare(
					"download", VersionDownLoad.class);
			List<String> listso1 = new ArrayList<String>();
			listso1.add("data");
			listso1.add("badges");
			Badges mBadges = JsonUtils.getBean(json,
					listso1, "", Badges.class);
			mVersion.dialog_badge = mBadges.dialog_badge;
			mVersion.sns_badge = mBadges.sns_badge;
			mVersion.message_badge = mBadges.message_badge;
			mVersion.consult_badge = mBadges.consult_badge;
			mVersion.consult2_badge = mBadges.consult2_badge;
			mDsShareUtils.setShareForEntry("download",
					mVersion);
			Intent mIntent = new Intent("login_success");
			getActivity().sendBroadcast(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@OnClick({ R.id.mLinearLayoutLocation,
		R.id.mLinearLayoutSearch, R.id.mLinearLayoutT,
		R.id.mLinearLayoutF, R.id.mLinearLayoutS ,R.id.mIVBack})
	public void testButtonClick(View v) {
		switch (v.getId()) {
		case R.id.mLinearLayoutLocation:
			// 选择城市
			Intent intent = new Intent();
			intent.setClass(getActivity(), SelectCityActivity.class);
			// The chosen city comes back through onActivityResult, which checks the result code
			// rather than this request code.
			startActivityForResult(intent, 252);
			break;
		case R.id.mLinearLayoutSearch:
			// 搜索
			intent = new Intent();
			// Passes the current coordinates to the search screen as strings.
			intent.putExtra("lng", ""+Longitude);
			intent.putExtra("lat", ""+Latitude);
			intent.setClass(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;

		case R.id.mLinearLayoutF:
			// 距离
			if (!mScrolling) {
				// Tapping the tab that is already active flips the direction between "0" and "1"
				// and spins the arrow. Tapping a different tab selects it with direction "0".
				if (mCurrentSelect == 1) {
					mImageViewF.clearAnimation();
					final Animation rotateAnimation = AnimationUtils
							.loadAnimation(getActivity(),
									R.anim.sort);
					mImageViewF.startAnimation(rotateAnimation);

					if (mSort.SortIndex.equals("0")) {
						mSort.SortIndex = "1";
					} else {
						mSort.SortIndex = "0";
					}

					// The arrow image is swapped only when the spin ends. It is based on the
					// direction flipped just above, so "1" shows the down arrow.
					rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {

						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							if (mSort.SortIndex.equals("1")) {
								mImageViewF.setBackgroundResource(R.drawable.jiantou_down);
								
							} else {
								mImageViewF.setBackgroundResource(R.drawable.jiantou);
							}
						}
					});
				} else {
					mImageViewF.setBackgroundResource(R.drawable.jiantou);
					mSort.SortIndex = "0";
				}

				mCurrentSelect = 1;
				// Any sort change restarts paging from page 1 and clears the no-more flag before
				// reloading.
				PAGE = 1;
				mNoMore = false;
				sortByDistance();
			}
			break;
			
		case R.id.mLinearLayoutS:
			// 时间
			if (!mScrolling) {
				// Same toggle-or-select logic as the distance tab, applied to the time tab.
				if (mCurrentSelect == 2) {
					mImageViewS.clearAnimation();
					final Animation rotateAnimation = AnimationUtils
							.loadAnimation(getActivity(),
									R.anim.sort);
					mImageViewS.startAnimation(rotateAnimation);

					if (mSort.SortIndex.equals("0")) {
						mSort.SortIndex = "1";
					} else {
						mSort.SortIndex = "0";
					}
					rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (mSort.SortIndex.equals("1")) {
								mImageViewS.setBackgroundResource(R.drawable.jiantou_down);

							} else {
								mImageViewS.setBackgroundResource(R.drawable.jiantou);
							}
						}
					});

				} else {
					mImageViewS.setBackgroundResource(R.drawable.jiantou);
					mSort.SortIndex = "0";
				}

				mCurrentSelect = 2;
				PAGE = 1;
				mNoMore = false;
				sortByTime();
			}
			break;
			
		case R.id.mLinearLayoutT:
			// 价格
			if (!mScrolling) {
				// Same toggle-or-select logic, applied to the price tab.
				if (mCurrentSelect == 3) {
					mImageViewT.clearAnimation();
					final Animation rotateAnimation = AnimationUtils
							.loadAnimation(getActivity(),
									R.anim.sort);
					mImageViewT.startAnimation(rotateAnimation);

					if (mSort.SortIndex.equals("0")) {
						mSort.SortIndex = "1";
					} else {
						mSort.SortIndex = "0";
					}
					rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (mSort.SortIndex.equals("1")) {
								mImageViewT.setBackgroundResource(R.drawable.jiantou_down);

							} else {
								mImageViewT.setBackgroundResource(R.drawable.jiantou);
							}
						}
					});
				} else {
					mImageViewT.setBackgroundResource(R.drawable.jiantou);
					mSort.SortIndex = "0";
				}

				mCurrentSelect = 3;
				PAGE = 1;
				mNoMore = false;
				sortByPrice();
			}
			break;

		
		default:
			break;
		}

	}

	@OnItemClick(R.id.mListViewAction)
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes mTreeList directly, which includes the top events at its head. Rows of
		// type "2" are logged through TongJiHttpUtils and opened as an external URL; all other
		// rows open the detail screen with their event id.
		if (mTreeList.get(position).etype.equals("2")) {
			TongJiHttpUtils.tongji(getActivity(), mTreeList.get(position).event_id, "1");
			Uri uri = Uri.parse(mTreeList.get(position).jump_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(getActivity(),
					ActionDetailActivity.class);
			intent.putExtra("event_id",
					mTreeList.get(position).event_id);
			startActivity(intent);
		}
	}

	private String mSelectCity;

	private int mCurrentSelect = 1;
	
	private void sortByPrice() {
		setLine();
		// Clears the rows at once so no results from the old order stay visible while the new
		// request runs. The sort type is saved so it is restored on the next entry.
		mTreeList.clear();
		adapter.notifyDataSetChanged();
		mSort.SortType = "price";
		mDsShareUtils.setShareForEntry("sort", mSort);
		getActionListData();
	}

	private void sortByTime() {
		setLine();
		mTreeList.clear();
		adapter.notifyDataSetChanged();
		mSort.SortType = "start_time";
		mDsShareUtils.setShareForEntry("sort", mSort);
		getActionListData();
	}

	private void sortByDistance() {
		setLine();
		mTreeList.clear();
		adapter.notifyDataSetChanged();
		mSort.SortType = "distance";
		mDsShareUtils.setShareForEntry("sort", mSort);
		getActionListData();
	}

	/**
	 * Shows the arrow, selected text and underline of the tab in mCurrentSelect and hides those of
	 * the other two. Any value other than 1 or 2 falls through to the price tab.
	 */
	private void setLine() {
		if (mCurrentSelect == 1) {
			mImageViewF.setVisibility(View.VISIBLE);
			mImageViewS.setVisibility(View.INVISIBLE);
			mImageViewT.setVisibility(View.INVISIBLE);
			
			mTextViewF.setSelected(true);
			mTextViewS.setSelected(false);
			mTextViewT.setSelected(false);
			
			mViewF.setVisibility(View.VISIBLE);
			mViewS.setVisibility(View.GONE);
			mViewT.setVisibility(View.GONE);
		} else if (mCurrentSelect == 2) {
			mImageViewF.setVisibility(View.INVISIBLE);
			mImageViewS.setVisibility(View.VISIBLE);
			mImageViewT.setVisibility(View.INVISIBLE);
			
			mTextViewS.setSelected(true);
			mTextViewF.setSelected(false);
			mTextViewT.setSelected(false);
			
			mViewF.setVisibility(View.GONE);
			mViewS.setVisibility(View.VISIBLE);
			mViewT.setVisibility(View.GONE);
		} else {
			mImageViewF.setVisibility(View.INVISIBLE);
			mImageViewS.setVisibility(View.INVISIBLE);
			mImageViewT.setVisibility(View.VISIBLE);
			
			mTextViewT.setSelected(true);
			mTextViewS.setSelected(false);
			mTextViewF.setSelected(false);
			
			mViewF.setVisibility(View.GONE);
			mViewS.setVisibility(View.GONE);
			mViewT.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result carrying code 250 is taken as a city choice, whatever request started it. The
		// list reloads from page 1 for the new city and keeps the current sort.
		if (resultCode == 250) {
			mSelectCity = data
					.getStringExtra("city");
			mTVtitle.setText(mSelectCity);
			mTreeList.clear();
			adapter.notifyDataSetChanged();
			PAGE = 1;
			mNoMore = false;
			getActionListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Once the last page has loaded, a pull only shows a toast and ends the footer state
		// without sending a request.
		if (mNoMore) {
			Toast.makeText(getActivity(), "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		} else {
			// Advances the page before requesting; getActionListData's failure handler steps it
			// back.
			PAGE++;
			getActionListData();
		}
	}

	@Override
	public void locationSuccess(BDLocation locationInfo, boolean hasCity) {
		Location location = new Location();
		location.Latitude = locationInfo.getLatitude() + "";
		location.Longitude = locationInfo.getLongitude() + "";
		// This local variable hides the field, so the title and the requests keep the old city;
		// only the stored entry changes. A missing city name falls back to a fixed one.
		String mSelectCity = locationInfo.getCity();
		if (mSelectCity == null) {
			mSelectCity = "北京";
		}
		location.SelectCity = mSelectCity;
		mDsShareUtils.setShareForEntry("location",location);
	}

	@Override
	public void locationError() {
		// When no fix is available, fixed coordinates and city are stored so the next initData
		// still finds a location.
		Location location = new Location();
			location.Latitude = "39.5427";
			location.Longitude = "116.2317";
			String mSelectCity = "北京";
		location.SelectCity = mSelectCity;
		mDsShareUtils.setShareForEntry("location",location);
	}
	  /**
     *  获取粉丝数
     */
    private void getFans() {
    	// Reads the user again from storage, so a login made since initData is picked up; with no
    	// stored user no request is made.
    	mUserInfo=mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
    	if (mUserInfo!=null) {
    		 http.send(HttpRequest.HttpMethod.POST, "http://api.example/user/"+mUserInfo.user_id+"/fansnum",
    		            new RequestCallBack<String>() {
    		        @Override 
    		        public void onLoading(long total, long current, boolean isUploading) {
    		            LogUtils.e("onLoading---");
    		        }
    		 
    		        @Override
    		        public void onSuccess(ResponseInfo<String> responseInfo) {
    		            LogUtils.e("onSuccess---fans" + responseInfo.result);
    		            // The fan-count response carries the badge counts that setNewSms stores; a
    		            // failed request is only logged.
    		            setNewSms(responseInfo.result);
    		        }
    		 
    		        @Override
    		        public void onStart() {
    		            LogUtils.e("onStart---");
    		        }
    		 
    		        @Override
    		        public void onFailure(HttpException error, String msg) {
    		            LogUtils.e("onFailure-----msg--" + msg);
    		        }
    		    });	
		}
    	
    }

}
