/*
 * Collects the details of a new class (title, start date and time, an optional new cover image and
 * a list of partners) for the QlBean passed in the launching intent, and posts them to the server.
 * The preview button stays disabled until checkoutinfo finds title, date and time all non-blank;
 * it re-runs after every title edit and every dialog confirmation. Submitting through tv_all_class
 * validates the fields and then branches. If a compressed image exists, UpdateImageUtils uploads
 * it first and its success callback hands the URL to updateVoice; otherwise updateVoice receives
 * the bean's existing image. The isRunning flag is shared by these steps to block a second
 * submission while one is in flight.
 */
package com.alvatra.open.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.CompressorFileUtils;
import com.zenratro.expert.utils.DSRequestCallBack;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.TouXiangUtils;
import com.zenratro.expert.utils.UpdateImageUtils;
import com.zenratro.expert.view.PhotoDialog;
import com.zenratro.expert.view.SelectDataDialog;
import com.zenratro.expert.view.SelectTimeDialog;
import com.zenratro.killer.whale.R;
import com.alvatra.open.adapter.SetClassAdapter;
import com.alvatra.open.bean.Answer;
import com.alvatra.open.bean.MsgNum;
import com.alvatra.open.bean.UserData;
import com.alvatra.open.bean.YueKe;
import com.gc.materialdesign.widgets.ProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The activity is the click listener for its own views and for the three dialogs it builds with
 * `this`, so dialog button ids such as mBtnSureBaby also arrive in onClick.
 */
public class ExpertSetUpClassActiviy extends BaseActivity implements View.OnClickListener, UpdateImageUtils.UploadImgResult {
    private ImageView mMIVBack;
    private TextView mMTVtitle;
    private TextView mMTVSave;
    private ImageView mMIvExpert;
    private EditText mMEditTitle;
    private TextView mMTvDate;
    private TextView mMTVTime;
    private TextView mTv_all_class;
    private Context mContext;
    /**
     * Comes from the "qlbean" intent extra and supplies aid and the fallback image; initData reads
     * qlBean.image without a null check, so the extra must be present.
     */
    private YueKe.DataBean.QlBean qlBean;
    private TextView mTvSwitchImg;
    private PhotoDialog mPhotoDialog;
    /**
     * Stays null until a compression finishes; checkout uses it to decide whether an upload is
     * needed, and the preview receives its path, or "" when it is null.
     */
    private File compressedImage;
    private SelectDataDialog mSelectDataDialog;
    private SelectTimeDialog mSelectTimeDialog;
    private ProgressDialog progressDialog;
    /**
     * Set before any upload or post starts and cleared when the upload fails or the post answers,
     * so repeated taps on tv_all_class do nothing meanwhile.
     */
    private boolean isRunning = false;
    private ImageView iv_add_user;
    /**
     * Partners chosen through SearchClassActivity; the adapter shares this same instance, and
     * duplicates are rejected with list.contains, which relies on the bean's equals.
     */
    private List<UserData.DataBean.UsersBean> list = new ArrayList<>();
    private SetClassAdapter mSetClassAdapter;
    private TextView mTvDSF;
    private RecyclerView rv_partner;

