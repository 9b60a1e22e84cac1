/*
 * Lets the user pick a leaf item from a grid and a quantity, shows the total, then asks the server
 * for a WeChat Pay order and hands a signed payment request to the WeChat SDK. The leaf list is
 * parsed from JSON kept in shared storage. A grid click sets mSelect, and the quantity box watcher
 * and the plus and minus buttons keep mPayNum; setAllPrice shows the total. The pay button posts
 * the order, and fillData stores the reply, signs it with getMd5 and sends it. The result comes
 * back as a "pay_success" or "pay_error" broadcast, which the receiver turns into a "payback_"
 * broadcast before finishing.
 */
package com.zenratro.expert.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.LeafsAdapter;
import com.zenratro.expert.data.LeafsInfo;
import com.zenratro.expert.data.PayInfo;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.FileUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.MD5Util;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.MyGridView;
import com.zenratro.killer.whale.R;
import com.gc.materialdesign.widgets.ProgressDialog;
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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * ContentView supplies the layout, and ViewUtils.inject in onCreate binds the ViewInject fields
 * and the OnClick handler.
 */
@ContentView(R.layout.paymore)
public class PayMoreActivity extends BaseActivity
{

	private DsHttpUtils http;
	private Context mContext;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;

	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	@ViewInject(R.id.mGridViewYezi)
	private MyGridView mGridViewYezi;
	private LeafsAdapter mAdapter;

	@ViewInject(R.id.mTextViewNum)
	private EditText mTextViewNum;
	@ViewInject(R.id.mImageViewDown)
	private TextView mImageViewDown;
	@ViewInject(R.id.mImageViewUp)
	private TextView mImageViewUp;

	@ViewInject(R.id.mTextViewYezi)
	private TextView mTextViewYezi;

	@ViewInject(R.id.mTextViewPrice)
	private TextView mTextViewPrice;

	@ViewInject(R.id.mTextViewPay)
	private TextView mTextViewPay;

	private VideoClassRoom mDetail;

	private ArrayList<LeafsInfo> mLeafsInfo;

	private UserInfo mUserInfo;

	private DsShareUtils mDsShareUtils;

	private PayInfo mPayInfo;

	private IWXAPI mApi;

	private long mChange = 0;
	/**
	 * Chosen quantity, kept between 0 and 99999 by the text watcher and the plus and minus
	 * buttons.
	 */
	private int mPayNum = 0;

	private ZenraTroApplication mApp;

	/**
	 * -1 means nothing is picked; callers check it before setAllPrice or getPayInfo index
	 * mLeafsInfo with it.
	 */
	private int mSelect = -1;//选择的树叶

	private long mPayTime;

	/**
	 * Throttles the watcher's "no leaf selected" toast to at most one per 1000 ms while the user
	 * keeps typing.
	 */
	protected long mToasTime = 0l;//防止重复弹出提示

	private int mVoiceType = 0;//1为会议，其他为语音

	/**
	 * Fallback id from the intent, used by getPayInfo when the detail's own id is null or empty.
	 */
	private String vid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before initData, which writes to the injected views.
		ViewUtils.inject(this); //注入view和事件

