/*
 * Shows the signed-in user's followed list in a ListView that loads more pages from the footer.
 * getNeatByTree reads the stored user info and posts the current page number and page size with a
 * session header. On success fillData parses the reply and appends the items to mNearByTree, the
 * same list the adapter draws. A failed request steps PAGE back. The activity also registers
 * itself with PersonInfomationActivity as an SmsChage listener: changeVoice removes an entry and
 * keeps it in professorAction, and changeNomal puts that kept entry back, so changeVoice must come
 * first.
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

import com.zenratro.expert.adapter.NeatByTreeAdapter;
import com.zenratro.expert.data.NearByTree;
import com.zenratro.expert.data.SmsDetailEntity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.listener.SmsChage;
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
 * 关注的树Activity
 */
@ContentView(R.layout.nearbytree)
public class FocusTreeActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener,SmsChage {
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mListViewNearTree)
	private ListView mListViewNearTree;
	private NeatByTreeAdapter adapter;
	private ArrayList<NearByTree> mNearByTree;
	private double Longitude = 0.0;
	private double Latitude = 0.0;
	/**
	 * Sent as the page size, and also compared with each batch size to decide whether more pages
	 * exist.
	 */
	private int PAGESIZE = 10;
	/**
	 * One-based page number; onFooterLoad raises it before each request and onFailure lowers it
	 * again.
	 */
	private int PAGE = 1;
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	/**
	 * Set to false once a page returns fewer than PAGESIZE items; no shown code sets it back to
	 * true.
	 */
	private boolean mHasMore = true;
	private UserInfo mUserInfo;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	private DsShareUtils mDsShareUtils;
	private DsHttpUtils http;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// These LogUtils fields are static, so the tag prefix and the info-level switch apply to
		// every later LogUtils call, not only to this screen.
		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;
		// Injection must run before initData, because initData uses the injected views.
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		mDsShareUtils = new DsShareUtils(FocusTreeActivity.this);
		http = new DsHttpUtils(FocusTreeActivity.this);
		mNearByTree = new ArrayList<NearByTree>();
		mTVtitle.setText("关注的大树");
		adapter = new NeatByTreeAdapter(FocusTreeActivity.this, mNearByTree);
		adapter.setmType(1);
		mListViewNearTree.setAdapter(adapter);
		PersonInfomationActivity.setmSmsChage(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		// Only the footer's load-more gesture is active; pull-down refresh is turned off.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);
		this.getNeatByTree();
	}

	private void getNeatByTree() {
		RequestParams params = new RequestParams();
		// The user info is read again on every request; if it is missing, no request is sent, so
		// no callback runs and the footer is not finished here.
		mUserInfo = (UserInfo) mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
			params.addBodyParameter("page", PAGE + "");
			params.addBodyParameter("pagesize", PAGESIZE + "");
			http.send(HttpRequest.HttpMethod.POST,
					"http://api.example/user/" + mUserInfo.user_id+"/focuslist", params,
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							LogUtils.e("onLoading---");
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							LogUtils.e("onSuccess---" + responseInfo.result);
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
							// The page number is rolled back so the next footer load asks for the
							// same page again, e.g. a failed request for page 3 leaves PAGE at 2,
							// and the next load raises it back to 3.
							if (PAGE > 1) {
								PAGE--;
							}
							mPullRefreshView.onFooterLoadFinish();
						}
					});
		}
	}

	protected void fillData(String result) {
		// The "data" path together with the "focus" key tells JsonUtils where the item array sits
		// inside the response.
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			// The first page replaces the list instead of appending to it.
			if (PAGE == 1) {
				mNearByTree.clear();
				adapter.notifyDataSetChanged();
			}
			ArrayList<NearByTree> mNeatByCurr = (ArrayList<NearByTree>) JsonUtils
					.getBeanList(result, list,"focus",
							NearByTree.class);
			// Example: a page of 7 items with PAGESIZE 10 sets mHasMore to false, so the next
			// footer load shows a toast and sends no request.
			if (mNeatByCurr.size() < PAGESIZE) {
				mHasMore = false;
			}
			mNearByTree.addAll(mNeatByCurr);
            // An empty first page switches to the no-data view with its image and hint text.
            if(PAGE == 1 && mNearByTree.size() == 0) {
                mDSloadview.setVisibility(View.GONE);
                rl_nodataornetwork.setVisibility(View.VISIBLE);
                mIncludeNull.setVisibility(View.VISIBLE);
                mTextViewWord.setText("快去发现身边的潮爸辣妈吧");
                iv_nodata.setBackgroundResource(R.drawable.nodate_new);
            }else if (mNeatByCurr != null && mNeatByCurr.size() == 0) {
                Toast.makeText(FocusTreeActivity.this, "已经加载完毕", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try block, so the footer spinner stops whether or not parsing succeeded.
		adapter.notifyDataSetChanged();
		mPullRefreshView.onFooterLoadFinish();
	}
	// 返回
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

	// 点击列表项进入个人信息界面
	@OnItemClick(R.id.mListViewNearTree)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(FocusTreeActivity.this, PersonInfomationActivity.class);
		// The user id and name are taken from the same list the adapter shows, so position indexes
		// the row that was tapped.
		intent.putExtra("userid", mNearByTree.get(position).user_id);
		intent.putExtra("username", mNearByTree.get(position).name);
		intent.putExtra("postion", position);
		intent.putExtra("comeType", 168);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only result code 250 is handled: it replaces the title with the "city" extra.
		 if (resultCode ==250) {
               mTVtitle.setText(data.getStringExtra("city"));
           }
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// If mHasMore is false, the footer is finished right away so it does not stay in its
		// loading state.
		if (mHasMore) {
			PAGE++;
			getNeatByTree();
		} else {
			Toast.makeText(FocusTreeActivity.this, "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}

	@Override
	public void add(SmsDetailEntity sms, int mComePostion) {

	}

	// 把之前移除的项重新加回列表顶部
	@Override
	public void changeNomal(int mComePostion) {
		// The mComePostion argument is ignored; the kept entry always goes back in at index 0.
		mNearByTree.add(0,professorAction);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Holds a single entry; a second changeVoice before changeNomal overwrites the first one kept.
	 */
	private NearByTree professorAction;

	// 暂存并移除该位置的项
	@Override
	public void changeVoice(int mComePostion) {
		// mComePostion must be a valid index into mNearByTree, or get and remove throw.
		professorAction = mNearByTree.get(mComePostion);
		mNearByTree.remove(mComePostion);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void clear(int mComePostion) {

	}
}