    /**
     * bindViews must run first because initData and registerListener both touch the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_setup_class);
        bindViews();
        initData();
        registerListener();

    }


    private void initData() {
        mContext = this;
        qlBean = (YueKe.DataBean.QlBean) getIntent().getSerializableExtra("qlbean");

        mMTVSave.setVisibility(View.VISIBLE);
        mMTVtitle.setText("开课");
        mMTVSave.setText("预览");

        if (StringUtils.isNullOrEmpty(qlBean.image)) {
            BitmapHelp.getBitmapUtils(mContext, 4).display(mMIvExpert, "");
        } else {
            BitmapHelp.getBitmapUtils(mContext, 4).display(mMIvExpert, qlBean.image);

        }

        // Each dialog gets this activity as listener, so their confirm and cancel buttons are
        // handled by the cases in onClick.
        mPhotoDialog = new PhotoDialog(mContext, this, 0);
        mSelectDataDialog = new SelectDataDialog(mContext, this);
        mSelectTimeDialog = new SelectTimeDialog(mContext, this);

        // Because it is cancelable, the user can close the dialog while a request runs; isRunning
        // still blocks resubmission until the callback arrives.
        progressDialog = new ProgressDialog(this, "正在建课中...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

    }

    private void bindViews() {

        iv_add_user = (ImageView) findViewById(R.id.iv_add_user);
        mTvDSF = (TextView) findViewById(R.id.mTvDSF);
        rv_partner = (RecyclerView) findViewById(R.id.rv_partner);

        mMIvExpert = (ImageView) findViewById(R.id.mIvExpert);
        mMEditTitle = (EditText) findViewById(R.id.mEditTitle);
        mMTvDate = (TextView) findViewById(R.id.mTvDate);
        mMTVTime = (TextView) findViewById(R.id.mTVTime);
        mTv_all_class = (TextView) findViewById(R.id.tv_all_class);

        mTvSwitchImg = (TextView) findViewById(R.id.mTvSwitchImg);

        mMIVBack = (ImageView) findViewById(R.id.mIVBack);
        mMTVtitle = (TextView) findViewById(R.id.mTVtitle);
        mMTVSave = (TextView) findViewById(R.id.mTVSave);
    }

    private void registerListener() {

        iv_add_user.setOnClickListener(this);

        mMTvDate.setOnClickListener(this);
        mMTVTime.setOnClickListener(this);
        mTv_all_class.setOnClickListener(this);
        mMIVBack.setOnClickListener(this);
        mMTVSave.setOnClickListener(this);


        // The button starts greyed out and disabled; only checkoutinfo turns it back on.
        mMTVSave.setEnabled(false);
        mMTVSave.setTextColor(getResources().getColor(R.color.line));

        mTvSwitchImg.setOnClickListener(this);

        // Every callback re-checks the form so the button follows the text. beforeTextChanged sees
        // the old text, but the later callbacks correct the state.
        mMEditTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                checkoutinfo();
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkoutinfo();

            }

            @Override
            public void afterTextChanged(Editable s) {

                checkoutinfo();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One switch handles ids from the layout and from the dialog layouts alike.
        switch (v.getId()) {
            case R.id.mIVBack:
                finish();
                break;
            case R.id.mBtnCancelBaby:
                mSelectDataDialog.dismiss();
                break;
            case R.id.mBtnSureBaby:
                mSelectDataDialog.dismiss();
                // The picked date is copied into mMTvDate before re-checking, so the date
                // condition in checkoutinfo sees the new value.
                String ss1 = mSelectDataDialog.getTime();
                mMTvDate.setText(ss1);
                checkoutinfo();
                break;
            case R.id.mTVTime:
                if (mSelectTimeDialog == null)
                    mSelectTimeDialog = new SelectTimeDialog(mContext, this);
                mSelectTimeDialog.show();
                break;
            case R.id.mBtnPhoto:
                TouXiangUtils.gallery(this);

                break;
            case R.id.mBtnCarmera:
                TouXiangUtils.camera(this);
                break;
            case R.id.tv_all_class:
                checkout();
                break;
            case R.id.mTvSwitchImg:
                if (mPhotoDialog != null)
                    mPhotoDialog = new PhotoDialog(mContext, this, 0);
                mPhotoDialog.show();
                break;
            case R.id.mTvDate:
                if (mSelectDataDialog == null)
                    mSelectDataDialog = new SelectDataDialog(mContext, this);
                mSelectDataDialog.show();
                break;
            case R.id.iv_add_user://设置伙伴
                // Request code 999 pairs with the branch in onActivityResult that expects result
                // code 8888 and a "user" extra.
                startActivityForResult(
                        new Intent(mContext, SearchClassActivity.class)
                                .putExtra("type", 1), 999);
                break;
            case R.id.mTVSave:


                // The preview receives the unsaved state, with date and time joined by one space,
                // the same format updateVoice sends as stime.
                startActivity(new Intent(mContext, ExpertClassScanActivity.class)
                        .putExtra("qlbean", qlBean)
                        .putExtra("path", compressedImage == null ? "" : compressedImage.getAbsolutePath())
                        .putExtra("title", mMEditTitle.getText().toString())
                        .putExtra("date", mMTvDate.getText().toString() + " " + mMTVTime.getText().toString())
                );
                break;
            case R.id.mBtnTimeCancel:
                mSelectTimeDialog.dismiss();
                break;
            // The time dialog's confirm button writes its value into mMTVTime and then re-checks
            // the form, just as the date branch does.
            case R.id.mBtnTimeSure:
                mSelectTimeDialog.dismiss();
                String ss = mSelectTimeDialog.getTime();
                mMTVTime.setText(ss);
                checkoutinfo();
                break;
            default:
                break;


        }
    }


    /**
     * Disables the button at the first blank field; for example, a title of "  " trims to empty
     * and keeps the button disabled even when date and time are set.
     */
    private void checkoutinfo() {

        if (StringUtils.isNullOrEmpty(mMEditTitle.getText().toString().trim())) {
            mMTVSave.setEnabled(false);
            mMTVSave.setTextColor(getResources().getColor(R.color.line));
            return;
        }
        if (StringUtils.isNullOrEmpty(mMTvDate.getText().toString().trim())) {
            mMTVSave.setEnabled(false);
            mMTVSave.setTextColor(getResources().getColor(R.color.line));
            return;
        }

        if (StringUtils.isNullOrEmpty(mMTVTime.getText().toString().trim())) {
            mMTVSave.setEnabled(false);
            mMTVSave.setTextColor(getResources().getColor(R.color.line));
            return;
        }

        mMTVSave.setEnabled(true);
        mMTVSave.setTextColor(getResources().getColor(R.color.ds696969));

    }

