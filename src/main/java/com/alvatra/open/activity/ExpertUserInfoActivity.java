/*
 * Lets the signed-in user edit their profile: it loads the stored UserInfo, shows avatar, name,
 * gender and location, and posts the edits back to the server. Gender and the photo source share
 * one PhotoDialog, told apart by dialogType. The location comes back from SelectProvinceActivity,
 * and a new avatar comes back in onActivityResult after a gallery or camera pick and a crop.
 * Saving without a new picture posts the profile at once; with one, it fetches an upload token,
 * uploads the cropped bitmap, then posts with the returned key. isRunning and mProcessDialog are
 * shared by all these callbacks, so one progress dialog covers the whole chain.
 */
package com.alvatra.open.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.activity.SelectProvinceActivity;
import com.zenratro.expert.data.Province;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.TouXiangUtils;
import com.zenratro.expert.utils.Utils;
import com.zenratro.expert.view.PhotoDialog;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.killer.whale.R;
import com.alvatra.open.bean.ExpertMain;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private EditText mEt_name;
    private TextView mTv_save, mTv_sex,mTv_address, mTv_update_img;
    private ImageView mMIVBack;
    private LinearLayout mLl_address, ll_sex;
    /**
     * Cropped avatar set in onActivityResult; it stays null until the user crops a new picture,
     * and that is how the save step decides whether to upload an image first.
     */
    private Bitmap bitmap;
    private RoundImageView mMAuthorImg;
    private PhotoDialog dialog;
    private DsHttpUtils http;
    private DsShareUtils mDsShareUtils;
    private UserInfo mUserInfo;
    /**
     * Current location choice, seeded from UserInfo in fillData and replaced by the one
     * SelectProvinceActivity returns; it is also sent to that activity as the "Province" extra.
     */
    private Province mProvince;
    /**
     * True while a token fetch, upload or profile update is in flight, and the save button does
     * nothing while it is set; the failure paths and the final update response clear it.
     */
    private boolean isRunning = false;
    /**
     * Progress dialog made by the first onStart of a save chain; later steps reuse it because they
     * only create one when it is null, and it is dismissed and nulled when the chain ends.
     */
    private Dialog mProcessDialog;
    // 0: the shared dialog picks a photo source, 1: it picks the gender
    private int dialogType;
    /**
     * 0 unset, 1 male, 2 female, the same codes read from UserInfo.gender in fillData and sent in
     * mSubmitInfomation.
     */
    private int gender = 0;
    private ImageView mIv_top_bac;
    /**
     * Header backgrounds; fillData only ever shows the first entry.
     */
    private int[] bgs = new int[]{R.drawable.ebg_1, R.drawable.ebg_2, R.drawable.ebg_3, R.drawable.ebg_4, R.drawable.ebg_5,
            R.drawable.ebg_6, R.drawable.ebg_7, R.drawable.ebg_8, R.drawable.ebg_9, R.drawable.ebg_10};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_userinfo);
        bindViews();
        initDate();
        registerLisener();
    }

    private void bindViews() {
        mIv_top_bac = (ImageView) findViewById(R.id.iv_top_bac);
        mMAuthorImg = (RoundImageView) findViewById(R.id.mAuthorImg);
        mTv_update_img = (TextView) findViewById(R.id.tv_update_img);
        mEt_name = (EditText) findViewById(R.id.et_name);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        mTv_sex = (TextView) findViewById(R.id.tv_sex);
        mLl_address = (LinearLayout) findViewById(R.id.ll_address);
        mTv_address = (TextView) findViewById(R.id.tv_address);
        mTv_save = (TextView) findViewById(R.id.tv_save);
        mMIVBack = (ImageView) findViewById(R.id.mIVBack);
    }

    /**
     * Reads the UserInfo stored under "Userinfo"; fillData uses it without a null check, so that
     * entry must exist before this screen opens.
     */
    private void initDate() {
        http = new DsHttpUtils(this);
        mContext = this;
        mDsShareUtils = new DsShareUtils(mContext);
        String mUserinfo = "Userinfo";
        mUserInfo = mDsShareUtils.getEntryForShare(mUserinfo, UserInfo.class);
        fillData();
    }

    private void registerLisener() {
        mTv_update_img.setOnClickListener(this);
        ll_sex.setOnClickListener(this);
        mLl_address.setOnClickListener(this);
        mTv_save.setOnClickListener(this);
        mMIVBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIVBack:
                finish();
                break;
            // mBtnPhoto, mBtnCarmera and mBtnCancel are the PhotoDialog's buttons, routed here
            // because the dialog gets this activity as its listener; dialogType decides whether a
            // button means a photo source or a gender.
            case R.id.mBtnPhoto:
                if (dialogType == 0) {
                    TouXiangUtils.gallery(this);
                } else if (dialogType == 1) {
                    gender = 1;
                    mTv_sex.setText("男");
                }
                dialog.dismiss();
                break;
            // Second dialog button: camera in photo mode, female (2) in gender mode.
            case R.id.mBtnCarmera:
                if (dialogType == 0) {
                    TouXiangUtils.camera(this);
                } else if (dialogType == 1) {
                    gender = 2;
                    mTv_sex.setText("女");
                }
                dialog.dismiss();
                break;
            case R.id.mBtnCancel:
                this.dialog.dismiss();
                break;
            case R.id.tv_update_img:

                dialogType = 0;
                // A fresh dialog is built on every tap, and its last argument matches the
                // dialogType set just before.
                this.dialog = new PhotoDialog(mContext, this, 0);
                dialog.show();
                break;
            case R.id.ll_sex:
                dialogType = 1;
                this.dialog = new PhotoDialog(mContext, this, 1);
                dialog.show();
                break;
            case R.id.ll_address:
                // Request code 0 is not checked on return; onActivityResult recognises this reply
                // by result code 10001 and reads the chosen Province from it.
                startActivityForResult(new Intent(mContext, SelectProvinceActivity.class).putExtra("Province", mProvince), 0);
                break;
            case R.id.tv_save:
                // The name check comes before the in-flight check, so an empty name shows the
                // toast even while a save is running.
                if (StringUtils.isNullOrEmpty(mEt_name.getText().toString())) {
                    Toast.makeText(mContext, "昵称不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isRunning) {
                }
                //如果没有更换图片；
                else if (bitmap == null) {
                    // No new picture: submit with a null key, so mSubmitInfomation resends the
                    // stored avatar.
                    mSubmitInfomation(null);
                }
                //如果修改过图片上传图片；
                else {
                    // New picture: token request, then upload in getQINIU, then mSubmitInfomation
                    // with the uploaded key.
                    getQNToken();
                }
                break;
        }
    }

    /**
     * Copies the stored profile into the views and into gender and mProvince; an empty field
     * leaves its view as laid out, except gender, which shows the unset label.
     */
    private void fillData() {
        mProvince = new Province();
        if (!StringUtils.isNullOrEmpty(mUserInfo.avatar)) {
            BitmapHelp.getBitmapUtils(mContext,10).display(mMAuthorImg, mUserInfo.avatar);
        }

        if (!StringUtils.isNullOrEmpty(mUserInfo.name)) {
            mEt_name.setText(mUserInfo.name);
        }
        String mExpert = "mExpertMain";
        ExpertMain.ExpertMainBean entryForShare = mDsShareUtils.getEntryForShare(mExpert, ExpertMain.ExpertMainBean.class);

        mIv_top_bac.setImageResource(bgs[0]);


        if (!StringUtils.isNullOrEmpty(mUserInfo.gender)) {
            // Integer.valueOf throws NumberFormatException on a non-numeric string; numeric codes
            // other than 1 and 2, such as 0 or 3, show as unset.
            if (Integer.valueOf(mUserInfo.gender) == 1) {

                mTv_sex.setText("男");
                gender = 1;
            } else if (Integer.valueOf(mUserInfo.gender) == 2) {
                mTv_sex.setText("女");
                gender = 2;
            } else {
                mTv_sex.setText("未设置");
                gender = 0;
            }
        } else {
            gender = 0;
            mTv_sex.setText("未设置");
        }
        if (!StringUtils.isNullOrEmpty(mUserInfo.location)) {
            mTv_address.setText(mUserInfo.location);
        }
        // mProvince mirrors the stored city and province, so saving without opening the picker
        // still sends the stored city_id.
        if (!StringUtils.isNullOrEmpty(mUserInfo.city_name)) {
            mProvince.name = mUserInfo.city_name;
        }
        if (!StringUtils.isNullOrEmpty(mUserInfo.city_id)) {
            mProvince.city_id = mUserInfo.city_id;
        }
        if (!StringUtils.isNullOrEmpty(mUserInfo.province_name)) {
            mProvince.province_name = mUserInfo.province_name;
        }
        if (!StringUtils.isNullOrEmpty(mUserInfo.province_id)) {
            mProvince.province_id = mUserInfo.province_id;
        }
    }

    /**
     * First step of an avatar save: asks the server for an upload token and object key and passes
     * both to getQINIU. isRunning is raised here, not only in onStart, so the flag is already set
     * when this method returns.
     */
    private void getQNToken() {
        isRunning = true;
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/uploadtoken", new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                isRunning = false;
                mProcessDialog.dismiss();
                mProcessDialog = null;
                Toast.makeText(mContext, "个人资料保存失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                isRunning = true;
                if (mProcessDialog == null) {
                    mProcessDialog = Utils.showProcessDialog(mContext);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject json = new JSONObject(arg0.result.toString());

                    // "data" is read as a string and parsed again as an object. If it is missing,
                    // optString gives "" and the parse throws JSONException, which ends the save
                    // here as a failure.
                    String mData = json.optString("data");
                    JSONObject jsonObject = new JSONObject(mData);
                    String upload_token = jsonObject.optString("upload_token");
                    String qiniu_key = jsonObject.optString("qiniu_key");
                    // The upload starts inside this callback; the progress dialog stays up until
                    // the upload or the update finishes.
                    getQINIU(upload_token, qiniu_key);
                    DsLogUtil.e("info", "upload_token received");
                    DsLogUtil.e("info", "qiniu_key=====" + qiniu_key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    isRunning = false;
                    if (mProcessDialog != null) {
                        mProcessDialog.dismiss();
                        mProcessDialog = null;
                    }
                    Toast.makeText(mContext, "个人资料保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uploads the cropped avatar bytes under qiniu_key with the Qiniu UploadManager; an empty
     * info.error counts as success, and the returned key becomes the avatar value of the profile
     * update.
     */
    private void getQINIU(String qiniuToken, String qiniu_key) {
        final byte[] _data = TouXiangUtils.Bitmap2Bytes(bitmap);
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(_data, qiniu_key, qiniuToken,
                new UpCompletionHandler() {

                    @Override
                    public void complete(String key, com.qiniu.android.http.ResponseInfo info,
                                         JSONObject response) {
                        try {
                            if (StringUtils.isNullOrEmpty(info.error)) {
                                mSubmitInfomation(key);
                            } else {
                                // Upload error ends the chain here: dialog closed, toast shown,
                                // flag cleared.
                                mProcessDialog.dismiss();
                                mProcessDialog = null;
                                Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT)
                                        .show();
                                isRunning = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);

    }

    /**
     * Posts the profile update with the session header, falling back to stored values for anything
     * not chosen. On success the reply's data.user replaces mUserInfo, which is saved and copied
     * into the stored ExpertMain name and avatar before the screen finishes with
     * ExpertMainActivity.UPDATEALL.
     */
    private void mSubmitInfomation(final String avatar) {
        RequestParams params = new RequestParams();
        // A null or empty key means no new picture, so the stored avatar URL is sent unchanged.
        if (StringUtils.isNullOrEmpty(avatar)) {
            params.addBodyParameter("avatar", mUserInfo.avatar);
        } else {
            params.addBodyParameter("avatar", avatar);
        }
        // Trimmed here but not in the save check, so a name of only spaces passes that check and
        // is then left out of the request.
        if (!StringUtils.isNullOrEmpty(mEt_name.getText().toString().trim())) {
            params.addBodyParameter("name", mEt_name.getText().toString().trim());
        }
        // gender 0 means nothing is chosen; the stored code is resent only when it is 1 or 2,
        // otherwise no gender parameter is sent.
        if (gender == 0) {
            if (!StringUtils.isNullOrEmpty(mUserInfo.gender)) {
                if (Integer.valueOf(mUserInfo.gender) == 1) {
                    params.addBodyParameter("gender", "1");
                } else if (Integer.valueOf(mUserInfo.gender) == 2) {
                    params.addBodyParameter("gender", "2");
                }
            }
        } else if (gender == 1) {
            params.addBodyParameter("gender", "1");
        } else if (gender == 2) {
            params.addBodyParameter("gender", "2");
        }
        // With no city chosen, city_id falls back to the stored province_id; for example an empty
        // mProvince.city_id and a stored province_id of "5" sends city_id "5".
        if (mProvince != null) {
            if (!StringUtils.isNullOrEmpty(mProvince.city_id)) {
                params.addBodyParameter("city_id", mProvince.city_id);
            } else {
                params.addBodyParameter("city_id", mUserInfo.province_id);
            }
        } else {
            params.addBodyParameter("city_id", mUserInfo.province_id);
        }
        // The request uses the stored session token; on success the reply's user supplies the next
        // one, which goes into AppConstant.TOKEN.
        params.addHeader("sesstoken",mUserInfo.sesstoken);
        LogUtils.e("https://api.example/user/update?"+params.toString());


        http.send(HttpRequest.HttpMethod.POST, "https://api.example/user/update", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        DsLogUtil.e("info", "--onStart----");
                        isRunning = true;
                        if (mProcessDialog == null) {
                            mProcessDialog = Utils.showProcessDialog(mContext);
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        DsLogUtil.e("info", "--onLoading----");
                    }

                    @Override
                    public void onFailure(HttpException arg0, String error) {

                        DsLogUtil.e("info", "--onFailure----");
                        Toast.makeText(mContext, "个人资料保存失败", Toast.LENGTH_SHORT).show();
                        mProcessDialog.dismiss();
                        mProcessDialog = null;
                        isRunning = false;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        new JSONException(responseInfo.result);
                        String msg = null;
                        String res = null;
                        JSONObject jsonObject= null;
                        // Dialog and flag are reset before parsing, so any successful HTTP reply
                        // ends the in-flight state, even one that is not valid JSON.
                        mProcessDialog.dismiss();
                        mProcessDialog = null;
                        isRunning = false;
                         try {
                             jsonObject = new JSONObject(responseInfo.result.toString());
                         } catch (JSONException e) {
                             e.printStackTrace();
                             Toast.makeText(mContext, "个人资料保存失败", Toast.LENGTH_SHORT).show();
                             return;
                         }
                         msg =  jsonObject.optString("msg");
                         res = jsonObject.optString("res");
                         jsonObject.optString("data");

                        List<String> lists = new ArrayList<String>();
                        lists.add("data");
                        lists.add("user");
                        try {
                            // JsonUtils.getBean follows the path data then user; if it throws,
                            // mUserInfo keeps its old value and the success branch uses that.
                            mUserInfo = JsonUtils.getBean(responseInfo.result.toString(),lists,"",UserInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Any res other than "success" shows the server's msg and keeps the screen
                        // open.
                        if (res.equals("success")) {
                            AppConstant.TOKEN = mUserInfo.sesstoken;
                            String mUserinfo = "Userinfo";
                            mDsShareUtils.setShareForEntry(mUserinfo, mUserInfo);
                            String mExpert = "mExpertMain";
                            // The "mExpertMain" entry must already be stored, as its fields are
                            // set without a null check.
                            ExpertMain.ExpertMainBean mExpertMain = mDsShareUtils.getEntryForShare(mExpert, ExpertMain.ExpertMainBean.class);
                            mExpertMain.avatar = mUserInfo.avatar;
                            mExpertMain.name = mUserInfo.name;
                            mDsShareUtils.setShareForEntry(mExpert, mExpertMain);
                            ExpertUserInfoActivity.this.setResult(ExpertMainActivity.UPDATEALL);
                            finish();
                        } else {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                        DsLogUtil.e("info",
                                "responseInfo.result---" + responseInfo.result);
                    }

                });
    }

    /**
     * Checks the result code 10001 first for the province picker, then the request code for
     * gallery, camera and crop; gallery and camera both lead to the crop step, whose result
     * becomes the new avatar bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 10001) {
            mProvince = (Province) data.getSerializableExtra("Province");
            mTv_address.setText(mProvince.province_name + " " + mProvince.name);
        } else if (requestCode == TouXiangUtils.PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            if (data != null) {
                Uri uri = data.getData();
                TouXiangUtils.crop(uri, this);
            }

        } else if (requestCode == TouXiangUtils.PHOTO_REQUEST_CAMERA) {
            // 从相机返回的数据
            if (TouXiangUtils.isSdcardExisting()) {
                // The camera picture is read from PHOTO_FILE_NAME in external storage, not from
                // data, and then sent to crop.
                TouXiangUtils.tempFile = new File(Environment.getExternalStorageDirectory(),
                        TouXiangUtils.PHOTO_FILE_NAME);

                TouXiangUtils.crop(Uri.fromFile(TouXiangUtils.tempFile), this);
            } else {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
                        .show();
            }

        } else if (requestCode == TouXiangUtils.PHOTO_REQUEST_CUT) {
            // 从剪切图片返回的数据
            if (data != null) {
                // The crop result arrives inline under "data"; setting bitmap here is what makes
                // the next save upload it.
                bitmap = data.getParcelableExtra("data");


                mMAuthorImg.setImageBitmap(bitmap);
            }
            try {
                // 将临时文件删除
                TouXiangUtils.tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