		initData();
		// Also registers the payment broadcast receiver that onDestroy unregisters.
		registerListener();

	}

	@Override
	protected void onDestroy()
	{

		// Pairs with the registration made in registerListener from onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	public void registerBoradcastReceiver()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("pay_success");

		myIntentFilter.addAction("pay_error");

		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * On success it reads the PayInfo that fillData saved to attach out_trade_no to the selected
	 * leaf, so mSelect must still point at a valid item.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("pay_success"))
			{
				if (mDsShareUtils == null)
				{
					mDsShareUtils = new DsShareUtils(PayMoreActivity.this);
				}
				PayInfo mmPayInfo = mDsShareUtils.getEntryForShare("PayInfo", PayInfo.class);
				LeafsInfo mSendLeaf = mLeafsInfo.get(mSelect);
				if (mmPayInfo != null)
				{
					mSendLeaf.out_trade_no = mmPayInfo.out_trade_no;
				} else
				{
					mSendLeaf.out_trade_no = "";
				}
				// Records the quantity that was paid for, taken from mPayNum at the moment the
				// broadcast arrives.
				mSendLeaf.num = mPayNum + "";
				mApp.setmSendLeaf(mSendLeaf);
				Intent mIntent = new Intent("payback_success");
				sendBroadcast(mIntent);
				mApp.setmActivtyPayTrue(true);
				// Result code 888 tells the calling screen that payment succeeded.
				PayMoreActivity.this.setResult(888);
				finish();
			} else if (action.equals("pay_error"))
			{
				Intent mIntent = new Intent("payback_error");
				sendBroadcast(mIntent);
				finish();
			}
		}
	};

	private void registerListener()
	{
		registerBoradcastReceiver();

		mTextViewNum.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String string = s.toString();
				// An empty box becomes "0"; setText runs this watcher again, and the check below
				// stops that loop because "0" equals mPayNum.
				if (StringUtils.isNullOrEmpty(string))
				{
					mPayNum = 0;
					mTextViewNum.setText("0");
					mTextViewNum.setSelection(1);
				} else
				{
					int mCurrNum = Integer.parseInt(string);
					// Text that already equals mPayNum is ignored, which ends the re-entry caused
					// by every setText here and in setAllPrice.
					if (!((mPayNum) + "").equals(string))
					{
						mPayNum = mCurrNum;
						if (mSelect < 0)
						{
							long curtime = System.currentTimeMillis();
							if (curtime - mToasTime > 1000)
							{
								Toast.makeText(mContext, "树叶未选择,请选择", Toast.LENGTH_SHORT).show();
								mToasTime = System.currentTimeMillis();
							}
							mPayNum = 0;
							mTextViewNum.setText("0");
							mTextViewNum.setSelection(1);
						} else
						{
							// More than five digits is capped, e.g. "123456" becomes 99999.
							if (string.length() > 5)
							{
								mPayNum = 99999;
								mTextViewNum.setText("99999");
								mTextViewNum.setSelection(5);
							} else
							{
								String temp;
								int selectionStart;
								boolean mIsEnd = false;
								// A leading zero is dropped by the parse, e.g. "012" gives mPayNum
								// 12, and the cursor is placed at the end of "12", position 2.
								if (string.startsWith("0"))
								{
									mIsEnd = true;
								}
								if (mIsEnd)
								{
									temp = mPayNum + "";
									selectionStart = temp.length();
								} else
								{
									selectionStart = mTextViewNum.getSelectionStart();
								}
								// setText runs this watcher again, but the re-entry ends at the
								// equality check; setAllPrice then moves the cursor to the end.
								mTextViewNum.setText(mPayNum + "");
								mTextViewNum.setSelection(selectionStart);
								setAllPrice();
							}
						}
					}
				}
			}
		});

		mGridViewYezi.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Picking a leaf resets the quantity to 1 before the total is recomputed.
				mPayNum = 1;
				mSelect = position;
				mAdapter.setmSelect(mSelect);
				mAdapter.notifyDataSetChanged();
				LeafsInfo leafsInfo = mLeafsInfo.get(mSelect);
				String price = leafsInfo.price;
				float mPrice = Float.parseFloat(price);
				// Price is stored in hundredths, e.g. "600" shows as 6.0. The span renders the
				// price part after the name smaller and grey.
				String mshowStr = leafsInfo.name + "  ¥ " + (float) (mPrice / 100);
				SpannableString span = StringUtils.getMoreStyle(null, mshowStr, 0.75, leafsInfo.name.length(), mshowStr.length(), getResources().getColor(R.color.dsa4a4a4), 0);
				mTextViewYezi.setText(span);
				setAllPrice();
			}
		});
	}

	private void initData()
	{
		mVoiceType = getIntent().getIntExtra("mVoiceType", 0);
		mApp = ZenraTroApplication.getInstance();
		mLeafsInfo = new ArrayList<LeafsInfo>();
		mContext = this;
		mTVtitle.setText("打赏");
		mDetail = (VideoClassRoom) getIntent().getSerializableExtra("mDetail");
		http = new DsHttpUtils(mContext);
		// Keeps the keyboard hidden on entry and lets the layout resize when it opens.
		comekeyboard();
		// The app must be registered with this id before fillData calls sendReq.
		mApi = WXAPIFactory.createWXAPI(mContext, AppConstant.WX_APP_ID);
		mApi.registerApp(AppConstant.WX_APP_ID);
		mDsShareUtils = new DsShareUtils(mContext);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mLeafsInfo = new ArrayList<LeafsInfo>();
		// Places the cursor after the first character of the box's initial text.
		mTextViewNum.setSelection(1);
		vid = getIntent().getStringExtra("vid");
		// Leaf definitions come from storage, not from a request; fillDataLeafs reads them from
		// data.detail.
		String mLeafs = mDsShareUtils.getStringForShare("leafs", "leafs");
		fillDataLeafs(mLeafs);
	}

	private void comekeyboard()
	{
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	@OnClick(
			{ R.id.mIVBack, R.id.mImageViewDown, R.id.mImageViewUp, R.id.mTextViewPay })
	private void onclick(View v)
	{
		switch (v.getId())
		{
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mImageViewDown:
			// Minus does nothing at 0 or without a leaf, so the quantity never goes negative.
			if (mPayNum < 1)
			{
				return;
			}
			if (mSelect < 0)
			{

				return;
			}
			mPayNum -= 1;
			mTextViewNum.setText("" + mPayNum);
			mTextViewNum.setSelection(("" + mPayNum).length());
			setAllPrice();
			break;
		case R.id.mImageViewUp:
			// Plus stops at 99999, the same cap the watcher applies to typed input.
			if (mPayNum > 99998)
			{
				return;
			}
			if (mSelect < 0)
			{
				Toast.makeText(mContext, "树叶未选择,请选择", Toast.LENGTH_SHORT).show();
				return;
			}
			mPayNum += 1;
			// setAllPrice writes the new number into the box; the watcher then sees equal text and
			// returns.
			setAllPrice();

			break;
		case R.id.mTextViewPay:
			if (mSelect < 0)
			{
				Toast.makeText(mContext, "树叶未选择,请选择", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mPayNum == 0)
			{
				Toast.makeText(mContext, "数量为0,请选择", Toast.LENGTH_SHORT).show();
				return;
			}
			// Pay needs a selected leaf and a non-zero quantity; the order request happens in
			// getPayInfo.
			getPayInfo();

			break;

		default:
			break;
		}
	}

	private void setAllPrice()
	{
		mTextViewNum.setText("" + mPayNum);
		mTextViewNum.setSelection(("" + mPayNum).length());
		// Assumes mSelect >= 0. For example, 3 × "600" gives 1800 / 100.0, shown as "¥ 18.0".
		LeafsInfo leafsInfo = mLeafsInfo.get(mSelect);
		String price = leafsInfo.price;
		float mPrice = Float.parseFloat(price);
		mTextViewPrice.setText("¥ " + (mPayNum * mPrice) / 100.0);
	}

	private void getPayInfo()
	{
		RequestParams params = new RequestParams();
		// Reloaded on every call so the latest session token is sent; the header is left out when
		// no user is stored.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null)
		{
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		// Meeting payments use mDetail.mid and other types use mDetail.vid, each falling back to
		// the intent's vid; mDetail must be non-null here.
		if (mVoiceType == 1)
		{
			params.addBodyParameter("vtp", "meeting");
			if (null != mDetail.mid && !"".equals(mDetail.mid))
			{
				params.addBodyParameter("vid", mDetail.mid);
			} else
			{
				params.addBodyParameter("vid", vid);
			}
		} else
		{
			params.addBodyParameter("vtp", "voice");
			if (null != mDetail.vid && !"".equals(mDetail.vid))
			{
				params.addBodyParameter("vid", mDetail.vid);
			} else
			{
				params.addBodyParameter("vid", vid);
			}
		}
		params.addBodyParameter("product_id", mLeafsInfo.get(mSelect).leaf_id);
		params.addBodyParameter("product_type", "leaf");
		params.addBodyParameter("product_num", mPayNum + "");
		DsLogUtil.log("getPayInfo getPayInfo params = " + params.getEntity().toString());
		final ProgressDialog progressDialog = new ProgressDialog(mContext, "跳转微信支付中...");
		progressDialog.show();
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		// Blocks repeat orders; the failure, success and cancel callbacks each make the button
		// clickable again.
		mTextViewPay.setClickable(false);
		// The start time and elapsed milliseconds are appended to a payment log file for each
		// outcome.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date curDate = new Date();
		final String time = formatter.format(curDate);
		final long startMills = System.currentTimeMillis();
		FileUtils.writeFileForWeiChatPay("\n\n树叶支付 开始时间: " + time);
		http.send(HttpRequest.HttpMethod.POST, "http://apidev.shop.example/wxpay/order", params, new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException error, String msg)
			{
				progressDialog.dismiss();
				mTextViewPay.setClickable(true);
				FileUtils.writeFileForWeiChatPay("\n结束时间: " + time + "\n访问接口时间差: " + (System.currentTimeMillis() - startMills) + "  失败:" + msg);
				Toast.makeText(PayMoreActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				// Parses the order and launches WeChat before the dialog is dismissed.
				fillData(responseInfo.result);
				progressDialog.dismiss();
				mTextViewPay.setClickable(true);
				FileUtils.writeFileForWeiChatPay("\n结束时间: " + time + "\n访问接口时间差: " + (System.currentTimeMillis() - startMills) + "  成功");
			}

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onCancelled()
			{
				super.onCancelled();
				progressDialog.dismiss();
				mTextViewPay.setClickable(true);
				FileUtils.writeFileForWeiChatPay("\n结束时间: " + time + "\n访问接口时间差: " + (System.currentTimeMillis() - startMills) + "  取消");
				Toast.makeText(PayMoreActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
				super.onLoading(total, current, isUploading);
			}
		});
	}

	protected void fillDataLeafs(String result)
	{
		List<String> listso = new ArrayList<String>();
		listso.add("data");
		LogUtils.e("Leafs===========" + result);
		try
		{
			// Each parsed leaf's image is downloaded under its leaf_id. If anything here throws,
			// the stack trace is printed and the grid may be left without an adapter.
			mLeafsInfo = JsonUtils.getBeanList(result, listso, "detail", LeafsInfo.class);
			for (int i = 0; i < mLeafsInfo.size(); i++)
			{
				http.downloadShuye(mLeafsInfo.get(i).image, mLeafsInfo.get(i).leaf_id);
			}
			mAdapter = new LeafsAdapter(mLeafsInfo, mContext);
			mGridViewYezi.setAdapter(mAdapter);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void fillData(String json)
	{
		List<String> listso = new ArrayList<String>();
		listso.add("data");
		LogUtils.e("payinfo===========" + json);
		try
		{
			// The reply is saved so the success broadcast handler can later read out_trade_no from
			// storage.
			mPayInfo = JsonUtils.getBean(json, listso, "", PayInfo.class);
			mDsShareUtils.setShareForEntry("PayInfo", mPayInfo);
			PayReq req = new PayReq();
			req.appId = AppConstant.WX_APP_ID;
			req.partnerId = mPayInfo.mch_id;
			req.prepayId = mPayInfo.prepay_id;
			req.nonceStr = mPayInfo.nonce_str;
			req.timeStamp = mPayInfo.timestamp;
			// Must match the "package" value that getMd5 signs, or the signature will not match.
			req.packageValue = "Sign=WXPay";
			req.sign = getMd5();
			// total_fee is in hundredths, e.g. "1800" is stored as 18.0, together with pay type 2,
			// for use after the payment returns.
			float mAllprice = Float.parseFloat(mPayInfo.total_fee);
			mApp.setmPayPrice((float) (mAllprice / 100));
			mApp.setmPayType(2);
			mApi.sendReq(req);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@SuppressLint("DefaultLocale")
	private String getMd5()
	{
		// The TreeMap sorts the keys ascending, giving appid, noncestr, package, partnerid,
		// prepayid, timestamp. Each non-empty pair is joined as k=v&, the key is appended, and the
		// string is MD5-hashed to uppercase hex.
		SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
		parameters.put("appid", AppConstant.WX_APP_ID);
		parameters.put("partnerid", mPayInfo.mch_id);
		parameters.put("prepayid", mPayInfo.prepay_id);
		parameters.put("noncestr", mPayInfo.nonce_str);
		parameters.put("timestamp", mPayInfo.timestamp);
		parameters.put("package", "Sign=WXPay");
		// 签名
		// 除sign、key和空值以外的所有参数进行MD5加密操作
		StringBuffer sb = new StringBuffer();
		Set<?> es = parameters.entrySet();// 所有参与传参的参数按照ascii排序（升序）

		Iterator<?> it = es.iterator();
		while (it.hasNext())
		{
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) it.next();
			String k = (String) entry.getKey();
			Object v = entry.getValue();
			// Null or empty values are left out of the signed string, as are any "sign" or "key"
			// entries.
			if (null != v && !"".equals(v) && !"sign".equals(k) && !"key".equals(k))
			{
				sb.append(k + "=" + v + "&");
			}
		}

		// The key is appended last, outside the sorted order, as the signature requires.
		sb.append("key=" + "YOUR_WXPAY_API_KEY");
		String sign = MD5Util.MD5Encode(sb.toString(), "UTF-8").toUpperCase();
		return sign;

	}
}
