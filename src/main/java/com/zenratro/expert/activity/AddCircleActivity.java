/*
 * Lists every circle fetched from the server and lets the user follow or unfollow each one.
 * onCreate binds the views first. initData then builds the adapter over the shared mCircles list
 * and starts getCicleAll, and only after that does registerListener wire the adapter callbacks.
 * The load response goes through parseCicle into a FristCircle, whose circles are appended to
 * mCircles. The adapter callbacks addCircle and deleteCircle store the tapped Circle in mCircle
 * and call circleFocusOrNot, whose response flips that circle's is_focused flag. One isRunning
 * flag, shared by both kinds of request, gates the retry tap and the follow taps.
 */
package com.zenratro.expert.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.CircleAdapter;
import com.zenratro.expert.data.Circle;
import com.zenratro.expert.data.FristCircle;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.Utils;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 添加圈子
 */
public class AddCircleActivity extends BaseActivity implements CircleAdapter.AddOrDelete {
	private Context mContext;
	private LayoutInflater inflater;

	private CircleAdapter mCircleAdapter;
	/**
	 * Backing list shared with mCircleAdapter; it is only ever appended to, and the adapter is
	 * notified after each append.
	 */
	private List<Circle> mCircles;
	private List<Circle> mSelectCircles;
	private BitmapUtils mBitmapUtils;
	/** UI */
	private ListView mListViewSns;
	private View notData;
	private UserInfo mUserInfo;
	private Dialog mProcessDialog;
	private DsShareUtils mDsShareUtils;
	private DsHttpUtils http;
	/**
	 * Circle whose follow state is being changed; set by addCircle, deleteCircle or toLogin and
	 * read by the follow request's success callback.
	 */
	private Circle mCircle;
	private FristCircle mFristCircle;
	private List<ImageView> tips;
	private int currentItem = 0;
	private View view;
	private TextView mTextViewWord;
	private ImageView mIVBack;
	private String is_recommented;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.add_circle);
		inflater = LayoutInflater.from(mContext);
		initViews();// UI(里面找到所有控件)
		initData();// 逻辑代码(里面是去接口获取数据)
		// Must run after initData, because it calls setAddOrDelete on the adapter that initData
		// creates; reversing the order would hit a null adapter.
		registerListener();// 点击事件方法（）
	}

	/**
	 * UI
	 */
	private void initViews() {
		mListViewSns = (ListView) findViewById(R.id.mListViewSns);
		notData = (RelativeLayout) findViewById(R.id.include_nodate);
		mTextViewWord = (TextView) findViewById(R.id.mTextViewWord);
		mTextViewWord.setText("请检查网络连接");
		mIVBack = (ImageView) findViewById(R.id.mIVBack);
	}

	private void registerListener() {
		mIVBack.setOnClickListener(mOnClickListener);
		notData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the no-data panel retries the full load, but only when a network is
				// available and no request is already running.
				if (DSDeviceUtil.isNetworkAvailable(mContext)) {
					if (!isRunning) {
						getCicleAll();
					}
				} else {
					Toast.makeText(mContext, "请检查网络设置", 3000).show();
				}

			}
		});
		// The adapter's follow, unfollow and login callbacks land on this activity.
		mCircleAdapter.setAddOrDelete(this);
		mListViewSns.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the tapped circle's card list, passing only its id and name inside a
				// VoiceIndex under the "circle" extra.
				VoiceIndex mVoiceIndex = new VoiceIndex();
				mVoiceIndex.circle_id = mCircles.get(position).circle_id;
				mVoiceIndex.name = mCircles.get(position).name;
				startActivity(new Intent(mContext, CardListActivity.class).putExtra("circle", mVoiceIndex));
			}
		});
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mIVBack:

				mBack();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 按钮监听触发
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key and the back icon both end in mBack; the key event is still handed to
			// the superclass afterwards.
			mBack();
			break;
		default:
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 逻辑
	 */
	private void initData() {
		is_recommented = getIntent().getStringExtra("is_recommented");
		// The progress dialog shown here is dismissed by either outcome of getCicleAll.
		mProcessDialog = Utils.showProcessDialog(mContext);
		mDsShareUtils = new DsShareUtils(mContext);
		http = new DsHttpUtils(this);
		tips = new ArrayList<ImageView>();
		mCircles = new ArrayList<Circle>();
		// Adapter and activity share the same mCircles list, so later appends appear once
		// notifyDataSetChanged is called.
		mCircleAdapter = new CircleAdapter(mContext, mCircles, true);
		mBitmapUtils = new BitmapUtils(mContext);

		mListViewSns.setAdapter(mCircleAdapter);

		getCicleAll();
	}

	/**
	 * 解析标签数据
	 * 
	 * @param result 接口返回的json
	 * @param isbool 是否同时解析slides
	 * @return 解析结果
	 */
	private FristCircle parseCicle(String result, boolean isbool) {
		// The key path ["data"] is passed to JsonUtils.getBeanList together with the array names
		// "circles" and "slides"; the local mCircles shadows the field.
		List<String> mList = new ArrayList<String>();
		List<Circle> mCircles = new ArrayList<Circle>();
		ArrayList<Slide> mSlides = new ArrayList<Slide>();
		FristCircle mFristCircle = new FristCircle();
		mList.add("data");
		// If parsing throws, the exception is printed and the FristCircle is still returned
		// holding whatever was set before the failure, so the result is never null; a list that
		// was never assigned stays empty and its log loop runs zero times.
		try {
			mCircles = (ArrayList<Circle>) JsonUtils.getBeanList(result, mList, "circles", Circle.class);
			mFristCircle.setmCricles(mCircles);
			if (isbool) {

				mSlides = (ArrayList<Slide>) JsonUtils.getBeanList(result, mList, "slides", Slide.class);
				mFristCircle.setmSlides(mSlides);

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < mCircles.size(); i++) {
			DsLogUtil.e("Circle", mCircles.get(i).toString());
		}
		for (int i = 0; i < mSlides.size(); i++) {
			DsLogUtil.e("Slide", mSlides.get(i).toString());
		}
		return mFristCircle;
	}

	/**
	 * 调取所有标签接口，获取所有圈子，不分类别
	 * 更改标签为true，代表解析包含标签的所有
	 */
	private void getCicleAll() {
		String URL = "http://api.sample-host.example/".trim() + "circle/all".trim();
		URL.trim();
		com.lidroid.xutils.http.RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		// The session token is sent as a header only when saved user info exists; otherwise the
		// request goes out without it.
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}

		DsLogUtil.e("url", URL);
		http.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {

			// 下载过程中的回调方法
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				DsLogUtil.e("info", "onLoading");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 成功回调方法
				isRunning = false;
				JSONException exception = new JSONException(responseInfo.result);
				LogUtils.e("onSuccess---" + responseInfo.result);
				mProcessDialog.dismiss();
				// A success switches from the no-data panel to the list even when the response
				// holds no circles.
				mListViewSns.setVisibility(View.VISIBLE);
				notData.setVisibility(View.GONE);
				// 标签解析
				mFristCircle = parseCicle(responseInfo.result, true);
				// Only a non-empty circle list is appended; an empty one leaves both the list and
				// the adapter untouched.
				if (mFristCircle != null && mFristCircle.getmCricles() != null
						&& mFristCircle.getmCricles().size() != 0) {
					mCircles.addAll(mFristCircle.getmCricles());
					mCircleAdapter.notifyDataSetChanged();

				}
			}

			@Override
			public void onStart() {
				// 开始显示
				DsLogUtil.e("info", "onStart");
				// Set here and cleared on success or failure, so the retry tap and the follow taps
				// are ignored while this load runs.
				isRunning = true;

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 失败调用
				isRunning = false;
				DsLogUtil.e("info", "onFailure");
				// A failure hides the list and shows the retry panel instead.
				mListViewSns.setVisibility(View.GONE);
				notData.setVisibility(View.VISIBLE);
				mProcessDialog.dismiss();
			}
		});

	}

	/**
	 * Holds the last follow or unfollow URL; the success callback reads it to decide which state
	 * to apply.
	 */
	private String url = null;
	/**
	 * Shared by the load request and the follow requests, so any one of them running blocks the
	 * retry tap and the follow taps.
	 */
	private boolean isRunning = false;

	/**
	 * 关注或者取消关注
	 * 
	 * @param isFocus 是否关注
	 * @param circle_id 关注圈子的id
	 */
	private void circleFocusOrNot(boolean isFocus, String circle_id) {
		// 获取一个RequestParams
		com.lidroid.xutils.http.RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		// The circle id is appended as the last path segment, and the flag chooses the focus or
		// the notfocus endpoint.
		if (isFocus) {
			url = "http://api.sample-host.example/" + "circle/focus" + "/" + circle_id;
		} else {
			url = "http://api.sample-host.example/" + "circle/notfocus" + "/" + circle_id;
		}
		url.trim();
		DsLogUtil.e("info", "url---" + url);
		// 请求的网址
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the circle's state is left unchanged; only the gate is released.
				DsLogUtil.e("info", "onFailure---");
				isRunning = false;
			}

			@Override
			public void onStart() {
				// 开始显示
				super.onStart();
				isRunning = true;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				isRunning = false;
				// The focus path is tested first. A notfocus URL does not match it, because
				// "circle/" there is followed by "not", so that URL falls to the second branch and
				// sets "0".
				if (url.contains("circle/focus")) {

					// mCircle is whatever was stored when the request was sent; addCircle and
					// deleteCircle do not replace it while isRunning is true.
					mCircle.is_focused = "1";
					mCircleAdapter.notifyDataSetChanged();
					DsLogUtil.e("info", "1---" + mCircle.circle_id);

				} else if (url.contains("circle/notfocus")) {
					mCircle.is_focused = "0";
					mCircleAdapter.notifyDataSetChanged();
					DsLogUtil.e("info", "0---" + mCircle.circle_id);
				}

			}
		});
	}

	@Override
	public void addCircle(Circle mCircle) {
		// Taps made while a request is running are dropped, not queued.
		if (!isRunning) {
			this.mCircle = mCircle;
			circleFocusOrNot(true, mCircle.circle_id);
		}

	}

	@Override
	public void deleteCircle(Circle mCircle) {
		if (!isRunning) {
			this.mCircle = mCircle;
			circleFocusOrNot(false, mCircle.circle_id);
		}

	}

	@Override
	public void toLogin(Circle mCircle) {
		// Remembers the circle the user tried to follow, then opens the login screen with
		// loginType "addCircle" and request code 0.
		this.mCircle = mCircle;
		startActivityForResult(new Intent(mContext, LoginActivity.class).putExtra("loginType", "addCircle"), 0);

	}

	/**
	 * back返回
	 */
	private void mBack() {
		finish();
	}

}
