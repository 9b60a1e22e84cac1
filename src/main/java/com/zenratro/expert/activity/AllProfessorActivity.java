/*
 * Shows a paged list of experts for one category given by the launching Intent, and loads further
 * pages when the user pulls the list footer. ViewUtils.inject sets the layout and fills the
 * annotated view fields, so it runs before initData, which sets the title, attaches the adapter to
 * mProfresorEntitys and requests the first page. getList bumps currentPage and posts it.
 * fillDataList appends the parsed experts and records whether a next page exists, and onFooterLoad
 * uses that record to choose between another getList and ending the load. The isRunning flag stops
 * a second request from starting while one is in flight.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.AllProAdapter_bak;
import com.zenratro.expert.data.ExpertEntity;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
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

/**
 * 所有专家
 */
@ContentView(R.layout.all_professor)
public class AllProfessorActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener {
	private AllProAdapter_bak mAllProAdapter;
	/**
	 * Set from each response by JsonUtils.hasNext and false until the first response arrives, so a
	 * footer pull before then only ends the load.
	 */
	private boolean nextpage;

	/**
	 * 标题
	 */
	private String mStrTitle;
	/**
	 * 数据集标识
	 */
	private String mDataID;
	/**
	 * list集合
	 */
	private ArrayList<ExpertEntity> mProfresorEntitys = new ArrayList<ExpertEntity>();

	private DsShareUtils mDsShareUtils;
	private DsHttpUtils http;
	@ViewInject(R.id.mListViewAllPro)
	private ListView mListViewAllPro;

	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	/**
	 * UI
	 */
	@ViewInject(R.id.mTVtitle)
	private TextView mTitleView;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	private Intent intent;
	/**
	 * 全部圈子
	 */
	@ViewInject(R.id.mRlToCircle)
	private ImageView mIVToCircle;
	/** 下拉刷新控件 */
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		initData();
		registerListener();

	}

	private void initData() {
		mStrTitle = getIntent().getStringExtra("category_name");
		// The category name "自由讨论" is shown as "综合"; any other name, including null, is used as it
		// comes.
		if (!StringUtils.isNullOrEmpty(mStrTitle) && mStrTitle.equals("自由讨论")) {
			mStrTitle = "综合";
		}
		// Category id sent as the category body parameter on every page request and passed on to
		// the circle screen.
		mDataID = getIntent().getStringExtra("category_id");
		mDsShareUtils = new DsShareUtils(this);
		TextView mTitle = (TextView) findViewById(R.id.mTVtitle);
		mTitle.setText(mStrTitle);
		http = new DsHttpUtils(this);
		mAllProAdapter = new AllProAdapter_bak(AllProfessorActivity.this, mProfresorEntitys, 1);
		mListViewAllPro.setAdapter(mAllProAdapter);
		getList();

	}

	private void registerListener() {
		mPullRefreshView.setOnFooterLoadListener(this);
		// Only footer loading is enabled; pulling down does not refresh.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);
		mListViewAllPro.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 列表点击事件监听
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the tapped expert's profile, passing that expert's user id and name.
				Intent intent = new Intent();
				intent.putExtra("userid", mProfresorEntitys.get(position).user_id);
				intent.putExtra("username", mProfresorEntitys.get(position).name);
				intent.setClass(AllProfessorActivity.this, ProfessorActivity.class);
				startActivity(intent);

			}
		});

	}

	@OnClick({ R.id.mIVBack, R.id.mRlToCircle, R.id.rl_nodataornetwork })
	private void onclick(View v) {
		switch (v.getId()) {
		/**
		 * 返回
		 */
		case R.id.mIVBack:
			AllProfessorActivity.this.finish();
			break;
		/**
		 * 去圈子
		 */
		case R.id.mRlToCircle:
			// Opens the card list for this category, using its id and the possibly remapped title.
			startActivity(new Intent(AllProfessorActivity.this, CardListActivity.class).putExtra("mCircle_id", mDataID)
					.putExtra("mCircle_name", mStrTitle));
			break;
		case R.id.rl_nodataornetwork:
			// Retry from the no-data or no-network panel; ignored while a request runs.
			if (!isRunning) {
				getList();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Last requested page; it starts at 0 so that the first request asks for page 1.
	 */
	private int currentPage = 0;
	private boolean isRunning = false;

	protected void getList() {
		if (!isRunning) {
			// Incremented before sending and decremented on failure, so a retry repeats the same
			// page: if page 2 fails, currentPage goes back to 1 and the next getList asks for page
			// 2 again.
			currentPage += 1;
			RequestParams params = new RequestParams();
			params.addBodyParameter("category", mDataID);
			params.addBodyParameter("page", currentPage + "");

			http.send(HttpRequest.HttpMethod.POST, "http://api.sample-host.example/expert/category/index/v3",
					params, new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							// 下载过程中的回调方法
							LogUtils.e("onLoading---");

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 成功回调方法
							LogUtils.e("onSuccess---" + responseInfo.result);

							mIncludeNull.setVisibility(View.GONE);
							isRunning = false;
							fillDataList(responseInfo.result);
						}

						@Override
						public void onStart() {
							// 开始显示
							LogUtils.e("onStart---");
							// Clears any previous message and hides the retry panel while the
							// loading view is shown.
							mTextViewWord.setText("");
							rl_nodataornetwork.setVisibility(View.GONE);
							mDSloadview.setVisibility(View.VISIBLE);
							isRunning = true;
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// 失败调用
							LogUtils.e("onFailure-----msg--" + msg);
							mTextViewWord.setText("请检查网络连接");
							mDSloadview.setVisibility(View.GONE);
							rl_nodataornetwork.setVisibility(View.VISIBLE);

							isRunning = false;
							currentPage--;
							// Ends the footer spinner so the user can pull again after a failure.
							mPullRefreshView.onFooterLoadFinish();
						}
					});
		}

	}

	private void fillDataList(String result) {

		List<String> mList = new ArrayList<String>();
		List<ExpertEntity> mExpertEntity = new ArrayList<ExpertEntity>();
		mList.add("data");
		// hasNext is read before the bean list is parsed, so nextpage is updated even when parsing
		// the experts fails.
		nextpage = JsonUtils.hasNext(result);
		// 标签解析
		try {
			mExpertEntity = (ArrayList<ExpertEntity>) JsonUtils.getBeanList(result, mList, "experts",
					ExpertEntity.class);
			mProfresorEntitys.addAll((ArrayList<ExpertEntity>) mExpertEntity);

			// The empty state checks the whole accumulated list, so it appears only when no page
			// so far has returned any expert.
			if (mProfresorEntitys.size() == 0) {
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("暂时没有音频课堂");
				iv_nodata.setBackgroundResource(R.drawable.nodata);
			}

			// On the last page, load-more is switched off and a done toast is shown.
			if (!nextpage) {
				Toast.makeText(this, "数据加载完毕", 3000).show();
				mPullRefreshView.setLoadMoreEnable(false);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The adapter refresh and the footer finish run even after a parse exception.
		mAllProAdapter.notifyDataSetChanged();
		mPullRefreshView.onFooterLoadFinish();

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Fetches the next page only when the last response reported one; otherwise it ends both
		// the header and footer loads and shows the done toast.
		if (nextpage) {
			getList();
		} else {
			mPullRefreshView.onHeaderRefreshFinish();
			mPullRefreshView.onFooterLoadFinish();
			Toast.makeText(this, "数据加载完毕", 3000).show();
		}
	}

}
