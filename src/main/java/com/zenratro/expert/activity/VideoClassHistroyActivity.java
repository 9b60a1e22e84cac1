/*
 * Shows a paged list fetched by POST from one of two endpoints, chosen by flags on the stored
 * user. For the course endpoint it also shows a grid of six leaf counts parsed from the same
 * response. onCreate finds the views, initData attaches two HistroyAdapter instances to the
 * activity's lists, picks the URL and requests page 1, and filldata appends each page and sets the
 * `next` flag that onFooterLoad checks before loading more. The page counter, isRunning and next
 * are shared between the request callbacks and the footer listener. A failed or unparsable load
 * decrements page so the same page is requested again.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.data.HistroyVideo;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.Leaf;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.LVForSV;
import com.zenratro.expert.view.MyGridView;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 收听记录
public class VideoClassHistroyActivity extends BaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener {
	private Context mContext;
	/**
	 * Backing list of the grid adapter; initShuye clears and refills it on every course-endpoint
	 * response.
	 */
	private List<Leaf> mLeafs = new ArrayList<Leaf>();
	/**
	 * Accumulates every loaded page in order; the list adapter shows it and item clicks index into
	 * it by position.
	 */
	private List<HistroyVideo> mHistroyVideos = new ArrayList<HistroyVideo>();
	private MyGridView gv_leaves;
	private LVForSV lv_histroy;
	private HistroyAdapter mShuyeAdapter;
	private HistroyAdapter mHistroyAdapter;
	private ImageView mIVBack;
	private TextView mTVtitle;
	private RelativeLayout rl_nodataornetwork;
	private View include_nodate;
	private TextView mTextViewWord;
	private ZenratroImageView mDSloadview;
	private ImageView iv_nodata;
	private LinearLayout ll_reward;
	private AbPullToRefreshView mPullRefreshView;
	private UserInfo mUserInfo;
	private DsHttpUtils mDsHttpUtils;
	/**
	 * Chosen once in initData; filldata also checks it to decide which JSON key holds the list.
	 */
	public String url;
	/**
	 * The top-level "data" object of the latest response, which supplies next and gifts.
	 */
	private HistroyVideo mshare;
	/**
	 * Last requested page number; it starts at 0, so the first getRewards sends page 1.
	 */
	private int page = 0;
	/**
	 * Parsed with Boolean.valueOf, so only a case-insensitive "true" from the server enables
	 * loading another page; before the first response it is false.
	 */
	boolean next;
	/**
	 * Set in onStart and cleared in both outcomes so a second request cannot start while one is in
	 * flight.
	 */
	private boolean isRunning = false;
	private DsShareUtils mDsShareUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_leaf);
		// Views must be found first because initData sets adapters and text on them.
		initViews();
		initData();
		registListener();
	}

	private void initViews() {
		gv_leaves = (MyGridView) findViewById(R.id.gv_leaves);
		lv_histroy = (LVForSV) findViewById(R.id.lv_histroy);
		mIVBack = (ImageView) findViewById(R.id.mIVBack);
		mTVtitle = (TextView) findViewById(R.id.mTVtitle);
		mPullRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		// Scrolling to the footer calls onFooterLoad in this activity.
		mPullRefreshView.setOnFooterLoadListener(this);
		include_nodate = findViewById(R.id.include_nodate);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		mTextViewWord = (TextView) findViewById(R.id.mTextViewWord);
		mDSloadview = (ZenratroImageView) findViewById(R.id.mDSloadview);
		rl_nodataornetwork = (RelativeLayout) findViewById(R.id.rl_nodataornetwork);
		ll_reward = (LinearLayout) findViewById(R.id.ll_reward);
	}

	private void registListener() {
		// 不需要下拉刷新
		mPullRefreshView.setPullRefreshEnable(false);

		// 返回
		mIVBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// 点击控件
		lv_histroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mHistroyVideos directly, and the item's vid is passed as
				// "mClassId".
				startActivity(new Intent(VideoClassHistroyActivity.this,
						ClientActivity.class).putExtra("mClassId",
						mHistroyVideos.get(position).vid));
			}
		});

		// 没网络选项按钮
		include_nodate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The placeholder doubles as a retry button, but only when a network is available.
				if (DSDeviceUtil.isNetworkAvailable(mContext)) {
					getRewards();
				} else {
					Toast.makeText(mContext, "请检查网络连接！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void initData() {
		// mContext is assigned here, before any listener or callback that uses it can run.
		mContext = this;
		mDsShareUtils = new DsShareUtils(mContext);
		mDsHttpUtils = new DsHttpUtils(mContext);
		// Type 1 renders Leaf grid cells and type 2 renders HistroyVideo rows; each adapter holds
		// the activity's list itself, so later additions show after notifyDataSetChanged.
		mShuyeAdapter = new HistroyAdapter(mLeafs, mContext, 1);
		gv_leaves.setAdapter(mShuyeAdapter);
		mHistroyAdapter = new HistroyAdapter(mHistroyVideos, mContext, 2);
		lv_histroy.setAdapter(mHistroyAdapter);

		// The user is read from shared storage under "Userinfo" and may be null.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		mTVtitle.setText("往期课程");
		// Pro or expert users get the course endpoint and the "往期课程" title; other users, and a
		// missing user, get the listening-record endpoint and "收听记录".
		if (mUserInfo != null) {
			if ("1".equals(mUserInfo.is_pro)) {
				mTVtitle.setText("往期课程");
				url = "http://api.example/voice/icourse";
			} else if ("1".equals(mUserInfo.is_expert)) {
				mTVtitle.setText("往期课程");
				url = "http://api.example/voice/icourse";
			} else {
				mTVtitle.setText("收听记录");
				url = "http://api.example/voice/focus/detail";
			}
		} else {
			mTVtitle.setText("收听记录");
			url = "http://api.example/voice/focus/detail";
		}
		ll_reward.setVisibility(View.GONE);
		getRewards();
	}

	private void getRewards() {
		// The guard comes before the increment, so a skipped call does not advance page.
		if (isRunning) {
			return;
		}
		// Example: the first call moves page from 0 to 1; if it fails it drops back to 0 and the
		// retry sends 1 again.
		page++;
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		if (mUserInfo != null) {
			// The session token header is added only when a stored user exists.
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("page", page + "");
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						DsLogUtil.e("json", "msg---" + msg);
						isRunning = false;
						// Only a first-page failure replaces the screen with the reload
						// placeholder; on later pages the items already shown stay visible.
						if (page == 1) {
							rl_nodataornetwork.setVisibility(View.VISIBLE);
							mPullRefreshView.setVisibility(View.GONE);
							include_nodate.setVisibility(View.VISIBLE);
							mTextViewWord.setText("点击重新加载");
							iv_nodata.setVisibility(View.VISIBLE);
							mDSloadview.setVisibility(View.GONE);
						}
						// Undoes the increment from getRewards so the next attempt requests the
						// same page.
						page--;
						mPullRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isRunning = false;
						mPullRefreshView.setVisibility(View.VISIBLE);
						include_nodate.setVisibility(View.GONE);
						// The list view is made visible before parsing; filldata may hide it again
						// for an empty or failed first page.
						filldata(responseInfo.result);
						mPullRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onStart() {
						super.onStart();
						isRunning = true;
						// On the first page a loading indicator is shown in place of the list.
						if (page == 1) {
							rl_nodataornetwork.setVisibility(View.GONE);
							mPullRefreshView.setVisibility(View.GONE);
							include_nodate.setVisibility(View.VISIBLE);
							mDSloadview.setVisibility(View.VISIBLE);
						}
					}

				});

	}

	/**
	 * Requires "res" to be "success". mshare comes from the "data" object, and the items come from
	 * its "focus" or "voices" array depending on the endpoint.
	 */
	private void filldata(String json) {
		DsLogUtil.e("json", "json---" + json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			String res = jsonObject.optString("res");
			String msg = jsonObject.optString("msg");
			if (res.equals("success")) {
				List<HistroyVideo> list = new ArrayList<HistroyVideo>();
				List<String> listso = new ArrayList<String>();
				listso.add("data");
				List<String> listso1 = new ArrayList<String>();
				listso1.add("data");
				mshare = JsonUtils.getBean(json, listso1, "",
						HistroyVideo.class);

				if (url.contains("voice/focus/detail")) {
					list = JsonUtils.getBeanList(json, listso, "focus",
							HistroyVideo.class);
				} else {// 往期课程
					list = JsonUtils.getBeanList(json, listso, "voices",
							HistroyVideo.class);
					// Runs only for the course endpoint and reads mshare.gifts, so it must come
					// after mshare is parsed.
					initShuye();
				}
				next = Boolean.valueOf(mshare.next);
				// An empty first page shows the "无任何数据！" placeholder; an empty later page changes
				// nothing on screen.
				if (list != null && list.size() == 0) {
					if (page == 1) {
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						mPullRefreshView.setVisibility(View.GONE);
						include_nodate.setVisibility(View.VISIBLE);
						mTextViewWord.setText("无任何数据！");
						iv_nodata.setVisibility(View.VISIBLE);
						mDSloadview.setVisibility(View.GONE);
					}
				} else {
					// Pages are appended, so the list grows with each footer load.
					mHistroyVideos.addAll(list);
					mHistroyAdapter.notifyDataSetChanged();
				}
			} else {
				// The server's msg is shown when present, otherwise a generic network message.
				if (!StringUtils.isNullOrEmpty(msg)) {
					Toast.makeText(mContext, msg, 2000).show();
				} else {
					Toast.makeText(mContext, "网络故障", 2000).show();
				}
				// A first-page server error shows the reload placeholder, as a request failure
				// does.
				if (page == 1) {
					rl_nodataornetwork.setVisibility(View.VISIBLE);
					mPullRefreshView.setVisibility(View.GONE);
					include_nodate.setVisibility(View.VISIBLE);
					mTextViewWord.setText("点击重新加载");
					iv_nodata.setVisibility(View.VISIBLE);
					mDSloadview.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parsing error, including a missing data object, lands here and shows the same
			// first-page placeholder.
			if (page == 1) {
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mPullRefreshView.setVisibility(View.GONE);
				include_nodate.setVisibility(View.VISIBLE);
				mTextViewWord.setText("点击重新加载");
				iv_nodata.setVisibility(View.VISIBLE);
				mDSloadview.setVisibility(View.GONE);
			}
			// Rolls back page so that loading the same page again is possible.
			page--;
		}
	}

	/**
	 * gifts is a JSON string keyed by the ids 1000 to 1005. optString gives an empty string for a
	 * missing key, which leaves that tile's count text unchanged. The list is cleared first so
	 * repeated loads do not duplicate the six tiles.
	 */
	private void initShuye() {
		JSONObject jsonObject2;
		try {
			jsonObject2 = new JSONObject(mshare.gifts);
			mLeafs.clear();
			mLeafs.add(new Leaf(false, R.drawable.anshuye_p, R.drawable.shuye_1,
					"桉树叶", 1000, jsonObject2.optString("1000")));// 桉树叶 1000
			mLeafs.add(new Leaf(false, R.drawable.yueguiye_p, R.drawable.shuye_2,
					"月桂叶", 1001, jsonObject2.optString("1001")));// 月桂叶 1001
			mLeafs.add(new Leaf(false, R.drawable.zonglvye_p, R.drawable.shuye_3,
					"棕榈叶", 1002, jsonObject2.optString("1002")));// 棕榈叶 1002
			mLeafs.add(new Leaf(false, R.drawable.fengye_p, R.drawable.shuye_4,
					"枫叶", 1003, jsonObject2.optString("1003")));// 枫叶 1003
			mLeafs.add(new Leaf(false, R.drawable.yinxingye_p, R.drawable.shuye_5,
					"银杏叶", 1004, jsonObject2.optString("1004")));// 银杏叶 1004
			mLeafs.add(new Leaf(false, R.drawable.yangshuye_p, R.drawable.shuye_6,
					"杨树叶", 1005, jsonObject2.optString("1005")));// 杨树叶 1005
			mShuyeAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One adapter serves both row kinds, selected by type. Items are cast to Leaf for type 1 and
	 * to HistroyVideo for type 2, so the list handed in must match the type.
	 */
	public class HistroyAdapter extends BaseAdapter {
		private Context mContext;
		private List<?> leaves;
		private LayoutInflater inflater;
		private int type;

		public HistroyAdapter() {
		}

		public HistroyAdapter(List<?> leaves, Context mContext, int type) {
			super();
			this.leaves = leaves;
			this.mContext = mContext;
			this.type = type;
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return leaves.size();
		}

		@Override
		public Object getItem(int position) {
			return leaves.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A layout is inflated and a holder built only when no recycled view is passed in;
			// otherwise the holder is taken from the view's tag.
			if (convertView == null) {
				if (type == 1) {
					convertView = inflater.inflate(R.layout.reward_leave_item,
							parent, false);
				} else if (type == 2) {
					convertView = inflater.inflate(R.layout.video_his_item,
							parent, false);
				}
				holder = new ViewHolder();
				if (type == 1) {
					holder.iv_leaf = (ImageView) convertView
							.findViewById(R.id.iv_leaf);
					holder.v_line_vertical = convertView
							.findViewById(R.id.v_line_vertical);
					holder.v_line_horizon = convertView
							.findViewById(R.id.v_line_horizon);
					holder.tv_num = (TextView) convertView
							.findViewById(R.id.tv_num);
					holder.tv_name = (TextView) convertView
							.findViewById(R.id.tv_name);
					// Grid cells are square at a third of the screen width each way, e.g. 360 by
					// 360 on a 1080-pixel-wide screen.
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							DSDeviceUtil.getScreenWidth(mContext) / 3,
							DSDeviceUtil.getScreenWidth(mContext) / 3));

				} else if (type == 2) {
					holder.iv_video_thum = (ImageView) convertView
							.findViewById(R.id.iv_video_thum);
					holder.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.tv_time);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (type == 1) {
				// The divider lines are resized on every bind: 1 pixel wide and a third of the
				// screen tall for the vertical one, and the reverse for the horizontal one.
				holder.v_line_vertical
						.setLayoutParams(new RelativeLayout.LayoutParams(1,
								DSDeviceUtil.getScreenWidth(mContext) / 3));
				holder.v_line_horizon.setLayoutParams(new RelativeLayout.LayoutParams(
						DSDeviceUtil.getScreenWidth(mContext) / 3, 1));
				final Leaf mLeaf = (Leaf) leaves.get(position);
				holder.iv_leaf.setImageResource(mLeaf.id_normal);
				// The count is set only when non-empty.
				if (!StringUtils.isNullOrEmpty(mLeaf.num)) {
					holder.tv_num.setText(mLeaf.num);
				}
				holder.tv_name.setText(mLeaf.name);
			} else if (type == 2) {
				final HistroyVideo mHistroyVideo = (HistroyVideo) leaves
						.get(position);
				BitmapHelp.getBitmapUtils(mContext, 2).display(
						holder.iv_video_thum, mHistroyVideo.cover);
				// Time and title are each set only when non-empty.
				if (!StringUtils.isNullOrEmpty(mHistroyVideo.stime)) {
					holder.tv_time.setText(mHistroyVideo.stime);
				}
				if (!StringUtils.isNullOrEmpty(mHistroyVideo.title)) {
					holder.tv_title.setText(mHistroyVideo.title);
				}

			}
			return convertView;
		}

		/**
		 * Holds the views for both row kinds; only the fields matching the adapter's type are
		 * filled.
		 */
		class ViewHolder {
			private ImageView iv_leaf; // 树叶图标
			ImageView iv_video_thum;
			View v_line_vertical;
			View v_line_horizon;
			private TextView tv_num; // 树叶数量
			private TextView tv_name; // 树叶名字
			private TextView tv_title; // 视频title
			private TextView tv_time; // 视频播出时间
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Requests the next page while the last response reported more; otherwise it ends the
		// footer load and shows a toast that all data is loaded.
		if (next) {
			// 加载数据
			getRewards();
		} else {
			mPullRefreshView.onFooterLoadFinish();
			Toast.makeText(mContext, "数据加载完成", 3000).show();
		}
	}

}
