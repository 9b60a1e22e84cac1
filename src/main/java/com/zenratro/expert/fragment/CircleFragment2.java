/*
 * Loads a list of circle entries from the server into a horizontal gallery and keeps a row of dot
 * indicators in step with the selected item. Clicks on an item open a video or voice detail
 * screen. onCreateView builds the views, creates the HTTP and shared-storage helpers and the
 * gallery adapter, requests badge counts for a stored user, and wires up title-bar views owned by
 * the host activity. onResume then reloads the index every time the fragment resumes. The request
 * callbacks and onClick share the isRunning flag, so a retry tap cannot start a second index load
 * while one is still in flight. A separate path turns an order response into a signed payment
 * request.
 */
package com.zenratro.expert.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.activity.AddCircleActivity;
import com.zenratro.expert.activity.AllVoicesActivity;
import com.zenratro.expert.activity.CardListActivity;
import com.zenratro.expert.activity.SearchClassActivity;
import com.zenratro.expert.activity.VideoDetailActivity;
import com.zenratro.expert.adapter.CircleAdapter;
import com.zenratro.expert.adapter.GalleryAdapter;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.FristCircle;
import com.zenratro.expert.data.PayInfo;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.MD5Util;
import com.zenratro.expert.view.MyGallery;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handler serves the title-bar search icon, both text links and the retry panel, and
 * it chooses the action from the view id.
 */
public class CircleFragment2 extends Fragment implements OnClickListener {

	private View view;
	private DsHttpUtils http;
	private TextView tv_all_class, tv_add_circle;
	private MyGallery gallery;
	private GalleryAdapter mGalleryAdapter;
	private CircleAdapter mCircleAdapter;
	/**
	 * This is the same list instance handed to GalleryAdapter in initData. parseCicle clears and
	 * refills it in place, so the adapter always reads the current data, and gallery positions
	 * index straight into it.
	 */
	private List<VoiceIndex> mCircles;
	private ViewPager mViewPagerVideo;
	private FristCircle mFristCircle;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private int currentPage = 0;
	/**
	 * Holds one dot per circle, in the same order as mCircles, so a gallery position is also the
	 * index of its dot.
	 */
	private List<ImageView> tips;
	private ViewGroup mViewGroup;
	private BitmapUtils mBitmapUtils;
	private RelativeLayout rl_content;
	private Context mContext;
	private View rl_nodataornetwork;
	private LayoutInflater inflater;
	/**
	 * True from the index request's onStart until its success or failure callback runs. The retry
	 * click checks it.
	 */
	private boolean isRunning = false;
	private View mRootView;
	/**
	 * The value "1" selects the recommended title text; any other value selects the other title.
	 */
	private String is_recommented;

	private View mInclude;

	private ImageView mTVRight;

	private Button mPay;

	private IWXAPI mApi;

	private TextView mTextViewWord;

	/**
	 * Set by fillData and read by getMd5, so a signature can only be built after an order response
	 * has been parsed.
	 */
	private PayInfo mPayInfo;

	private View mIncludeNull;

	private View mDSloadview;

