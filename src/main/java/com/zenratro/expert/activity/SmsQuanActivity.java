/*
 * Shows a paged list of notification items fetched by POST, loads more from the list footer and
 * opens an item's post on tap. onCreate injects the views and calls initData, which binds the
 * adapter to mTreeList and requests the first page. getActionListData sends PAGE and PAGESIZE, and
 * on success fillData appends the parsed items, clearing the list first when PAGE is 1.
 * onFooterLoad increments PAGE before requesting, and the failure callback decrements it again so
 * a retry asks for the same page. Tapping an item starts CardDetailActivity for a result, and
 * result code 168 resets to page 1 and reloads.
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

import com.zenratro.expert.adapter.QuandongtaiAdapter;
import com.zenratro.expert.data.FocusPost;
import com.zenratro.expert.data.Quandongtai;
import com.zenratro.expert.data.UserInfo;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈动态列表
 */
@ContentView(R.layout.smsconsult)
public class SmsQuanActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener {

	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;

	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	@ViewInject(R.id.mListViewSMS)
	private ListView mListViewSMS;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	

	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;

	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	/**
	 * Backing list shared with the adapter; it is changed in place and followed by
	 * notifyDataSetChanged, so it must not be replaced by a new list object.
	 */
	private ArrayList<Quandongtai> mTreeList;

	private QuandongtaiAdapter adapter;
	private DsHttpUtils http;
	/**
	 * PAGE is 1-based and is the only paging state; onFooterLoad advances it before a request and
	 * the failure callback rolls it back.
	 */
	private int PAGESIZE = 10;
	private int PAGE = 1;
	private String order;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;// 是否输出info日志
		ViewUtils.inject(this);// 初始化注解
		initData();
	}

	private void initData() {
		http = new DsHttpUtils(this);
		mTreeList = new ArrayList<Quandongtai>();
		adapter = new QuandongtaiAdapter(this, mTreeList);
		mDsShareUtils = new DsShareUtils(this);
		mTVtitle.setText("圈动态");
		// Stored user info may be absent, in which case the request is sent without the session
		// token header.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mListViewSMS.setAdapter(adapter);
		mPullRefreshView.setOnFooterLoadListener(this);
		// Only footer loading is enabled; reloading from page 1 happens through onActivityResult
		// instead of a pull-down.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);
		getActionListData();
	}
	
	private void getActionListData(){
		RequestParams params = new RequestParams();
		if(mUserInfo!=null){
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("page", PAGE + "");
		params.addBodyParameter("pagesize", PAGESIZE + "");
		http.send(HttpRequest.HttpMethod.POST, "https://api.sample-host.example/sns/notifications", params,new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						
						LogUtils.e("onLoading---");
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						mIncludeNull.setVisibility(View.GONE);
						mListViewSMS.setBackgroundColor(getResources().getColor(R.color.white));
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
						mListViewSMS.setBackgroundColor(getResources().getColor(R.color.gray));
						mTextViewWord.setText("请检查网络连接");
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						// Undo the increment made in onFooterLoad so the next footer load retries
						// the same page; PAGE never drops below 1.
						if (PAGE > 1) {
							PAGE--;
						}
						mPullRefreshView.onFooterLoadFinish();
					}
				});
	}
	protected void fillData(String result) {
		List<String> list = new ArrayList<String>();
		List<String> listso = new ArrayList<String>();
		list.add("data");
		try {
			// The first page replaces the current contents instead of appending to them.
			if (PAGE == 1) {
				mTreeList.clear();
				adapter.notifyDataSetChanged();
			}
			// Items are read from the "sns_notifications" array under "data"; a parse exception
			// skips the rest of this block, but the footer is still finished below.
			ArrayList<Quandongtai> mTreeListCurr = JsonUtils.getBeanList(result, list, "sns_notifications", Quandongtai.class);
			mTreeList.addAll(mTreeListCurr);
			adapter.notifyDataSetChanged();
			// The empty state is shown only when the first page comes back empty; an empty later
			// page leaves the existing list visible.
			if (PAGE == 1 && mTreeList.size() == 0) {
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("开启动态，留住美好");
				iv_nodata.setBackgroundResource(R.drawable.nodate_new);
				mListViewSMS.setVisibility(View.GONE);
			} else {
				mListViewSMS.setVisibility(View.VISIBLE);
			}
			listso.add("data");
			listso.add("badges");
		} catch (Exception e) {
			e.printStackTrace();
		}

		mPullRefreshView.onFooterLoadFinish();
	}
	
	public void sendBoradcastReceiver() {
		Intent mIntent = new Intent("login_success");
		sendBroadcast(mIntent);
	}

	/* 按钮点击事件 */
	@OnClick({ R.id.mIVBack })
	public void testButtonClick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	/**
	 * 列表点击
	 */
	@OnItemClick(value = { R.id.mListViewSMS })
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The item's post field holds JSON that is parsed into a FocusPost; a bad position or
			// unparsable JSON is caught, and the tap then does nothing.
			FocusPost mPost = JsonUtils.getBean(mTreeList.get(position).post,null, null, FocusPost.class);
			Intent intent = new Intent();
			intent.putExtra("post_id", mPost.post_id);
			intent.putExtra("mCircle_id", mPost.circle_id);
			
			intent.putExtra("mFromtype", 168);
			intent.setClass(SmsQuanActivity.this, CardDetailActivity.class);
			startActivityForResult(intent, 168);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The same value 168 is sent as the request code and as mFromtype when the detail screen
		// is opened.
		if (resultCode == 168) {
			mTreeList.clear();
			adapter.notifyDataSetChanged();
			PAGE = 1;
			getActionListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// A size that is a multiple of 10 is taken to mean the last page was full, so another may
		// exist: 20 items requests the next page, while 17 items shows the finished toast and
		// stops the footer.
		if ((mTreeList.size() % 10) == 0) {
			PAGE++;
			getActionListData();
		} else {
			Toast.makeText(this, "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}
}
