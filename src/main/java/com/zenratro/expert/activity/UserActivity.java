/*
 * Profile editing screen that collects a name, a gender, a cropped avatar image and up to six
 * babies shown in a grid, then posts them to the user update endpoint. The babies list starts with
 * one placeholder Baby without a birthday that acts as the "add" cell. New babies are inserted
 * before it, and it is dropped once six real entries exist. Saving branches three ways: with
 * nothing entered the screen just closes; with a bitmap it first gets a Qiniu token, uploads the
 * image and submits the returned key as the avatar; otherwise it submits directly. Both the baby
 * dialog and the photo dialog route their buttons through mClickListener, with pickType deciding
 * what the photo dialog's buttons mean.
 */
package com.zenratro.expert.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.GridAdapter;
import com.zenratro.expert.data.Baby;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.CalendarUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.TouXiangUtils;
import com.zenratro.expert.view.AddBabyDialog;
import com.zenratro.expert.view.PhotoDialog;
import com.zenratro.expert.view.RoundImageView;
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
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料页面
 */
@ContentView(R.layout.user_activity)
public class UserActivity extends BaseActivity {
	private GridAdapter mGridAdapter;
	private AddBabyDialog mAddBabyDialog;
	private Context mContext;
	private Baby mBaby;
	@ViewInject(R.id.mBtnSave)
	private Button mBtnSave;
	/**
	 * Chosen on each grid click: true when the clicked cell already has a birthday and is being
	 * edited, false when the placeholder cell is clicked to add.
	 */
	private boolean isUpdate = false;
	@ViewInject(R.id.mMyGridView)
	private GridView mMyGridView;

	/**
	 * Backs the grid adapter, so every change here is followed by notifyDataSetChanged.
	 */
	private ArrayList<Baby> babies;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESIZE_REQUEST_CODE = 2;
	private static final String IMAGE_FILE_NAME = "header.jpg";
	@ViewInject(R.id.mCircleImage)
	private RoundImageView mCircleImage;
	@ViewInject(R.id.iv_header_bg)
	private ImageView iv_header_bg;
	private DsHttpUtils http;
	private String path;
	/**
	 * Set only from the crop result in onActivityResult; when non-null, saving uploads it before
	 * submitting the profile.
	 */
	private Bitmap bitmap;
	@ViewInject(R.id.mEditName)
	private EditText mEditName;
	@ViewInject(R.id.mEditSex)
	private TextView mEditSex;
	@ViewInject(R.id.mEditBaby)
	private TextView mEditBaby;
	private RequestParams params;
	/**
	 * 0 means no gender chosen and is left out of the request; 1 and 2 are set by the photo
	 * dialog's two buttons when pickType is 1.
	 */
	private int gender = 0;
	private String bendi = "";
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private String url;
	@ViewInject(R.id.ll_ziliao)
	private LinearLayout ll_ziliao;
	@ViewInject(R.id.ll_user)
	private LinearLayout ll_user;
	@ViewInject(R.id.rl_bg)
	private RelativeLayout rl_bg;
	@ViewInject(R.id.tv_skip_activity)
	private TextView tv_skip_activity;
	@ViewInject(R.id.ll_ziliao_baby)
	private LinearLayout ll_ziliao_baby;
	