    /**
     * Runs the same three checks in the same order as checkoutinfo, but shows a toast naming the
     * first missing field instead of changing the button.
     */
    private void checkout() {


        if (StringUtils.isNullOrEmpty(mMEditTitle.getText().toString().trim())) {
            Toast.makeText(mContext, "请输入标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isNullOrEmpty(mMTvDate.getText().toString().trim())) {
            Toast.makeText(mContext, "请输入开课日期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isNullOrEmpty(mMTVTime.getText().toString().trim())) {
            Toast.makeText(mContext, "请输入开课时间", Toast.LENGTH_SHORT).show();
            return;
        }


        // A request that is still running blocks another one.
        if (isRunning) {
            return;
        }
        // The progress dialog opens before the branch, so both the upload path and the direct post
        // run under it.
        progressDialog.show();

        if (compressedImage == null) {
            // Without a new picture, the cover URL already on the bean is sent as the image.
            updateVoice(qlBean.image);
        } else {
            // The flag is set here as well because the upload runs asynchronously and updateVoice
            // only sets it once the upload returns.
            isRunning = true;
            // The listener is registered on the shared instance before the upload starts, so the
            // result reaches this activity.
            UpdateImageUtils.getInstance().setUploadImgResult(this);
            UpdateImageUtils.getInstance().updateImg(false, mContext, compressedImage.getAbsolutePath());
        }
    }

    @Override
    public void mUploadImgSuccess(String url) {

        // The uploaded file's URL becomes the image parameter; isRunning stays true through the
        // following post.
        updateVoice(url);
    }

    @Override
    public void mUploadImgError(String msg) {
        isRunning = false;
        progressDialog.dismiss();
    }


    /**
     * Builds the form body from the bean's aid, the chosen image URL, the partner ids, the title
     * and the start time, then posts it.
     */
    private void updateVoice(String url) {
        isRunning = true;

        DsHttpUtils mDsHttpUtils = new DsHttpUtils(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("aid", qlBean.aid + "");
        params.addBodyParameter("image", url);


        // Partner uids are joined with commas. Users 3 and 7 give "3,7," and then "3,7" after the
        // last character is cut; an empty list sends "".
        String uids = "";
        if (list.size() != 0) {

            for (UserData.DataBean.UsersBean mUsersBean : list) {
                uids += mUsersBean.uid + ",";
            }

            // drop the trailing comma
            uids = uids.substring(0, uids.length() - 1);

            DsLogUtil.e("uids", "uids---" + uids);
        }
        params.addBodyParameter("uids", uids.trim());
        params.addBodyParameter("title", mMEditTitle.getText().toString().trim());
        params.addBodyParameter("stime", mMTvDate.getText().toString() + " " + mMTVTime.getText().toString());

        mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/agree/create_agree", params, new DSRequestCallBack<String>(this) {
            @Override
            public void continueFunction(ResponseInfo<String> responseInfo) {

                DsLogUtil.e("info", "responseInfo---" + responseInfo.result);

                // The flag is cleared before parsing, so a malformed response still allows another
                // submission.
                isRunning = false;

                try {
                    Answer mResult = JSONObject.parseObject(responseInfo.result, Answer.class);
                    // On "success" the caller gets result code 998, the message count is refreshed
                    // through MsgNum, and the activity closes.
                    if (mResult.res.equals("success")) {


                        setResult(998);
                        MsgNum.updateNum(mContext);
                        finish();


                        progressDialog.dismiss();
                    } else {
                        // Any other res value shows the server's msg text to the user.
                        Toast.makeText(ExpertSetUpClassActiviy.this, mResult.msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure clears the flag, closes the progress dialog and reports that
                // creation failed.
                isRunning = false;


                progressDialog.dismiss();
                Toast.makeText(mContext, "建课失败", Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery picks arrive as a content Uri; CompressorFileUtils turns it into a File before
        // compression. data is null when the user backs out.
        if (requestCode == TouXiangUtils.PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                mPhotoDialog.dismiss();

                Uri uri = data.getData();


                try {
                    compressImage(CompressorFileUtils.from(mContext, uri));
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }


        }
        //照相
        else if (requestCode == TouXiangUtils.PHOTO_REQUEST_CAMERA) {
            mPhotoDialog.dismiss();
            if (resultCode != RESULT_OK) {
                // Nothing was taken, so the current cover stays.
            } else if (TouXiangUtils.isSdcardExisting()) {
                // The camera result is read from the fixed file name in the external storage root
                // rather than from the returned intent.
                TouXiangUtils.tempFile = new File(Environment
                        .getExternalStorageDirectory(), TouXiangUtils.PHOTO_FILE_NAME);

                compressImage(TouXiangUtils.tempFile);
            } else {
                Toast.makeText(this, "未找到存储卡，无法存储照片！",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 999 && resultCode == 8888) {
            UserData.DataBean.UsersBean mUsersBean = (UserData.DataBean.UsersBean) data.getSerializableExtra("user");
            if (list.contains(mUsersBean)) {
                Toast.makeText(mContext, "已经添加", Toast.LENGTH_SHORT).show();
            } else {
                list.add(mUsersBean);
                initGridViewExpert();
            }
        }
        // super still runs for every request code, after the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Compresses on the io scheduler and delivers the file on the main thread, where the field and
     * the preview image can be updated safely. Null input is ignored, and a failed compression
     * leaves the previous image in place.
     */
    public void compressImage(File actualImage) {

        if (actualImage != null) {

            Compressor.getDefault(this)
                    .compressToFileAsObservable(actualImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<File>() {
                        @Override
                        public void call(File file) {
                            // Storing the file here is what makes checkout upload it and the
                            // preview show it.
                            compressedImage = file;
                            mMIvExpert.setImageBitmap(BitmapFactory.decodeFile(compressedImage.getAbsolutePath()));

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * 显示伙伴列表数据
     */
    private void initGridViewExpert() {

        // With no partners, the placeholder text replaces the list.
        if (list.size() == 0) {
            rv_partner.setVisibility(View.GONE);
            mTvDSF.setVisibility(View.VISIBLE);
        } else {
            rv_partner.setVisibility(View.VISIBLE);
            mTvDSF.setVisibility(View.GONE);
            // The adapter is created once with the same list instance, so later calls only need
            // notifyDataSetChanged to show new partners.
            if (mSetClassAdapter == null) {
                mSetClassAdapter = new SetClassAdapter(mContext, list);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ExpertSetUpClassActiviy.this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                rv_partner.setLayoutManager(linearLayoutManager);
                // A change duration of 0 turns off the change animation when items are refreshed.
                rv_partner.getItemAnimator().setChangeDuration(0);
                rv_partner.setAdapter(mSetClassAdapter);
            }

            mSetClassAdapter.notifyDataSetChanged();
        }

    }

}
