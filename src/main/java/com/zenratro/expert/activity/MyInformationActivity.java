/*
 * Edits the signed-in user's avatar, nickname, gender and up to six babies, then saves them to the
 * server. The stored "Userinfo" fills the form, and getBabies merges the server's baby list into a
 * grid backed by babies. While fewer than six babies exist, that list ends with a blank Baby (no
 * birthday) that works as the "add" cell. Saving either first uploads a newly cropped avatar
 * (upload token, Qiniu upload, then submit with the returned key) or submits directly. pickType is
 * shared state between the two PhotoDialog uses: the same two buttons mean gallery/camera for the
 * avatar and male/female for gender.
 */
package com.zenratro.expert.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料：头像、昵称、性别、宝宝，保存后以 100 返回
 */
@ContentView(R.layout.my_information)
public class MyInformationActivity extends BaseActivity {
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mCircleImage)
	private RoundImageView mCircleImage;
	@ViewInject(R.id.mEditName)
	private EditText mEditName;
	@ViewInject(R.id.mEditSex)
	private TextView mEditSex;
	@ViewInject(R.id.mMyGridView)
	private GridView mMyGridView;
	@ViewInject(R.id.mBtnSave)
	private Button mBtnSave;
	private DsHttpUtils http;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private ArrayList<Baby> babies;
	private GridAdapter mGridAdapter;
	private AddBabyDialog mAddBabyDialog;
	private PhotoDialog dialog;
	/**
	 * The same mBtnPhoto/mBtnCarmera ids act differently depending on this value, so it must be
	 * set before the dialog is shown.
	 */
	private int pickType; // 0,头像 1，性别
	/**
	 * 0 means unset and is omitted from the save request; 1 is male and 2 is female, matching the
	 * server's gender strings.
	 */
	private int gender = 0;
	/**
	 * Set only from a crop result; a non-null value makes save go through the avatar upload first.
	 */
	private Bitmap bitmap;
	/**
	 * True when the tapped cell already has a birthday (editing), false for the add cell; this
	 * controls whether saving the dialog appends a new add cell.
	 */
	private boolean isUpdate = false;
	/**
	 * The grid index that the baby dialog's result is written back to.
	 */
	private int editPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		registListener();
		// Runs after initData because the fetch needs mUserInfo and inserts into the babies list
		// created there.
		getBabies();
	}

	private void initData() {
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mTVtitle.setText("我的资料");
		babies = new ArrayList<Baby>();
		// Before any data arrives, the grid shows only this blank add cell.
		babies.add(new Baby());
		mGridAdapter = new GridAdapter(babies, this);
		mMyGridView.setAdapter(mGridAdapter);
		if (mUserInfo != null) {
			mEditName.setText(mUserInfo.name);
			BitmapHelp.getBitmapUtils(this, 4).display(mCircleImage, mUserInfo.avatar);
			// Any value other than "1" or "2" leaves gender at 0 and the sex text unchanged.
			if ("1".equals(mUserInfo.gender)) {
				gender = 1;
				mEditSex.setText("男");
			} else if ("2".equals(mUserInfo.gender)) {
				gender = 2;
				mEditSex.setText("女");
			}
		}
	}

	private void registListener() {
		mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 没有生日的是最后的"添加"格
				isUpdate = !StringUtils.isNullOrEmpty(babies.get(position).birthday);
				editPosition = position;
				mAddBabyDialog = new AddBabyDialog(mContext, mClickListener, babies.get(position), isUpdate);
				mAddBabyDialog.show();
			}
		});
		mMyGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// A long press on the add cell does nothing, but it still returns true, which
				// consumes the press.
				if (!StringUtils.isNullOrEmpty(babies.get(position).birthday)) {
					new AlertDialog.Builder(mContext).setTitle("确定删除吗？").setNegativeButton("取消", null)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Example: with six babies and no add cell, deleting one
									// leaves five babies whose last entry has a birthday, so a
									// blank is appended. With three babies plus the add cell, the
									// last entry is still blank and nothing is added.
									babies.remove(position);
									// 列表已满时补回"添加"格
									if (!StringUtils.isNullOrEmpty(babies.get(babies.size() - 1).birthday)) {
										babies.add(new Baby());
									}
									mGridAdapter.notifyDataSetChanged();
								}
							}).create().show();
				}
				return true;
			}
		});
	}

	/**
	 * 宝宝信息来自用户主页 data.user.babies
	 */
	private void getBabies() {
		// Without a stored user no fetch is made, and the grid keeps only the add cell.
		if (mUserInfo == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/user/profile/" + mUserInfo.user_id, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						List<String> list = new ArrayList<String>();
						list.add("data");
						list.add("user");
						try {
							ArrayList<Baby> mBabies = JsonUtils.getBeanList(responseInfo.result, list, "babies", Baby.class);
							if (mBabies.size() > 0) {
								// Inserts at most six fetched babies in front of the add cell.
								// Three fetched gives [b1,b2,b3,add], size 4, which is kept. Eight
								// fetched inserts the first six, making size 7, so the next step
								// drops the trailing add cell and leaves six babies.
								babies.addAll(0, mBabies.subList(0, Math.min(6, mBabies.size())));
								if (babies.size() > 6) {
									babies.remove(babies.size() - 1);
								}
								mGridAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	@OnClick({ R.id.mIVBack, R.id.mCircleImage, R.id.mEditSex, R.id.mBtnSave })
	public void testButtonClick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mCircleImage:
			pickType = 0;
			dialog = new PhotoDialog(mContext, mClickListener, 0);
			dialog.show();
			break;
		case R.id.mEditSex:
			pickType = 1;
			dialog = new PhotoDialog(mContext, mClickListener, 1);
			dialog.show();
			break;
		case R.id.mBtnSave:
			if (StringUtils.isNullOrEmpty(mEditName.getText().toString().trim())) {
				Toast.makeText(mContext, "请输入昵称", Toast.LENGTH_SHORT).show();
			} else if (bitmap != null) {
				getQNToken();
			} else {
				mSubmitInfomation(null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选择头像/性别、添加宝宝弹框监听
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnCancelBaby:
				mAddBabyDialog.dismiss();
				break;
			case R.id.mBtnSureBaby:
				// isSelectBoy() returns 0 when no gender is chosen; any other value is stored as
				// the baby's gender string.
				if (mAddBabyDialog.isSelectBoy() == 0) {
					Toast.makeText(mContext, "请选择宝宝性别", Toast.LENGTH_SHORT).show();
				} else {
					String ss = mAddBabyDialog.getTime();
					// A negative month count from CalendarUtils is rejected as an invalid date.
					if (CalendarUtils.getMonths(ss) < 0) {
						Toast.makeText(mContext, "选择的日期不正确", Toast.LENGTH_SHORT).show();
					} else {
						Baby mBaby = new Baby();
						mBaby.birthday = ss;
						mBaby.friendly_birthday = CalendarUtils.getAge(ss);
						mBaby.gender = "" + mAddBabyDialog.isSelectBoy();
						mAddBabyDialog.dismiss();
						// Replaces the cell at editPosition: the existing baby when editing, or
						// the add cell when adding.
						babies.set(editPosition, mBaby);
						// 新加的宝宝占了"添加"格，未满六个时补一个
						if (!isUpdate && babies.size() < 6) {
							// Example: adding a fifth baby to [b1..b4,add] gives size 5, so an add
							// cell is appended and the size becomes 6. Adding a sixth to
							// [b1..b5,add] gives size 6, so no add cell remains.
							babies.add(new Baby());
						}
						mGridAdapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.mBtnPhoto:
				if (pickType == 0) {
					// The chosen image returns in onActivityResult, which crops it and sets
					// bitmap.
					TouXiangUtils.gallery(MyInformationActivity.this);
				} else {
					gender = 1;
					mEditSex.setText("男");
				}
				dialog.dismiss();
				break;
			case R.id.mBtnCarmera:
				if (pickType == 0) {
					TouXiangUtils.camera(MyInformationActivity.this);
				} else {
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

	private void mSubmitInfomation(String avatar) {
		RequestParams params = new RequestParams();
		// Called with null on a direct save, so an unchanged avatar is not sent.
		if (!StringUtils.isNullOrEmpty(avatar))
			params.addBodyParameter("avatar", avatar);
		params.addBodyParameter("name", mEditName.getText().toString().trim());
		if (gender != 0) {
			params.addBodyParameter("gender", "" + gender);
		}
		// Keys use the list index, such as babies[0]['gender']. Because the blank cell is always
		// last when present, the real babies get consecutive indices starting at 0.
		for (int i = 0; i < babies.size(); i++) {
			if (!StringUtils.isNullOrEmpty(babies.get(i).birthday)) {
				params.addBodyParameter("babies[" + i + "]['gender']", babies.get(i).gender);
				params.addBodyParameter("babies[" + i + "]['birthday']", babies.get(i).birthday);
			}
		}
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		mBtnSave.setEnabled(false);
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/user/update", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				mBtnSave.setEnabled(true);
				Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mBtnSave.setEnabled(true);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					List<String> listso = new ArrayList<String>();
					listso.add("data");
					listso.add("user");
					// The server's data.user replaces the stored user and the global token, so
					// later screens read the updated profile.
					UserInfo user = JsonUtils.getBean(responseInfo.result, listso, "", UserInfo.class);
					if ("success".equals(jsonObject.optString("res")) && user != null) {
						AppConstant.TOKEN = user.sesstoken;
						mDsShareUtils.setShareForEntry("Userinfo", user);
						Toast.makeText(mContext, "个人信息保存成功", Toast.LENGTH_SHORT).show();
						// Result 100 tells the caller that the profile was saved.
						setResult(100);
						finish();
					} else {
						Toast.makeText(mContext, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取七牛的token
	 */
	private void getQNToken() {
		// Requested without parameters; only the data.upload_token and data.qiniu_key fields are
		// used.
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/uploadtoken", new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String error) {
				Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					// data is read as a string and parsed again; when it is absent, optString
					// gives "", and new JSONObject("") throws into the catch below, which shows
					// the failure toast.
					JSONObject object = new JSONObject(new JSONObject(response.result).optString("data"));
					getQINIU(object.optString("upload_token"), object.optString("qiniu_key"));
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 上传头像到七牛，成功后提交资料
	 */
	private void getQINIU(String qiniuToken, String qiniu_key) {
		// Uploads the cropped bitmap's bytes under the server-supplied key and token; the trailing
		// null leaves the upload options at their defaults.
		new UploadManager().put(TouXiangUtils.Bitmap2Bytes(bitmap), qiniu_key, qiniuToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
				// A failed upload stops the save, so the profile is not submitted without the new
				// avatar.
				if (info == null || !info.isOK()) {
					Toast.makeText(mContext, "头像上传失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// The key reported by the upload becomes the avatar value sent to the server.
				mSubmitInfomation(key);
			}
		}, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TouXiangUtils.PHOTO_REQUEST_GALLERY) {
			// data is null when the gallery pick is cancelled, and then nothing is cropped.
			if (data != null) {
				Uri uri = data.getData();
				TouXiangUtils.crop(uri, this);
			}
		} else if (requestCode == TouXiangUtils.PHOTO_REQUEST_CAMERA) {
			// The camera writes to TouXiangUtils.tempFile instead of returning data, so success is
			// judged by the result code.
			if (resultCode != RESULT_OK) {
				return;
			}
			if (TouXiangUtils.isSdcardExisting()) {
				TouXiangUtils.crop(Uri.fromFile(TouXiangUtils.tempFile), this);
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == TouXiangUtils.PHOTO_REQUEST_CUT) {
			if (data != null) {
				// The crop returns the bitmap in the "data" extra. It is shown at once but
				// uploaded only when the user saves.
				bitmap = (Bitmap) data.getParcelableExtra("data");
				mCircleImage.setImageBitmap(bitmap);
			}
		}
	}
}
