/*
 * Shows one book's details and lets the user buy it through the WeChat SDK. The book arrives as a
 * serialized detail bean in the launching intent, and the saved address and user are read from
 * shared storage. fillData() writes the text, the prices and the image slider. Buying builds an
 * order request, posts it with xUtils, turns the reply into a signed PayReq and hands it to the
 * WeChat API. A "pay_success" broadcast, registered for the activity's lifetime, then closes the
 * page with a result code. Address, login and spec screens report back through onActivityResult,
 * which reloads the matching state.
 */
package com.zenratro.expert.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.BookSliderAdapter;
import com.zenratro.expert.data.AdressInfo;
import com.zenratro.expert.data.ExpertBook;
import com.zenratro.expert.data.PayInfo;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DoubleUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.FileUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.MD5Util;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.ViewPagerUtils;
import com.zenratro.expert.view.CtroSrollViewPager;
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
 * The layout is bound by the ContentView annotation, and the ViewInject fields are filled by
 * ViewUtils.inject in onCreate. Views must not be touched before that call.
 */
@ContentView(R.layout.bookdetail)
public class BookDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

	private Context mContext;
	private DsHttpUtils http;
	
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mFrameLayoutHeader)
	private FrameLayout mFrameLayoutHeader;
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.tv_desc)
	private TextView tv_desc;
	@ViewInject(R.id.tv_author)
	private TextView tv_author;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_free)
	private TextView tv_free;
	@ViewInject(R.id.ll_select)
	private LinearLayout ll_select;
	@ViewInject(R.id.tv_select)
	private TextView tv_select;
	/**
	 * Index into mmDetailBean.discount of the chosen spec. It is only meaningful while ll_select
	 * is visible, that is, while the book has at least one discount entry.
	 */
	private int position = 0;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	
	private DsShareUtils mDsShareUtils;
	private AdressInfo mAdressInfo;
	@ViewInject(R.id.mTextViewPayVoice)
	private TextView mTextViewPayVoice;
	/**
	 * The book passed in under the "DetailBean" extra. fillData() reads it without a null check,
	 * so the launching intent must carry it.
	 */
	private ExpertBook.DataBean.DetailBean mmDetailBean;
	@ViewInject(R.id.mTextViewPrice)
	private TextView mTextViewPrice;
	@ViewInject(R.id.mImageViewDown)
	private ImageView mImageViewDown;
	@ViewInject(R.id.mTextViewNum)
	private TextView mTextViewNum;
	/**
	 * Quantity to buy. It starts at 1, and the minus button never takes it below 1.
	 */
	private int mPayNum = 1;
	@ViewInject(R.id.mImageViewUp)
	private ImageView mImageViewUp;
	/**
	 * Closes this page when a "pay_success" broadcast arrives. It is registered in onCreate and
	 * unregistered in onDestroy, so the two must stay paired.
	 */
	private BroadcastReceiver mBroadcastReceiver;
	private IWXAPI mApi;
	private UserInfo mUserInfo;
	private ZenraTroApplication mApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The receiver is created before initData() and registerBoradcastReceiver(), so it exists
		// by the time it is registered. initData() itself runs fillData(), which needs the
		// injected views.
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mBroadcastReceiver = new BroadcastReceiver() {@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("pay_success")) {
					// The caller receives result code 888 before this page finishes.
					BookDetailActivity.this.setResult(888);
					finish();
				}
			}
		};
		initData();
		registerBoradcastReceiver();
		mViewPagerVideo.setOnPageChangeListener(this);
		// Makes the image header square, with both width and height set to the screen width.
		mFrameLayoutHeader.setLayoutParams(new LinearLayout.LayoutParams(DSDeviceUtil.getScreenWidth(this), DSDeviceUtil.getScreenWidth(this)));
	}
	
	//初始化相关
	private void initData() {
		mDsShareUtils = new DsShareUtils(this);
		mAdressInfo = mDsShareUtils.getEntryForShare("AdressInfo", AdressInfo.class);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		//取传递到页面的值
		Intent intent  = getIntent();
		mmDetailBean = (ExpertBook.DataBean.DetailBean) intent.getSerializableExtra("DetailBean");
		mContext = this;
		mApp = ZenraTroApplication.getInstance();
		mTVtitle.setText("商品详情");
		http = new DsHttpUtils(mContext);
		// The WeChat API object must be registered with the app id before fillData(String) sends a
		// PayReq through it.
		mApi = WXAPIFactory.createWXAPI(mContext, AppConstant.WX_APP_ID);
		mApi.registerApp(AppConstant.WX_APP_ID);
		fillData();
	}

	//根据传递的数据填充相关
	private void fillData() {
		if (!StringUtils.isNullOrEmpty(mmDetailBean.name)) {
			tv_desc.setText(mmDetailBean.name);
		}
		if (!StringUtils.isNullOrEmpty(mmDetailBean.uname)) {
			tv_author.setText(mmDetailBean.uname);
		}
		// Prices are stored in cents. For example, 1999 is shown as "¥ 19.99" after dividing by
		// 100.0 and rounding to two places. A price of 0 leaves the layout's default text.
		if (mmDetailBean.price!=0) {
			tv_price.setText("¥ "+DoubleUtils.round(mmDetailBean.price/100.0, 2));
		}
		// A postage of 0 shows the free-shipping text. Otherwise it is converted like the price,
		// so 800 becomes 8.0 before rounding.
		if (Integer.valueOf(mmDetailBean.postage)==0) {
			tv_free.setText("运费：包邮    获作者签名");
		}else{
			tv_free.setText("运费："+DoubleUtils.round(mmDetailBean.postage/100.0, 2)+"元    获作者签名");
		}
		// Without discount specs the base price is used and the spec row is hidden. Otherwise the
		// first spec is preselected. Later code uses ll_select's visibility as the flag for which
		// pricing applies.
		if (mmDetailBean.discount == null || mmDetailBean.discount.size() == 0) {
			setTypePrice1();
			ll_select.setVisibility(View.GONE);
		}else{
			ll_select.setVisibility(View.VISIBLE);
			tv_select.setText(mmDetailBean.discount.get(0).detail);
			position = 0;
			setTypePrice2();
		}
		if (mAdressInfo!=null) {
			tv_address.setText(mAdressInfo.address);
		}
		mViewPagerVideo.setOnPageChangeListener(this);
		// Copies the image URLs into the slider list before addVedioToVP() builds the pages from
		// it.
		mShuffing.addAll(mmDetailBean.image);
		addVedioToVP();
	}

	/**
	 * A single handler for the back, address, spec, quantity and pay views, chosen by view id.
	 * Every screen it starts uses request code 0, so onActivityResult tells them apart by result
	 * code only.
	 */
	@OnClick({ R.id.mIVBack,R.id.tv_address,R.id.tv_select,R.id.mImageViewDown,R.id.mImageViewUp,R.id.mTextViewPayVoice})
	private void onclick(View v){
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.tv_address:
			startActivityForResult(new Intent(this, EditAddressOrSelectActivity.class), 0);
			break;
		case R.id.tv_select:
			// Passes the book and the current spec index so the picker can return a new index
			// under "position".
			startActivityForResult(new Intent(this, EditAddressOrSelectActivity.class).putExtra("DetailBean", mmDetailBean).putExtra("position", position), 0);
			break;
		case R.id.mImageViewDown:
			// Lowers the count only from 2 upward, then reprices with whichever method matches the
			// current spec mode.
			if (mPayNum>=2) {
				mPayNum --;
				if (ll_select.getVisibility()==View.VISIBLE) {
					setTypePrice2();
				}else{
					setTypePrice1();
				}
			}
			break;
		case R.id.mImageViewUp:
			mPayNum ++;
			if (ll_select.getVisibility()==View.VISIBLE) {
				setTypePrice2();
			}else{
				setTypePrice1();
			}
			break;
		case R.id.mTextViewPayVoice:
			// Rereads the user from shared storage on each tap, so a login done elsewhere is seen.
			// With no user, the login screen opens instead of paying.
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
			if (mUserInfo==null) {
				startActivityForResult(new Intent(this, LoginActivity.class), 0);
			}else{
				topay();
			}
			break;
		default:
			break;
		}
	}
	//填充价格不需要规格
	private void setTypePrice1() {
		double bookPrice = Double.valueOf(mmDetailBean.price);
		tv_price.setText("¥ "+DoubleUtils.round(mmDetailBean.price/100.0, 2));
		// The total is built from the unit price and mPayNum by DoubleUtils, and the postage,
		// converted to yuan, is added once rather than per copy.
		double allprice = DoubleUtils.getAllPrice(Double.valueOf(mmDetailBean.price), mPayNum);
		allprice = DoubleUtils.getAdd(allprice, DoubleUtils.round(mmDetailBean.postage/100.0, 2));
		mTextViewPrice.setText("¥ "+allprice);
		mTextViewNum.setText(mPayNum + "");
	}
	
	//填充价格有规格
	private void setTypePrice2() {
		double bookPrice = Double.valueOf(mmDetailBean.price);
		// Same as setTypePrice1 but priced from the selected discount entry, so position must be a
		// valid index into discount.
		tv_price.setText("¥ "+DoubleUtils.round(mmDetailBean.discount.get(position).price/100.0, 2));
		double allprice = DoubleUtils.getAllPrice(Double.valueOf(mmDetailBean.discount.get(position).price), mPayNum);
		allprice = DoubleUtils.getAdd(allprice, DoubleUtils.round(mmDetailBean.postage/100.0, 2));
		mTextViewPrice.setText("¥ "+allprice);
		mTextViewNum.setText(mPayNum + "");
	}
	
	//支付
	private void topay() {
		// An order cannot be placed without a saved address, because getPayInfo reads its name,
		// address and phone.
		if (mAdressInfo==null) {
			Toast.makeText(mContext, "收获地址不能为空", Toast.LENGTH_SHORT).show();
		}else{
			getPayInfo();
		}
	}
	
	//获取支付信息
	private void getPayInfo() {
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		params.addBodyParameter("product_type", "book");
		if (mUserInfo!=null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("product_id", mmDetailBean.bid+"");
		params.addBodyParameter("uname", mAdressInfo.name);
		params.addBodyParameter("uaddr", mAdressInfo.address);
		params.addBodyParameter("uphone", mAdressInfo.phone);
		// With a spec, the count goes in "bnum" with the spec's pid, and "product_num" is "0".
		// Without one, the count goes in "product_num", and "bnum" and "pid" are "0".
		if (ll_select.getVisibility() ==View.VISIBLE) {
			params.addBodyParameter("product_num","0");
			params.addBodyParameter("bnum", mPayNum+"");
			params.addBodyParameter("pid", mmDetailBean.discount.get(position).pid+"");
		}else{
			params.addBodyParameter("product_num",mPayNum+"");
			params.addBodyParameter("bnum", "0");
			params.addBodyParameter("pid", "0");
		}

		final ProgressDialog progressDialog = new ProgressDialog(mContext,"跳转微信支付中...");
		progressDialog.show();
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		// The pay button is disabled while the request is in flight. Each of onCancelled,
		// onFailure and onSuccess re-enables it, which blocks duplicate orders from repeated taps.
		mTextViewPayVoice.setClickable(false);
		final  SimpleDateFormat formatter   =   new  SimpleDateFormat  ("yyyy-MM-dd-HH-mm-ss");
		String time = formatter.format(new Date());
		
		// The start time is kept so that each outcome writes the elapsed milliseconds to the
		// payment log file.
		final long startMills = System.currentTimeMillis();
		FileUtils.writeFileForWeiChatPay("\n\n图书支付 开始时间: "+time);
		http.send(HttpRequest.HttpMethod.POST,"http://api.shop.example/wxpay/order",params, new RequestCallBack<String>() {

			@Override
			public void onCancelled() {
				super.onCancelled();
				Toast.makeText(BookDetailActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				mTextViewPayVoice.setClickable(true);
				String time = formatter.format(new Date());
				FileUtils.writeFileForWeiChatPay("\n结束时间: "+time+"\n访问接口时间差: "+(System.currentTimeMillis()-startMills)+"  "+"取消");
			}

			@Override
			public void onFailure(HttpException httpException, String msg) {
				String time = formatter.format(new Date());
				FileUtils.writeFileForWeiChatPay("\n结束时间: "+time+"\n访问接口时间差: "+(System.currentTimeMillis()-startMills)+"  "+"失败:"+msg);
				progressDialog.dismiss();
				mTextViewPayVoice.setClickable(true);
				Toast.makeText(BookDetailActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String time = formatter.format(new Date());
				FileUtils.writeFileForWeiChatPay("\n结束时间: "+time+"\n访问接口时间差: "+(System.currentTimeMillis()-startMills)+"  "+"成功");
				progressDialog.dismiss();
				// Calls the String overload of fillData, which parses the pay reply. It is
				// different from the no-argument fillData that fills the page.
				fillData(responseInfo.result);
				mTextViewPayVoice.setClickable(true);
			}
		});
	}
	private PayInfo mPayInfo;
	//支付信息填充
	private void fillData(String result) {
		List<String> listso = new ArrayList<String>();
		listso.add("data");
		LogUtils.e("payinfo==========="+result);
		try {
			// Reads the PayInfo bean from the reply's "data" key. Any parse or field error is
			// caught below and shown as a toast, and no request is sent.
			mPayInfo = JsonUtils.getBean(result, listso, "", PayInfo.class);
			PayReq req = new PayReq();  
			req.appId			= AppConstant.WX_APP_ID;
			req.partnerId		= mPayInfo.mch_id;// 商户号
			req.prepayId		= mPayInfo.prepay_id;//prepay_id
			req.nonceStr		= mPayInfo.nonce_str;//nonce_str
			req.timeStamp		= mPayInfo.timestamp;
			// The package value and the signature must use the same fields and values, because
			// getMd5 signs exactly these entries.
			req.packageValue	= "Sign=WXPay";
			req.sign			= getMd5();
			// total_fee is in cents. For example, "1999" is stored on the application as 19.99,
			// together with pay type 4, before the request goes to WeChat.
			float mAllprice=Float.parseFloat(mPayInfo.total_fee);
			mApp.setmPayPrice(mAllprice/100);
			mApp.setmPayType(4);  
			mApi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "支付信息获取失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	@SuppressLint("DefaultLocale")
	private String getMd5() {
		// The TreeMap keeps keys in ascending order: appid, noncestr, package, partnerid,
		// prepayid, timestamp. That gives the sorted order the signature string needs.
		SortedMap<Object,Object> parameters = new TreeMap<Object,Object>();
		parameters.put("appid", AppConstant.WX_APP_ID);
		parameters.put("partnerid", mPayInfo.mch_id);
		parameters.put("prepayid", mPayInfo.prepay_id);
		parameters.put("noncestr", mPayInfo.nonce_str);
		parameters.put("timestamp", mPayInfo.timestamp);
		parameters.put("package", "Sign=WXPay");
		StringBuffer sb = new StringBuffer();
		Set es = parameters.entrySet();//所有参与传参的参数按照accsii排序（升序）
		Iterator it = es.iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			String k = (String)entry.getKey();
			Object v = entry.getValue();
			// Empty or null values are skipped, as are "sign" and "key". So a missing field drops
			// out of the string instead of appearing as "k=&".
			if(null != v && !"".equals(v) 
					&& !"sign".equals(k) && !"key".equals(k)) {
				sb.append(k + "=" + v + "&");
			}
		}
		sb.append("key=YOUR_API_KEY");
		// The joined string, for example "appid=...&noncestr=...&...&key=...", is hashed as UTF-8
		// MD5 and upper-cased.
		String sign = MD5Util.MD5Encode(sb.toString(), "UTF-8").toUpperCase();
		return sign;
	}
	
	//注册广播
	public void registerBoradcastReceiver() {
        //注册广播    
        IntentFilter myIntentFilter = new IntentFilter();    
        myIntentFilter.addAction("pay_success");  
        //注册广播        
        registerReceiver(mBroadcastReceiver, myIntentFilter);    
	}
	
	//注销广播
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate. Skipping it would leave the receiver registered
		// after the activity is gone.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code set by the child screen. The request code is always 0 here.
		switch (resultCode) {
		// The address screen saved a new address to shared storage, so it is reloaded and shown.
		case 998:
			mAdressInfo = mDsShareUtils.getEntryForShare("AdressInfo", AdressInfo.class);
			tv_address.setText(mAdressInfo.address);
			break;
		case 50005:
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
			break;
		// The spec picker returned an index. The label and totals are refreshed for it, with 0 as
		// the fallback when the extra is absent.
		case 999:
			position = data.getIntExtra("position",0);
			tv_select.setText(mmDetailBean.discount.get(position).detail);
			setTypePrice2();
			break;
		default:
			break;
		}
	}
	
	//滚动效果实现
	private BookSliderAdapter mBookSliderAdapter;
	@ViewInject(R.id.mViewGroup)
	private LinearLayout mViewGroup;
	@ViewInject(R.id.mViewPagerVideo)
	private CtroSrollViewPager mViewPagerVideo;
	/**
	 * Image URLs for the slider. The pager holds two extra wrap pages around them, so page i, from
	 * 1 to size, shows image i-1.
	 */
	private List<String> mShuffing = new ArrayList<String>();
	private int mSelectPosition = 0;
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	}
	@Override
	public void onPageSelected(int position) {
		// Wrap pages are jumped over without animation. With 3 images, pages run 0 to 4: page 0
		// maps to 3 (the last image) and page 4 maps to 1 (the first). mSelectPosition also
		// indexes tips, whose entries line up with the pages.
		int pageIndex = position;
		if (position == 0) {
			pageIndex = mShuffing.size();
		} else if (position == mShuffing.size() + 1) {
			pageIndex = 1;
		}
		if (position != pageIndex) {
			mSelectPosition = pageIndex;
		} else {
			mSelectPosition = position;
		}
		mViewPagerVideo.setCurrentItem(mSelectPosition, false);
		ViewPagerUtils.setImageBackground(tips, mSelectPosition);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {	}
	private List<View> views = new ArrayList<View>();
	private List<ImageView> tips = new ArrayList<ImageView>();
	private void addVedioToVP() {
		if (mShuffing != null && mShuffing.size() != 0) {	
			// Inflates size+2 pages so the pager can wrap both ways. With no images, no pages or
			// dots are created.
			for (int i = 0; i < mShuffing.size() + 2; i++) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.actiondetail_header,
						null);
				views.add(view);
			}
		}
		for (int j = 0; j < views.size(); j++) {	
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(32, 32);
				ip.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				ip.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				tips.add(imageView);
				// Builds one indicator per page. The dots for the two wrap pages, the first and
				// the last, are hidden, page 1 starts with the selected drawable, and the rest use
				// the normal one.
				if (j == 0) {
					imageView.setVisibility(View.GONE);
				} else if (j == 1) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setBackgroundResource(R.drawable.lunbo_p);
				} else if (j > 1 && j < views.size() - 1) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setBackgroundResource(R.drawable.lunbo);
				} else {
					imageView.setVisibility(View.GONE);
				}
				mViewGroup.addView(imageView);
				ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(imageView.getLayoutParams());
				margins.setMargins((int) getResources().getDimension(R.dimen.dd_dimen_8px), 0, 0,0); // 设置间距
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margins);
				imageView.setLayoutParams(ip);
				imageView.setLayoutParams(layoutParams);
		}
		mBookSliderAdapter = new BookSliderAdapter(this, mShuffing, views,1);
		mViewPagerVideo.setAdapter(mBookSliderAdapter);
		// Starts on page 1, the first real image, not on the leading wrap page.
		mViewPagerVideo.setCurrentItem(1);
		// With one image there is nothing to cycle, so the dots are hidden and swiping is turned
		// off.
		if (mShuffing.size() == 1) {
			mViewGroup.setVisibility(View.GONE);
			mViewPagerVideo.setScrollable(false);
		}
	}
}
