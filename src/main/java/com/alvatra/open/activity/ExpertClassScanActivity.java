/*
 * Shows a read-only preview of a class booking card, filled from a serialized booking bean plus
 * the path, date and title extras passed in the launching Intent. onCreate binds the views, fills
 * them in initdata and then registers listeners. initdata writes to the bound fields, so it must
 * run after bindViews. The preview replaces the normal back arrow with a text button that just
 * finishes the activity. The audience count, state text and live animation are set to fixed values
 * rather than taken from the bean.
 */
package com.alvatra.open.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DoubleUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.killer.whale.R;
import com.alvatra.open.bean.YueKe;

import java.io.File;

public class ExpertClassScanActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mIVBack;
	private TextView mTVSave;
	private TextView mTVtitle;

	private RoundImageView mCi_header;
	private TextView mTv_name;
	private TextView mTv_price;
	private TextView mTv_title;
	private TextView mTv_content;
	private TextView mTv_hope_time;
	private TextView mTv_time;
	private LinearLayout mLl_bottom3;
	private ImageView mCi_expert;
	private TextView mTv_ex_title;
	private TextView mTv_stime;
	private TextView mTv_state;
	private ZenratroImageView mMGiflive;
	private TextView mTv_expert;
	private TextView mTv_num;
	private TextView mTv_go_class;

	private Context mContext;
	/**
	 * Comes from the "qlbean" extra and is dereferenced in initdata without a null check, so the
	 * launcher must always supply it.
	 */
	private YueKe.DataBean.QlBean qlBean;
	/**
	 * Local file path from the "path" extra; when non-empty it replaces qlBean.image as the source
	 * of the expert image.
	 */
	private String path;
	private String date;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_scan_class);
		bindViews();
		initdata();
		registerListener();
	}

	private void bindViews() {

		mIVBack = (ImageView) findViewById(R.id.mIVBack);
		mTVSave = (TextView) findViewById(R.id.mTVSave);
		mTVtitle = (TextView) findViewById(R.id.mTVtitle);

		mCi_header = (RoundImageView) findViewById(R.id.ci_header);
		mTv_name = (TextView) findViewById(R.id.tv_name);
		mTv_price = (TextView) findViewById(R.id.tv_price);
		mTv_title = (TextView) findViewById(R.id.tv_title);
		mTv_content = (TextView) findViewById(R.id.tv_content);
		mTv_hope_time = (TextView) findViewById(R.id.tv_hope_time);
		mTv_time = (TextView) findViewById(R.id.tv_time);
		mLl_bottom3 = (LinearLayout) findViewById(R.id.ll_bottom3);
		mCi_expert = (ImageView) findViewById(R.id.ci_expert);
		mTv_ex_title = (TextView) findViewById(R.id.tv_ex_title);
		mTv_stime = (TextView) findViewById(R.id.tv_stime);
		mTv_state = (TextView) findViewById(R.id.tv_state);
		mMGiflive = (ZenratroImageView) findViewById(R.id.mGiflive);
		mTv_expert = (TextView) findViewById(R.id.tv_expert);
		mTv_num = (TextView) findViewById(R.id.tv_num);
		mTv_go_class = (TextView) findViewById(R.id.tv_go_class);
	}

	private void initdata() {
		mContext = this;
		mTVSave.setText("取消");
		mTVtitle.setText("预览");
		mIVBack.setVisibility(View.GONE);
		mTVSave.setVisibility(View.VISIBLE);

		qlBean = (YueKe.DataBean.QlBean) getIntent().getSerializableExtra("qlbean");
		path = getIntent().getStringExtra("path");
		date = getIntent().getStringExtra("date");
		title = getIntent().getStringExtra("title");
		// An empty avatar is still passed to the loader as an empty string rather than skipped, so
		// the header view is always handed to BitmapHelp.
		if (StringUtils.isNullOrEmpty(qlBean.u_avatar)) {
			BitmapHelp.getBitmapUtils(mContext, 4).display(mCi_header, "");
		} else {
			BitmapHelp.getBitmapUtils(mContext, 4).display(mCi_header,
					qlBean.u_avatar);
		}
		if (StringUtils.isNullOrEmpty(qlBean.u_name)) {
			mTv_name.setText("");
		} else {
			mTv_name.setText(qlBean.u_name.trim());
		}

		// Only a price of exactly 0 shows the fixed free label; any other value goes through
		// DoubleUtils.dealprice and is turned into text by string concatenation.
		if (qlBean.price == 0) {
			mTv_price.setText("免费");
		} else {
			mTv_price.setText(DoubleUtils.dealprice(qlBean.price) + "");
		}
		if (StringUtils.isNullOrEmpty(qlBean.title)) {
			mTv_title.setText("");
		} else {
			mTv_title.setText(qlBean.title.trim());
		}

		if (StringUtils.isNullOrEmpty(qlBean.question)) {
			mTv_content.setText("");
		} else {
			mTv_content.setText(StringUtils.addStringLight(mContext,
					qlBean.question.trim()));
		}
		if (StringUtils.isNullOrEmpty(qlBean.agree_at)) {
			mTv_hope_time.setText("");
		} else {
			mTv_hope_time.setText("希望开课时间： " + qlBean.agree_at.trim());
		}
		if (StringUtils.isNullOrEmpty(qlBean.question_at)) {
			mTv_time.setText("");
		} else {
			mTv_time.setText(qlBean.question_at);
		}
		// A locally picked image takes precedence over the stored one
		if (StringUtils.isNullOrEmpty(path)) {
			if (StringUtils.isNullOrEmpty(qlBean.image)) {
				BitmapHelp.getBitmapUtils(mContext, 4).display(mCi_expert, "");
			} else {
				BitmapHelp.getBitmapUtils(mContext, 4).display(mCi_expert,
						qlBean.image);
			}
		} else {
			// Uri.fromFile builds a file URI, and ImageView decodes it directly instead of going
			// through the BitmapHelp loader used for remote images.
			mCi_expert.setImageURI(Uri.fromFile(new File(path)));

		}

		if (StringUtils.isNullOrEmpty(qlBean.t_name)) {
			mTv_expert.setText("");
		} else {
			mTv_expert.setText(qlBean.t_name);
		}
		// title and date are not checked for null; a missing date extra prints as "null" after the
		// prefix because of string concatenation.
		mTv_ex_title.setText(title);
		mTv_stime.setText("开课时间："+date);
		// A preview class has no listeners or live state yet, so these values are fixed instead of
		// read from qlBean.
		mTv_num.setText("旁听人数 0");
		mTv_state.setText("即将开播");
		mMGiflive.setVisibility(View.GONE);
	}

	private void registerListener() {
		// onClick only has a case for mTVSave, so clicks on mIVBack fall through to default and do
		// nothing.
		mIVBack.setOnClickListener(this);
		mTVSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTVSave:
			finish();
			break;
		default:
			break;
		}

	}

}