	private TextView mTitle;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false))
			return;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters here. initViews must run first because initData attaches the adapter to
		// the gallery. initData must come before registerListener and getFans because both use the
		// helpers and lists it creates.
		mContext = getActivity();
		mRootView = inflater.inflate(R.layout.fragment_circle2, null);
		this.inflater = inflater;
		initViews(mRootView);
		initData();
		registerListener();
		getFans();
		// These views belong to the host activity's layout, not to mRootView, so they are looked
		// up through getActivity.
		mTitle = (TextView) getActivity().findViewById(R.id.mTVtitle);
		mTVRight = (ImageView) getActivity().findViewById(R.id.mTVRight);
		mTVRight.setImageResource(R.drawable.action_fangdajing);
		mTVRight.setVisibility(View.VISIBLE);
		mTVRight.setOnClickListener(this);
		mInclude = getActivity().findViewById(R.id.mInclude);
		mInclude.setVisibility(View.VISIBLE);

		// A view that is still attached to another parent cannot be returned. The inflate call
		// passes a null root, so this check only matters if the same root is reused.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		// With no stored user, the title is set before any response arrives. parseCicle later
		// overwrites it from is_recommented.
		if (mUserInfo == null) {
			mTitle.setText("推荐的学堂");
		}
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume means the list is refreshed after returning from any of the
		// screens this fragment opens.
		getCircleIndex();
	}

	private void initViews(View view) {
		tv_all_class = (TextView) view.findViewById(R.id.tv_all_class);
		tv_add_circle = (TextView) view.findViewById(R.id.tv_add_circle);
		gallery = (MyGallery) view.findViewById(R.id.gallery);
		mViewGroup = (ViewGroup) view.findViewById(R.id.mViewGroup);
		rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
		rl_nodataornetwork = view.findViewById(R.id.rl_nodataornetwork);
		mPay = (Button) view.findViewById(R.id.mPay);
		mIncludeNull = view.findViewById(R.id.mIncludeNull);
		mDSloadview = view.findViewById(R.id.mDSloadview);
		mTextViewWord = (TextView) view.findViewById(R.id.mTextViewWord);
		mTextViewWord.setText("");

	}

	private void getPayInfo() {
		RequestParams params = new RequestParams();
		// The stored user is read again for each request, so a login that happens after the
		// fragment was created still sends its session token. The header is left out when there is
		// no user.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		// The product fields are sent as request headers, not as body parameters.
		params.addHeader("product_id", "222");
		params.addHeader("product_type", "leaf");
		params.addHeader("product_num", "34");
		http.send(HttpMethod.POST, "http://api.example/wxpay/order", params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
					}

					@Override
					public void onFailure(HttpException exception,
							String msg) {

					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						fillData(responseInfo.result);
					}
				});

	}

	/**
	 * Reads the "data" object into PayInfo, copies its fields into a PayReq, signs it with getMd5
	 * and shows the boolean result of sendReq in a toast. If parsing fails, the catch block only
	 * prints the trace and no request is sent.
	 */
	private void fillData(String json) {
		List<String> listso = new ArrayList<String>();
		listso.add("data");
		LogUtils.e("payinfo===========" + json);
		try {
			mPayInfo = JsonUtils.getBean(json, listso, "", PayInfo.class);
			PayReq req = new PayReq();
			req.appId = AppConstant.WX_APP_ID;
			req.partnerId = mPayInfo.mch_id;
			req.prepayId = mPayInfo.prepay_id;
			req.nonceStr = mPayInfo.nonce_str;
			req.timeStamp = mPayInfo.timestamp;
			// This value must match the "package" entry that getMd5 puts into the sorted map, so
			// that the signature covers the same fields.
			req.packageValue = "Sign=WXPay";
			req.sign = getMd5();
			Toast.makeText(mContext, "" + mApi.sendReq(req), Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("DefaultLocale")
	private String getMd5() {
		// TreeMap sorts its keys in ascending order. The signed string therefore lists appid,
		// noncestr, package, partnerid, prepayid, timestamp in that order, each written as k=v&.
		SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
		parameters.put("appid", AppConstant.WX_APP_ID);
		parameters.put("partnerid", mPayInfo.mch_id);
		parameters.put("prepayid", mPayInfo.prepay_id);
		parameters.put("noncestr", mPayInfo.nonce_str);
		parameters.put("timestamp", mPayInfo.timestamp);
		parameters.put("package", "Sign=WXPay");
		StringBuffer sb = new StringBuffer();
		Set es = parameters.entrySet();// 所有参与传参的参数按照accsii排序（升序）
		Iterator it = es.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String k = (String) entry.getKey();
			Object v = entry.getValue();
			// Null or empty values and any sign or key entries are skipped. For example, an empty
			// nonce_str drops the whole "noncestr=" pair from the string.
			if (null != v && !"".equals(v) && !"sign".equals(k)
					&& !"key".equals(k)) {
				sb.append(k + "=" + v + "&");
			}
		}
		sb.append("key=YOUR_WXPAY_API_KEY");
		// The key pair is appended after all sorted fields. The whole string is then hashed as
		// UTF-8 and the hex digest is uppercased.
		String sign = MD5Util.MD5Encode(sb.toString(), "UTF-8").toUpperCase();
		return sign;
	}

	private void registerListener() {
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Moves both the adapter's highlighted item and the dot indicator to the newly
				// selected position.
				mGalleryAdapter.setSelectItem(position);
				setImageBackground(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// Only the jumptype values "video" and "voice" lead anywhere; any other value
				// ignores the click.
				if (mCircles.get(position).jumptype.equals("video")) {
					Slide slide = new Slide();
					// The video detail screen is given a Slide that carries only jumpto, taken
					// from the clicked entry.
					slide.jumpto = mCircles.get(position).jumpto;
					startActivity(new Intent(getActivity(),
							VideoDetailActivity.class).putExtra("vedio", slide));
				} else if (mCircles.get(position).jumptype.equals("voice")) {
					startActivity(new Intent(mContext, CardListActivity.class)
							.putExtra("circle", (Serializable) mCircles
									.get(position)));
				}
			}
		});
		rl_nodataornetwork.setOnClickListener(this);
		tv_all_class.setOnClickListener(this);
		tv_add_circle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all_class:
			startActivity(new Intent(mContext, AllVoicesActivity.class));
			break;
		case R.id.tv_add_circle:
			startActivity(new Intent(mContext, AddCircleActivity.class));
			break;
		case R.id.mTVRight:
			startActivity(new Intent(getActivity(), SearchClassActivity.class));
			break;
		case R.id.rl_nodataornetwork:
			// A retry only starts when the network is available and no index load is running,
			// which prevents duplicate requests.
			if (DSDeviceUtil.isNetworkAvailable(mContext) && !isRunning) {
				getCircleIndex();
			}
			break;
		default:
			break;
		}
	}

	private void initData() {
		// The app id is registered with the payment API here, before any sendReq call in fillData.
		mApi = WXAPIFactory.createWXAPI(mContext, AppConstant.WX_APP_ID);
		mApi.registerApp(AppConstant.WX_APP_ID);
		tips = new ArrayList<ImageView>();
		http = new DsHttpUtils(mContext);
		mDsShareUtils = new DsShareUtils(mContext);
		mUserInfo = mDsShareUtils
				.getEntryForShare("Userinfo", UserInfo.class);
		mCircles = new ArrayList<VoiceIndex>();
		mBitmapUtils = new BitmapUtils(mContext);
		mGalleryAdapter = new GalleryAdapter(getActivity(), mCircles);
		gallery.setAdapter(mGalleryAdapter);
	}

	private void getCircleIndex() {
		// The session header is added only when a stored user exists.
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils
				.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		http.send(HttpMethod.POST, "http://api.example/voice/index4", params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						JSONException json = new JSONException(
								responseInfo.result);
						// Clears the flag and switches from the loader to the content area before
						// parsing. parseCicle may show the error panel again if the response
						// reports a failure.
						isRunning = false;
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.GONE);
						rl_content.setVisibility(View.VISIBLE);
						mIncludeNull.setVisibility(View.GONE);
						parseCicle(responseInfo.result);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
						// Shows the loader, hides the error panel and clears any earlier message
						// before the request goes out.
						mDSloadview.setVisibility(View.VISIBLE);
						rl_nodataornetwork.setVisibility(View.GONE);
						mTextViewWord.setText("");
						isRunning = true;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						isRunning = false;
						// Shows the empty state with a network message. Tapping rl_nodataornetwork
						// then retries through onClick.
						mIncludeNull.setVisibility(View.VISIBLE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						mDSloadview.setVisibility(View.GONE);
						mTextViewWord.setVisibility(View.VISIBLE);
						mTextViewWord.setText("请检查网络连接");

					}
				});
	}

	private void parseCicle(String json) {
		// Both lists are cleared first, so a new response replaces the old entries instead of
		// adding to them.
		mCircles.clear();
		tips.clear();
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			JSONObject js = new JSONObject(json);
			String msg = js.optString("msg");
			// The response must report res "success"; otherwise its msg text is shown in the error
			// panel.
			if (js.optString("res").equals("success")) {
				// The "data" string is parsed again to read is_recommented. If data is missing,
				// optString returns "" and new JSONObject("") throws, which lands in the catch
				// block.
				String data = new JSONObject(json).optString("data");
				is_recommented = new JSONObject(data)
						.optString("is_recommented");
				List<VoiceIndex> list1 = JsonUtils.getBeanList(json, list,
						"slides", VoiceIndex.class);
				// A data object without is_recommented gives "" from optString, which is not "1",
				// so the second title is used.
				if (is_recommented.equals("1")) {
					mTitle.setText("推荐的学堂");
				} else {
					mTitle.setText("我的学堂");
				}
				mCircles.addAll(list1);
				// The dots are rebuilt before the adapter is notified, so they already exist when
				// the gallery reports a selection.
				initTAips();
				mGalleryAdapter.notifyDataSetChanged();
			} else {
				isRunning = false;
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mDSloadview.setVisibility(View.GONE);
				mTextViewWord.setText(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mIncludeNull.setVisibility(View.VISIBLE);
			rl_nodataornetwork.setVisibility(View.VISIBLE);
			mTextViewWord.setVisibility(View.VISIBLE);
			mTextViewWord.setText("数据加载失败，请点击重试");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies five badge counts from data.badges into the stored "download" entry, saves it and
	 * broadcasts "login_success". If there is no stored entry, the resulting exception is caught
	 * and nothing is saved or broadcast.
	 */
	private void setNewSms(String json) {
		VersionDownLoad mVersion = mDsShareUtils.getEntryForShare("download",
				VersionDownLoad.class);
		try {
			List<String> listso1 = new ArrayList<String>();
			listso1.add("data");
			listso1.add("badges");
			Badges mBadges = JsonUtils.getBean(json, listso1, "", Badges.class);
			mVersion.dialog_badge = mBadges.dialog_badge;
			mVersion.sns_badge = mBadges.sns_badge;
			mVersion.consult2_badge = mBadges.consult2_badge;
			mVersion.message_badge = mBadges.message_badge;
			mVersion.consult_badge = mBadges.consult_badge;
			mDsShareUtils.setShareForEntry("download", mVersion);
			Intent mIntent = new Intent("login_success");
			getActivity().sendBroadcast(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only for a stored user, whose user_id goes into the request path. The response is
	 * passed to setNewSms.
	 */
	private void getFans() {
		mUserInfo = mDsShareUtils
				.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			http.send(HttpMethod.POST, "http://api.example/user/"
					+ mUserInfo.user_id + "/fansnum",
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							LogUtils.e("onLoading---");
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							LogUtils.e("onSuccess---fans" + responseInfo.result);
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

	private void initTAips() {
		mViewGroup.removeAllViews();
		// Exactly one circle produces no dots. Zero circles also produce none, because the loop
		// body never runs. In both cases setImageBackground has nothing to change.
		if (mCircles.size() != 1) {
			for (int j = 0; j < mCircles.size(); j++) {
				ImageView imageView = new ImageView(ZenraTroApplication
						.getInstance());
				LayoutParams layoutParams = new LayoutParams(32, 32);
				layoutParams.height = LayoutParams.WRAP_CONTENT;
				layoutParams.width = LayoutParams.WRAP_CONTENT;
				tips.add(imageView);
				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.lunbo);
				mViewGroup.addView(imageView);
				ViewGroup.MarginLayoutParams m = new ViewGroup.MarginLayoutParams(
						imageView.getLayoutParams());
				// The left margin from the dimension resource spaces the dots apart. The
				// LinearLayout params built from these margins are applied last, so they are the
				// ones the dot keeps.
				m.setMargins((int) mContext.getResources().getDimension(R.dimen.dd_dimen_10px), 0, 0, 0);
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(m);
				imageView.setLayoutParams(layoutParams);
				imageView.setLayoutParams(layoutParams2);
			}
			// Marks the first dot as selected after the row is rebuilt.
			setImageBackground(0);
		}
	}

	/**
	 * 设置选中的tip的背景
	 *
	 * @param position
	 */
	private void setImageBackground(int position) {
		// A position outside the tips range leaves every dot in its unselected state.
		for (int i = 0; i < tips.size(); i++) {
			if (i == position) {
				tips.get(i).setBackgroundResource(R.drawable.dot_p);
			} else {
				tips.get(i).setBackgroundResource(R.drawable.dot);
			}
		}
	}

}
