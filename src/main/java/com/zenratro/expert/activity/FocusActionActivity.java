/*
 * Shows the signed-in user's followed activities as a paged list, loaded ten at a time from the
 * focusevents endpoint as the user pulls the list footer. initData builds the adapter and list,
 * registers this screen with ActionDetailActivity.setmSmsChage, and requests page 1. Each response
 * goes through fillData, which appends rows and switches the empty or error panels. PAGE and
 * mHasMore are shared by getFocusActionList, fillData and onFooterLoad: a footer pull raises PAGE
 * before the request, and a failure lowers it again. The SmsChage callbacks changeVoice and
 * changeNomal remove a row and later put it back at the top.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.ProfressorActionAdapter;
import com.zenratro.expert.data.FocusAction;
import com.zenratro.expert.data.ProfessorAction;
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
 * 关注的活动列表
 */
@ContentView(R.layout.smsconsult)
public class FocusActionActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener , SmsChage {
	
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mListViewSMS)
	private ListView mListViewSMS;
	private ArrayList<ProfessorAction> mActionList;
	private ProfressorActionAdapter mActionAdapter;
	private Context mContext;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	private int PAGESIZE = 10;
	private int PAGE = 1;
	private DsHttpUtils http;
	private UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;
	
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	private Handler mHandler = new Handler();
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	private ProfessorAction professorAction;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "detail";
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initData();
	}

	/**
	 * Must run after ViewUtils.inject, because it uses the injected views. Pull-down refresh is
	 * turned off, so the list only grows through footer loads.
	 */
	private void initData() {
		mContext = this;
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		mActionList = new ArrayList<ProfessorAction>();
		mActionAdapter = new ProfressorActionAdapter(mContext, mActionList);
		mActionAdapter.setmType(1);
		mTVtitle.setText("关注的活动");
		mListViewSMS.setAdapter(mActionAdapter);
		// Registering this instance lets ActionDetailActivity reach changeVoice and changeNomal
		// here.
		ActionDetailActivity.setmSmsChage(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);
		
		getFocusActionList();
	}
	
	
	/** 初始化 活动 */
	private void getFocusActionList() {
		// The stored Userinfo is read again on every call, so the sesstoken header follows the
		// current login. With no stored user the request goes out with no header, and the body
		// carries the current PAGE and PAGESIZE.
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("page", PAGE + "");
		params.addBodyParameter("pagesize", PAGESIZE + "");
		http.send(HttpRequest.HttpMethod.POST, "http://apidev.example/user/focusevents", params, new RequestCallBack<String>() {
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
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
				// Lowering PAGE makes the next footer pull ask for the same page again. For
				// example, a failed load of page 3 leaves PAGE at 2, and the next pull raises it
				// back to 3. Page 1 is never lowered.
				if (PAGE > 1) {
					PAGE--;
				}
				mPullRefreshView.onFooterLoadFinish();
			}
		});
	}

	/**
	 * Page 1 replaces the list and later pages append to it. The adapter is refreshed and the
	 * footer load is finished whether or not parsing threw.
	 */
	protected void fillData(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			if (PAGE == 1) {
				mActionList.clear();
				mActionAdapter.notifyDataSetChanged();
			}
			// The "data" path and the "events_moments" key are handed to JsonUtils.getBeanList to
			// pull the rows out of the response.
			ArrayList<ProfessorAction> mActionListCur = JsonUtils.getBeanList(result, list, "events_moments", ProfessorAction.class);
			/* 小于分页 停止加载 */
			if (mActionListCur.size() < 10) {
				mHasMore = false;
			}
			mActionList.addAll(mActionListCur);

			// Only an empty first page shows the empty panel and image. An empty later page just
			// shows the finished toast below.
			if (PAGE == 1 && mActionList.size() == 0) {
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("发现美好，开启温馨亲子时光");
				iv_nodata.setBackgroundResource(R.drawable.nodate_new);
			} else {
				if (mActionListCur != null && mActionListCur.size() == 0) {
					Toast.makeText(this, "已经加载完毕", 1000).show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure shows the network error panel only when nothing has been loaded yet,
			// so rows from earlier pages stay visible.
			if (mActionList.size() == 0) {
				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("请检查网络连接");
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
			}
		}
		mActionAdapter.notifyDataSetChanged();
		handler.sendEmptyMessage(0);
		mPullRefreshView.onFooterLoadFinish();
	}
	
	@OnClick(R.id.mIVBack)
	public void mOnclick(View v){
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		}
	}
	
	@OnItemClick(R.id.mListViewSMS)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Each row's event field holds JSON that is parsed again to read event_id. If that
			// parse or the index lookup throws, the exception is printed and no screen opens.
			FocusAction mPost = JsonUtils.getBean(mActionList.get(position).event, null, null, FocusAction.class);
			Intent intent = new Intent();
			intent.putExtra("event_id", mPost.event_id);
			intent.putExtra("postion", position);
			intent.putExtra("comeType", 168);
			intent.setClass(this, ActionDetailActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			
			default:
				break;
			}
			
			return false;
		}
	});
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// mHasMore stays true until fillData sees a short page, so until then each pull advances
		// PAGE before the request.
		if (mHasMore) {
			PAGE++;
			getFocusActionList();
		} else {
			Toast.makeText(this, "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}
	
	private boolean mHasMore = true;

	@Override
	public void add(SmsDetailEntity sms, int mComePostion) {
		
	}

	@Override
	public void changeVoice(int mComePostion) {
		// Removes the row at mComePostion and keeps it in professorAction so that changeNomal can
		// restore it. An index outside mActionList throws.
		professorAction = mActionList.get(mComePostion);
		mActionList.remove(mComePostion);
		mActionAdapter.notifyDataSetChanged();
	}

	@Override
	public void changeNomal(int mComePostion) {
		// Puts back the row saved by the last changeVoice at index 0, not at its former index.
		// Only one removed row is remembered at a time.
		mActionList.add(0, professorAction);
		mActionAdapter.notifyDataSetChanged();
	}

	@Override
	public void clear(int mComePostion) {
		
	}
}