	private boolean isRunning = false;
	private int type;
	/**
	 * Index of the baby being replaced when isUpdate is true.
	 */
	private int editPosition;
	private PhotoDialog dialog;
	private int pickType; // 0,头像    1，性别

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "UserActivity";
		LogUtils.allowI = false;
		// Injection must come before initData, which uses the injected grid and image views.
		ViewUtils.inject(this);
		initData();
		registListener();
	}

	// 返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key ends the screen with the same result code as the skip and save paths,
			// and the event is still passed to the superclass afterwards.
			setResult(50005);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void registListener() {
		mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DsLogUtil.e("info", "---babies.get(position)--"+babies.get(position).toString());
				// A blank birthday marks the placeholder cell, so the dialog opens in add mode;
				// otherwise the position is remembered for in-place replacement.
				if (StringUtils.isNullOrEmpty(babies.get(position).birthday)) {
					isUpdate = false;
					mAddBabyDialog = new AddBabyDialog(mContext, mClickListener, babies.get(position),false);
					mAddBabyDialog.show();
				} else {
					editPosition = position;
					isUpdate = true;
					mAddBabyDialog = new AddBabyDialog(mContext, mClickListener, babies.get(position),true);
					mAddBabyDialog.show();
				}
			}
		});
		
		mMyGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only real entries can be deleted; a long press on the placeholder does nothing
				// but is still consumed by returning true.
				if (!StringUtils.isNullOrEmpty(babies.get(position).birthday)) {
					Dialog dialog = new AlertDialog.Builder(mContext).setTitle("确定删除吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Six entries with a birthday at index 5 means the list is full and
							// has no placeholder. After a removal a fresh placeholder is appended
							// so the add cell comes back, e.g. six babies, delete index 2, leaving
							// five babies plus the placeholder.
							if (babies.size() == 6 && !StringUtils.isNullOrEmpty(babies.get(5).birthday)) {
								babies.remove(position);
								mBaby = new Baby();
								mBaby.isFinish = false;
								babies.add(mBaby);
							} else {
								babies.remove(position);
							}
							Toast.makeText(mContext, "删除成功", 3000).show();
							mGridAdapter.notifyDataSetChanged();
						}
					}).create();
					dialog.show();
				}
				return true;
			}
		});
	}
	

	private void initData() {
		http = new DsHttpUtils(this);
		mContext = this;
		babies = new ArrayList<Baby>();
		mBaby = new Baby();
		babies.add(mBaby);
		mGridAdapter = new GridAdapter(babies, mContext);
		mMyGridView.setAdapter(mGridAdapter);
		mDsShareUtils = new DsShareUtils(mContext);
		// Previously saved user info is read from shared storage under "Userinfo"; when present,
		// its background and avatar images are loaded into the header views.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			BitmapHelp.getBitmapUtils(mContext, 5).display(iv_header_bg, mUserInfo.background);
			BitmapHelp.getBitmapUtils(mContext, 4).display(mCircleImage, mUserInfo.avatar);
		}
		
	}

	/*
	 * 统一的事件监听
	 */
	@OnClick({ R.id.mIVBack, R.id.mEditBaby, R.id.mCircleImage, R.id.mEditSex, R.id.mBtnSave, R.id.tv_skip_activity, 2131559390 })
	public void testButtonClick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mEditBaby:
			mAddBabyDialog = new AddBabyDialog(mContext, mClickListener, mBaby,false);
			mAddBabyDialog.show();
			break;
		case R.id.mCircleImage:
			pickType = 0;
			dialog = new PhotoDialog(mContext, mClickListener,0);
			dialog.show();
			break;
		case R.id.mEditSex:
			pickType = 1;
			dialog = new PhotoDialog(mContext, mClickListener,1);
			dialog.show();
			break;
		case R.id.mBtnSave:
			// Nothing was entered, so the screen closes without any request.
			if (isEmptyForZiLiao()) {
				setResult(50005);
				finish();
			}else{
				if (bitmap != null) {
					getQNToken();
				} else {
					mSubmitInfomation(null);
				}
			}
			break;
		case R.id.tv_skip_activity:
			setResult(50005);
			finish();
			break;
		}
	}


	/**
	 * 判断个人资料是否为空
	 * @return
	 */
	private boolean isEmptyForZiLiao() {
		// Only the first baby needs checking: new babies are inserted before the placeholder, so
		// index 0 has a birthday whenever at least one baby was entered.
		return StringUtils.isNullOrEmpty(mEditName.getText().toString().trim()) && gender == 0 && bitmap == null
				&& StringUtils.isNullOrEmpty(babies.get(0).birthday);
	}

	/**
	 * 添加宝宝弹框监听
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnCancelBaby:
				mAddBabyDialog.dismiss();
				break;
			case R.id.mBtnSureBaby:
				// isSelectBoy returns 0 while no gender is picked in the dialog; 1 and 2 become
				// the baby's gender strings "1" and "2" below.
				if (mAddBabyDialog.isSelectBoy() == 0) {
					Toast.makeText(mContext, "请选择宝宝性别", 2000).show();
				} else {
					String ss = mAddBabyDialog.getTime();
					// A negative month count from CalendarUtils for the chosen date is rejected
					// and the dialog stays open.
					if (CalendarUtils.getMonths(ss) < 0){
						Toast.makeText(mContext, "选择的日期不正确", 2000).show();
					}else{
						mBaby = new Baby();
						mBaby.birthday = ss;
						if (mAddBabyDialog.isSelectBoy() == 1) {
							mBaby.gender = "1";
						} else if (mAddBabyDialog.isSelectBoy() == 2) {
							mBaby.gender = "2";
						}
						mAddBabyDialog.dismiss();
						
						DsLogUtil.e("info", "isUpdate-ppp--"+isUpdate);
						if (!isUpdate) {
							// Inserting at size-1 keeps the placeholder last, e.g. [placeholder]
							// becomes [A, placeholder]. The sixth add makes the size 7, so index 5
							// is marked finished and the trailing placeholder is removed, leaving
							// six real babies.
							babies.add(babies.size() - 1, mBaby);
							for(int i=0;i<babies.size();i++){
								DsLogUtil.e("info", "--mBaby--"+babies.get(i).toString());
							}
							if (babies.size() == 7) {  //宝宝信息录满六个就不能在添加了
								babies.get(5).isFinish = true;
								babies.remove(babies.size() - 1);
							}
						} else {
							if (babies.size() == 6) {  //此时宝宝已经满了，当对资料修改一次后 isFinish为true
								mBaby.isFinish = true;
							}
							// The replacement is a new Baby, so flags on the old entry are not
							// carried over; removing and re-adding at the same index keeps the
							// grid order.
							babies.remove(editPosition);
							babies.add(editPosition, mBaby);
						}
						mGridAdapter.notifyDataSetChanged();
						
						// Once a baby is saved, the ll_ziliao section is hidden and ll_ziliao_baby
						// is shown.
						ll_ziliao.setVisibility(View.GONE);
						ll_ziliao_baby.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.mBtnPhoto:
				// The photo dialog is reused for gender: with pickType 0 this button opens the
				// gallery, and with pickType 1 it sets gender 1.
				if(pickType==0){
					TouXiangUtils.gallery(UserActivity.this);
				}else if(pickType==1){
					gender = 1;
					mEditSex.setText("男");
				}
				
				dialog.dismiss();
				break;
			case R.id.mBtnCarmera:
				// With pickType 0 this opens the camera; with pickType 1 it sets gender 2.
				if(pickType==0){
					TouXiangUtils.camera(UserActivity.this);
				}else if(pickType==1){
					gender = 2;
					mEditSex.setText("女");
				}
				dialog.dismiss();
				break;
			case R.id.mBtnCancel:
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Builds form fields only for babies with a birthday, which skips the placeholder. The key
	 * keeps the list index and is URL-encoded, e.g. babies[0]['gender'] becomes
	 * babies%5B0%5D%5B%27gender%27%5D.
	 */
	private RequestParams getParams(ArrayList<Baby> babies) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < babies.size(); i++) {
			if (!StringUtils.isNullOrEmpty(babies.get(i).birthday)) {
				params.addBodyParameter(URLEncoder.encode("babies" + "[" + i + "]" + "['gender']"), babies.get(i).gender);
				params.addBodyParameter(URLEncoder.encode("babies" + "[" + i + "]" + "['birthday']"), babies.get(i).birthday);
			}
		}
		return params;
	}

	/**
	 * avatar is the Qiniu key returned by getQINIU, or null when no new image was picked; empty
	 * values and an unset gender are simply omitted.
	 */
	private void mSubmitInfomation(String avatar) {
		RequestParams params = getParams(babies);
		if (!StringUtils.isNullOrEmpty(avatar))
			params.addBodyParameter("avatar", avatar);
		
		if (!StringUtils.isNullOrEmpty(mEditName.getText().toString().trim()))
			params.addBodyParameter("name", mEditName.getText().toString().trim());
		
		if (gender != 0) {
			if (gender == 1) {
				params.addBodyParameter("gender", "1");
			} else if (gender == 2) {
				params.addBodyParameter("gender", "2");
			}
		}
		// Stored user info is read again to attach its sesstoken header to the request.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		LogUtils.e("http://api.example/user/update" + "?" + params.toString());
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/user/update", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				DsLogUtil.e("info", "--onStart----");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				DsLogUtil.e("info", "--onLoading----");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DsLogUtil.e("info", "--onFailure----");
				Toast.makeText(mContext, "个人信息保存失败", 3000).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject = null;
				try {
					 jsonObject = new JSONObject(responseInfo.result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Success is decided by the "res" field being "success"; on any other value the
				// server's "msg" text is shown instead.
				String msg = jsonObject.optString("msg");
				String res = jsonObject.optString("res");
				String data = jsonObject.optString("data");
				
				// The updated user is read from the nested path data.user of the response.
				List<String> listso = new ArrayList<String>();
				listso.add("data");
				listso.add("user");
				try {
					mUserInfo = JsonUtils.getBean(responseInfo.result.toString(), listso, "", UserInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(res.equals("success")){
					// The new session token and user object replace both the in-memory token and
					// the stored "Userinfo" entry before the screen closes.
					AppConstant.TOKEN = mUserInfo.sesstoken;
					mDsShareUtils.setShareForEntry("Userinfo", mUserInfo);
					DsLogUtil.e("info", "mUserInfo---"+mUserInfo.toString());
					Toast.makeText(mContext, "个人信息保存成功", 3000).show();
					setResult(50005);
					finish();
				}else{
					Toast.makeText(mContext, msg, 3000).show();
				}
				DsLogUtil.e("info", "responseInfo.result---" + responseInfo.result);
			}
		});
	}
	
	/**
	 * 获取七牛的token
	 */
	private void getQNToken() {
		// The token response nests upload_token and qiniu_key inside a "data" object that is
		// parsed a second time; a JSON error only prints a stack trace, so nothing is saved.
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/uploadtoken", new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String error) {
				Toast.makeText(mContext, "个人信息保存失败", 3000).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject jsonObject = new JSONObject(response.result.toString());
					String msg = jsonObject.optString("data");
					JSONObject object = new JSONObject(msg);
					String upload_token = object.optString("upload_token");
					String qiniu_key = object.optString("qiniu_key");
					getQINIU(upload_token, qiniu_key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 上传图片到七牛
	 * @param qiniuToken
	 * @param qiniu_key
	 */
	private void getQINIU(String qiniuToken, String qiniu_key) {
		// The cropped bitmap is converted to bytes and uploaded under the server-issued key. On
		// success the key from the completion callback becomes the avatar value, and on failure a
		// toast is shown and the profile is not submitted.
		byte[] bytes = TouXiangUtils.Bitmap2Bytes(bitmap);
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(bytes, qiniu_key, qiniuToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
				DsLogUtil.e("key","arg0----" + key);
				if (info == null || !info.isOK()) {
					Toast.makeText(mContext, "头像上传失败", 3000).show();
					return;
				}
				mSubmitInfomation(key);
			}
		}, null);
	}

	private boolean isSdcardExisting() {
		// Returns true only when the external storage state is MEDIA_MOUNTED.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery and camera results both lead into cropping: the gallery's chosen URI, or the
		// camera's temporary file when storage is present. The crop result carries the bitmap in
		// its "data" extra, which is shown in the avatar view.
		if (requestCode == TouXiangUtils.PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				Uri uri = data.getData();
				TouXiangUtils.crop(uri, UserActivity.this);
			}
		} else if (requestCode == TouXiangUtils.PHOTO_REQUEST_CAMERA) {
			if (TouXiangUtils.isSdcardExisting()) {
				TouXiangUtils.crop(Uri.fromFile(TouXiangUtils.tempFile), this);
			} else {
				Toast.makeText(UserActivity.this, "未找到存储卡，无法存储照片！", 0).show();
			}
		} else if (requestCode == TouXiangUtils.PHOTO_REQUEST_CUT) {
			if (data != null) {
				bitmap = (Bitmap) data.getParcelableExtra("data");
				mCircleImage.setImageBitmap(bitmap);
			}
			try {
				// The temporary camera file is deleted after each crop result, and any exception
				// is only printed.
				TouXiangUtils.tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
