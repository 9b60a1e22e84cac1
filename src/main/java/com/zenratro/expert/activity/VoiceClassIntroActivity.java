/*
 * Shows the detail page for a voice class or, when the launching intent's "mVoiceType" is not 0, a
 * meeting, identified by the "voice" extra. It posts for the detail JSON and parses it into share
 * data, the room, discount products and a timeline. fillData then sets the author, price and
 * main-button state from the room's vtp, state, purchase flags and whether the logged-in user owns
 * it. A single onClick serves both the page and the share dialog. Clicks then lead to the course
 * directory, host or listener screens, payment, login or sharing. onActivityResult reloads, closes
 * or patches the intro depending on the child's result code.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.AllProAdapter_bak;
import com.zenratro.expert.data.Product;
import com.zenratro.expert.data.ShareData;
import com.zenratro.expert.data.TimeLine;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSBitmaputils;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.ShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.LVForSV;
import com.zenratro.expert.view.ShreDialog;
import com.zenratro.killer.whale.R;
import com.alvatra.open.activity.VoiceMeetingSWNewActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener so the share dialog, built with this activity as its listener, sends
 * its row clicks to the same onClick as the page's own views.
 */
public class VoiceClassIntroActivity extends BaseActivity
implements View.OnClickListener{

	private View include_nodate;
	private ImageView iv_back,iv_share,iv_expert,iv_nodata,iv_yun_class;
	private TextView tvClassIntro,tv_intro_edit,tv_go_class,tv_class_introduction,tv_class_dir,
	tv_class_stime,tv_class_title,tv_class_author,tv_price,tv_buy_class;
	private DsHttpUtils mDsHttpUtils;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private ShareData mShareData;
	/**
	 * Guards getVoiceDetail against overlapping requests. It is set true in onStart and false on
	 * success or failure, so repeated taps on the retry overlay while a request runs are ignored.
	 */
	private boolean isRunning = false;
	private Context mContext;
	private String vid,owner;
	private VideoClassRoom mVideoClassRoom;
	private ShreDialog mShreDialog;
	private LinearLayout ll_client,ll_buy;
	private RelativeLayout rl_nodataornetwork;
	private ZenratroImageView mDSloadview;
	private TextView mTextViewWord;
	private LVForSV mLVPrice;
	private AllProAdapter_bak mAllProAdapter;
	/**
	 * 0 selects the class endpoint, banner and labels; any other value takes the meeting path. It
	 * defaults to 0 when the extra is missing.
	 */
	private int mVoiceType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_intro_classroom);
		// initViews must run before initData, which sets the image on iv_yun_class. Both must run
		// before the request, because initData supplies vid, mVoiceType and mDsHttpUtils.
		initViews();
		initData();
		registerListener();
		if(DSDeviceUtil.isNetworkAvailable(mContext)){
			getVoiceDetail(vid);	
		}else{
			Toast.makeText(mContext, "请检查网络连接！", Toast.LENGTH_LONG).show();
		}
		
		// When the activity is recreated from saved state, the launching intent is handed to the
		// Weibo share API so a pending share result reaches the dialog's callback.
		if(savedInstanceState != null)
		{
			ZenraTroApplication.getInstance().mWeiboShareAPI
			.handleWeiboResponse(getIntent(), ShareUtils.getResponse(this,mShreDialog));
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A Weibo share result can also arrive as a new intent; mShreDialog is the dialog last
		// created by share(), if any.
		ZenraTroApplication.getInstance().mWeiboShareAPI
		.handleWeiboResponse(intent, ShareUtils.getResponse(this,mShreDialog));
	}

	private void initViews(){
		mLVPrice = (LVForSV) findViewById(R.id.mLVPrice);
		ll_buy = (LinearLayout) findViewById(R.id.ll_buy);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_expert = (ImageView) findViewById(R.id.iv_expert);
		tv_buy_class = (TextView) findViewById(R.id.tv_buy_class);
		tv_class_dir = (TextView) findViewById(R.id.tv_class_dir);
		tv_class_author = (TextView) findViewById(R.id.tv_class_author);
		tv_class_title = (TextView) findViewById(R.id.tv_class_title);
		tv_class_stime = (TextView) findViewById(R.id.tv_class_stime);
		tv_intro_edit = (TextView) findViewById(R.id.tv_intro_edit);
		tv_class_introduction = (TextView) findViewById(R.id.tv_class_introduction);
		tv_go_class = (TextView) findViewById(R.id.tv_go_class);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tvClassIntro = (TextView) findViewById(R.id.tvClassIntro);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		ll_client = (LinearLayout) findViewById(R.id.ll_client);
		include_nodate = findViewById(R.id.include_nodate);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		mTextViewWord = (TextView) findViewById(R.id.mTextViewWord);
		mDSloadview = (ZenratroImageView) findViewById(R.id.mDSloadview);
		rl_nodataornetwork = (RelativeLayout) findViewById(R.id.rl_nodataornetwork);
		
		// Underlines the price text and smooths its edges.
		tv_price.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_price.getPaint().setAntiAlias(true);
		
		iv_yun_class = (ImageView) findViewById(R.id.iv_yun_class);
	}

	private void initData() {
		mContext = this;
		mDsShareUtils =new DsShareUtils(mContext);
		mDsHttpUtils =new DsHttpUtils(mContext);
		// A null result from shared storage under "Userinfo" is treated as logged out throughout
		// this class.
		mUserInfo =  mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
		vid = getIntent().getStringExtra("voice");
		owner = getIntent().getStringExtra("owner");
		mVoiceType = getIntent().getIntExtra("mVoiceType", 0);
		
		if(mVoiceType == 0){
			iv_yun_class.setImageResource(R.drawable.yun_class);
		}else{
			iv_yun_class.setImageResource(R.drawable.yun_meeting);
		}
	}

	private void registerListener() {
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		tv_intro_edit.setOnClickListener(this);
		tv_go_class.setOnClickListener(this);
		include_nodate.setOnClickListener(this);
		tv_class_dir.setOnClickListener(this);
		tv_buy_class.setOnClickListener(this);
	}

	/*获取语音直播详情*/
	private void getVoiceDetail(String id) {
		// Re-reads the stored user on every call so a login done since the last load is reflected.
		// The sesstoken header is only added when a user exists.
		if (!isRunning) {
			RequestParams params = new RequestParams();
			mUserInfo =  mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			} 
			String url = "";
			// The class detail URL comes from AppConstant; the meeting detail URL appends the
			// URL-encoded id.
			if(mVoiceType == 0){
				url = AppConstant.getUrl(id, "/detail");
			}else{
				url = "https://api.example/meeting/detail/"+Uri.encode(id);
			}
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {				
				@Override
				public void onFailure(HttpException httpException, String msg) {
					// Shows the retry overlay with "点击重新加载" ("tap to reload"). include_nodate is
					// clickable, and onClick sends the request again.
					rl_nodataornetwork.setVisibility(View.VISIBLE);
					isRunning = false;
					include_nodate.setVisibility(View.VISIBLE);
					mTextViewWord.setText("点击重新加载");
					iv_nodata.setVisibility(View.VISIBLE);
					mDSloadview.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					isRunning = false;
					include_nodate.setVisibility(View.GONE);
					fillData(responseInfo.result);
				}

				@Override
				public void onStart() {
					super.onStart();
					// Shows the loading spinner inside include_nodate and hides the no-data panel
					// until the request ends.
					isRunning = true;
					rl_nodataornetwork.setVisibility(View.GONE);
					include_nodate.setVisibility(View.VISIBLE);
					mDSloadview.setVisibility(View.VISIBLE);
				}

				@Override
				public void onCancelled() {
					super.onCancelled();
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}
			});
		}
	}

	private void fillData(String json) {
		DsLogUtil.e("json", "json---"+json);
		// Each list is a key path handed to JsonUtils together with a final name. For example, the
		// room comes from data.detail, the products use "discount" under data.detail, and the
		// timeline uses "act" under data.detail.tl.
		List<String> listso, list, listpay; 
		listso = new ArrayList<String>();
		list = new ArrayList<String>();
		listpay = new ArrayList<String>();
		
		listpay.add("data");
		listpay.add("detail");
		
		listso.add("data");
		listso.add("detail");
		
		list.add("data");
		list.add("detail");
		list.add("tl");
		
		/*分享数据 */
		List<String> listshare = new ArrayList<String>();
		listshare.add("data");
		listshare.add("shareSign");
		
		List<Product> mProducts = null;
		// All parsing shares one try block. If a later step throws, the fields assigned before it
		// keep their new values. If the room parse itself throws, mVideoClassRoom keeps whatever
		// an earlier load left in it.
		try {
			mShareData = JsonUtils.getBean(json, listshare,"", ShareData.class);
			mVideoClassRoom = JsonUtils.getBean(json, listso,"", VideoClassRoom.class);
			mProducts = JsonUtils.getBeanList(json, listpay,"discount", Product.class);
			List<TimeLine> mTimeLines = JsonUtils.getBeanList(json, list, "act", TimeLine.class);	
			mVideoClassRoom.setmTimeLines(mTimeLines);
			
			// tl holds a JSON string; only its "cover" member is copied onto the room.
			String timelinecover = new JSONObject(mVideoClassRoom.tl).optString("cover");
			mVideoClassRoom.timelinecover = timelinecover;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no room parsed, nothing below runs and the views keep their current contents.
		if (mVideoClassRoom == null) {
			return;
		}
		DsLogUtil.e("json", "json---"+mVideoClassRoom.toString());
		// Classes show the expert only when it is non-empty. Meetings always show uname and gname
		// joined by a space.
		if(mVoiceType == 0){
			if (!StringUtils.isNullOrEmpty(mVideoClassRoom.expert)) {
				tv_class_author.setText("主讲人："+mVideoClassRoom.expert);
			}
		}else{
			tv_class_author.setText("主讲人："+mVideoClassRoom.uname+" "+mVideoClassRoom.gname);
		}
		if (!StringUtils.isNullOrEmpty(mVideoClassRoom.title)) {
			tv_class_title.setText(mVideoClassRoom.title);
		}
		if (!StringUtils.isNullOrEmpty(mVideoClassRoom.stime)) {
			tv_class_stime.setText(mVideoClassRoom.stime);
		}
		if (!StringUtils.isNullOrEmpty(mVideoClassRoom.intro)) {
			tv_class_introduction.setText(mVideoClassRoom.intro);
		}
		// vtp "1" hides the product list and buy bar and uses the single button. vtp "2" may show
		// the product list. Any other vtp leaves these views untouched.
		if(!StringUtils.isNullOrEmpty(mVideoClassRoom.vtp)) {
			if (mVideoClassRoom.vtp.equals("1")) {
				mLVPrice.setVisibility(View.GONE);		
				tv_go_class.setVisibility(View.VISIBLE);
				ll_buy.setVisibility(View.GONE);
				
				if(!StringUtils.isNullOrEmpty(mVideoClassRoom.state)) {
					// States "0" and "1" read price, while state "2" reads price2. Prices are in
					// hundredths, so "1990" becomes 1990.0 / 100 = 19.9 and shows "价格:¥19.9". An
					// empty price or "0" shows free (免费) with the enter-class label.
					if (mVideoClassRoom.state.equals("0")||mVideoClassRoom.state.equals("1")) {
						if (!StringUtils.isNullOrEmpty(mVideoClassRoom.price)) {
							if (mVideoClassRoom.price.equals("0")) {
								tv_price.setText("免费");
								tv_go_class.setText("进入课堂");
							}else{
								tv_go_class.setText("购买此课程");
								tv_price.setText("价格:¥"+Double.valueOf(mVideoClassRoom.price).doubleValue() / 100  );
							}
						}else{
							tv_go_class.setText("进入课堂");
							tv_price.setText("免费");
						}
					}else if (mVideoClassRoom.state.equals("2")){
						if (!StringUtils.isNullOrEmpty(mVideoClassRoom.price2)) {
							if (mVideoClassRoom.price2.equals("0")) {
								tv_price.setText("免费");
								tv_go_class.setText("进入课堂");
							}else{
								tv_go_class.setText("购买此课程");
								tv_price.setText("价格:¥"+Double.valueOf(mVideoClassRoom.price2).doubleValue() / 100  );
							}
						}else{
							tv_go_class.setText("进入课堂");
							tv_price.setText("免费");
						}
					}
				}
				// The purchase flags overwrite the label chosen above. has_buy_replay is checked
				// last, so its value decides the final label.
				if (mVideoClassRoom.has_buy_live.equals("1")) {
					tv_go_class.setText("进入课堂");
				}else{
					tv_go_class.setText("购买此课程");
				}
				if (mVideoClassRoom.has_buy_replay.equals("1")) {
					tv_go_class.setText("进入课堂");
				}else{
					tv_go_class.setText("购买此课程");
				}
			}
			else if (mVideoClassRoom.vtp.equals("2")){
				// The room counts as paid when either price or price2 is not "0". If either v2
				// purchase flag is "1", the single button shows the course directory; otherwise
				// the buy bar is shown.
				if(!mVideoClassRoom.price2.equals("0") || !mVideoClassRoom.price.equals("0")){
					tv_price.setText("价格");
					mLVPrice.setVisibility(View.VISIBLE);	
					
					if(mVideoClassRoom.has_buy_v2_live.equals("1") || mVideoClassRoom.has_buy_v2_replay.equals("1")){
						tv_go_class.setVisibility(View.VISIBLE);
						ll_buy.setVisibility(View.GONE);
						tv_go_class.setText("课程目录");
					}else{
						tv_go_class.setVisibility(View.GONE);
						ll_buy.setVisibility(View.VISIBLE);
					}
					
					// With no discount products, the list is hidden and the plain price is shown,
					// for example "500" giving "价格:¥5.0". Otherwise the products feed the adapter
					// together with the base price.
					if(mProducts == null || mProducts.size()==0){
						mLVPrice.setVisibility(View.GONE);
						tv_price.setText("价格:¥"+Double.valueOf(mVideoClassRoom.price).doubleValue() / 100 );
					}else{
						mVideoClassRoom.setmProducts(mProducts);
						mLVPrice.setVisibility(View.VISIBLE);
						mAllProAdapter = new AllProAdapter_bak(mContext, mProducts, 3);
						mAllProAdapter.setPrice(mVideoClassRoom.price);
						mLVPrice.setAdapter(mAllProAdapter);
						mAllProAdapter.notifyDataSetChanged();
					}
				}else{
					mLVPrice.setVisibility(View.GONE);		
					tv_go_class.setVisibility(View.VISIBLE);
					ll_buy.setVisibility(View.GONE);	
					tv_go_class.setText("课程目录");
				}
			
			}
		}
		
		// When the logged-in user owns the room, the purchase state is ignored. The intro label is
		// hidden and the button goes straight to the class (vtp "1") or the directory (vtp "2").
		if (mUserInfo != null) {
			if (mUserInfo.user_id.equals(mVideoClassRoom.owner)) {
				tvClassIntro.setVisibility(View.GONE);
				tv_go_class.setVisibility(View.VISIBLE);
				ll_buy.setVisibility(View.GONE);
				if(mVideoClassRoom.vtp.equals("1")){
					tv_go_class.setText("进入课堂");	
				}else if(mVideoClassRoom.vtp.equals("2")){
					tv_go_class.setText("课程目录");	
				}
				
			}else{
				tvClassIntro.setVisibility(View.VISIBLE);
			}
		}else{
			tvClassIntro.setVisibility(View.VISIBLE);
		}
		// The intro edit link is hidden after every load, so its onClick case is not reachable
		// from this screen as laid out here.
		tv_intro_edit.setVisibility(View.GONE);
			
		if (!StringUtils.isNullOrEmpty(mVideoClassRoom.image)) {
			BitmapHelp.getBitmapUtils(mContext,1).display(iv_expert, mVideoClassRoom.image);
		}
		//课程封面预加载
		if (!StringUtils.isNullOrEmpty(mVideoClassRoom.image)) {
			// Downloads the cover and the share icon ahead of time, so they are already fetched
			// when the user opens the share dialog.
			BitmapHelp.downImage(null, mVideoClassRoom.image,mContext);
		}
		//预加载分享图标
		if (mShareData != null && !StringUtils.isNullOrEmpty(mShareData.imgurl)) {
			BitmapHelp.downImage(null, mShareData.imgurl, mContext);
		}
		
		// Meetings always end with the enter label and no buy bar, overriding every price and
		// purchase decision above.
		if(mVoiceType == 1){//会议
			tv_go_class.setVisibility(View.VISIBLE);
			ll_buy.setVisibility(View.GONE);
			tv_go_class.setText("进入课堂");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry after a failed or blocked load; the same network check as in onCreate applies.
		case R.id.include_nodate://加载失败后重新加载
			if(DSDeviceUtil.isNetworkAvailable(mContext)){
				getVoiceDetail(vid);	
			}else{
				Toast.makeText(mContext, "请检查网络连接！", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_share:
			if (mVideoClassRoom != null && mShareData != null) {
				share();
			}
			break;
		case R.id.tv_go_class:
			// Branches on the label fillData set. A maintainer changing that text in fillData must
			// change this comparison too, or the directory path stops matching.
			if (tv_go_class.getText().toString().equals("课程目录")) {
				startActivity(new Intent(this, ClassDirActivity.class).putExtra("cid", mVideoClassRoom.vid));
				return;
			}
			// The host path needs state "0" or "1", plus either a meeting or a class whose owner
			// is the logged-in user. Classes open the recorder with the room's vid, and meetings
			// open the meeting screen with the whole room. For example, a class in state "1"
			// viewed while logged out falls to the listener branch.
			if ((mVideoClassRoom.state.equals("0")||mVideoClassRoom.state.equals("1")) && (mVoiceType != 0 || mUserInfo != null && mUserInfo.user_id.equals(mVideoClassRoom.owner))) {
				if(mVoiceType == 0){
					startActivityForResult(
							new Intent(this, VoiceRecordExpertActivity.class)
									.putExtra("vid", mVideoClassRoom.vid), 0);
				}else{
					startActivityForResult(
							new Intent(mContext, VoiceMeetingSWNewActivity.class)
									.putExtra("vid", vid).putExtra("mDetail",mVideoClassRoom), 0);
				}
				
            }else if (mVideoClassRoom.state.matches("[012]")){// 听众进入直播或回放
            	// Any state "0", "1" or "2" not handled above opens the listener screen. Other
            	// states do nothing.
            	startActivityForResult(new Intent(this,ClientActivity.class).
                		putExtra("mClassId", vid).putExtra("mVoiceType", mVoiceType), 0);
            }
			break;
		case R.id.mLinearLayoutWeixinfri:
			// Share-dialog row: the last argument is 1 for states "0"/"1" and 2 otherwise. This
			// row passes false as the third argument, while the other WeChat row passes true.
			if(mVideoClassRoom.state.equals("0")||mVideoClassRoom.state.equals("1")){
				ShareUtils.toShareWeixin(mContext, mShreDialog, false, mShareData.imgurl, mShareData.shareurl, mShareData.title, mShareData.desc, mShareData.durl, 1);
			}else{
				ShareUtils.toShareWeixin(mContext, mShreDialog, false, mShareData.imgurl, mShareData.shareurl, mShareData.title, mShareData.desc, mShareData.durl, 2);
			}		
			break;
		case R.id.mLinearLayoutQq:
			// QQ receives the share image URL produced by DSBitmaputils for a 96 by 96 size.
			ShareUtils.toShareQQ(this, mShreDialog,mShareData.shareurl,
					DSBitmaputils.getUrl(mShareData.imgurl, 96, 96), mShareData.title, mShareData.desc, mShareData.durl,1);
			break;
		case R.id.mLinearLayoutWeixin:
			ShareUtils.toShareWeixin(mContext, mShreDialog, true, mShareData.imgurl, mShareData.shareurl, mShareData.title, mShareData.desc, mShareData.durl, 1);
			break;
		case R.id.mLinearLayoutWeibo:
			ShareUtils.toShareWeibo(this, mShreDialog, mShareData.title, mShareData.desc, mShareData.shareurl, mShareData.imgurl, mShareData.durl, 1);
			break;
		case R.id.tv_intro_edit:
			if (mVideoClassRoom != null) {
				if (!StringUtils.isNullOrEmpty(mVideoClassRoom.vid)) {
					startActivityForResult(
							new Intent(mContext, VoiceEditInfoActivity.class)
									.putExtra("tigang", false)
									.putExtra("vid", mVideoClassRoom.vid)
									.putExtra("intro", mVideoClassRoom.intro), 0);
				}
			}
			break;
		case R.id.tv_class_dir:
			if (mVideoClassRoom == null) {
				break;
			}
			// Re-reads the stored user so a login finished in LoginActivity takes effect. Without
			// one, login is started under request code 1002.
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
			if (mUserInfo != null) {
				startActivity(new Intent(this, ClassDirActivity.class).putExtra("cid", mVideoClassRoom.vid));
			}else{
				startActivityForResult(new Intent(this,LoginActivity.class), 1002);
			}
			break;
		case R.id.tv_buy_class:
			// Buying requires a stored user; otherwise login starts first and the user must tap
			// buy again.
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
			if (mUserInfo == null) {
				startActivityForResult(new Intent(this, LoginActivity.class), 0);
			}else{
				toPay();
			}
			break;

		default:
			break;
		}
	}

	private void toPay() {
		Intent intent = new Intent();
		intent.setClass(mContext, PayActivity.class);
		// The whole room is passed to the payment screen, whose result returns through
		// onActivityResult.
		intent.putExtra("mDetail", mVideoClassRoom);
		startActivityForResult(intent, 0);
	}

	//分享
	private void share() {
		// A new dialog is built on each share and kept in the field, so later Weibo callbacks get
		// the current dialog.
		mShreDialog = new ShreDialog(this, this);
		mShreDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so any child returning these codes has the same
		// effect. 50005 and 888 reload the detail. 999 is passed on to this screen's caller before
		// closing.
		switch (resultCode) {
		case 50005:
			getVoiceDetail(vid);
			break;
		case 888:
			getVoiceDetail(vid);
			break;
		case 999:
			setResult(999);
			finish();
			break;
		case 10003:
			// Result 10003 carries the edited intro as "content"; an empty value leaves the shown
			// text and the room unchanged.
			String content = data.getStringExtra("content");
			if (!StringUtils.isNullOrEmpty(content)) {
				tv_class_introduction.setText(content);
				mVideoClassRoom.intro = content;
			}
			break;

		default:
			break;
		}
	}
}
