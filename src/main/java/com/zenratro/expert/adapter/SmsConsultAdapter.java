package com.zenratro.expert.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.data.Consult;
import com.zenratro.expert.data.ConsultItem;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;

public class SmsConsultAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<?> list;
	private UserInfo mUserInfo;
	private ConsultItem mExpert;
	private ConsultItem consult;
	private int mfromType = 900;
	private Context mContext;

	public SmsConsultAdapter(Context context, ArrayList<?> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		mContext = context;
	}

	public UserInfo getmUserInfo() {
		return mUserInfo;
	}

	public void setmUserInfo(UserInfo mUserInfo) {
		this.mUserInfo = mUserInfo;
	}

	public int getMfromType() {
		return mfromType;
	}

	public void setMfromType(int mfromType) {
		this.mfromType = mfromType;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView mImageViewPhoto;
		ImageView mImageViewNew;
		TextView mTextViewNumber;
		TextView mTextViewName;
		TextView mTextViewContent;
		TextView mTextViewTime;
		FrameLayout mFrameLayout;
	}

	private SpannableString word;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ArrayList<Consult> mList = (ArrayList<Consult>) list;
			Consult mConsult = mList.get(position);

			if (mfromType == 900) {
				if (!StringUtils.isNullOrEmpty(mConsult.expert))
					mExpert = (ConsultItem) JsonUtils.getBean(mConsult.expert,
							null, null, ConsultItem.class);
				if (!StringUtils.isNullOrEmpty(mConsult.author))
					consult = (ConsultItem) JsonUtils.getBean(mConsult.author,
							null, null, ConsultItem.class);
			} else {
				if (!StringUtils.isNullOrEmpty(mConsult.chat_with))
					consult = (ConsultItem) JsonUtils.getBean(mConsult.chat_with,
							null, null, ConsultItem.class);
			}

			ViewHolder mViewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.smsconsultitem, null);
				mViewHolder = new ViewHolder();
				mViewHolder.mImageViewPhoto = (ImageView) convertView
						.findViewById(R.id.mImageViewPhoto);
				mViewHolder.mImageViewNew = (ImageView) convertView
						.findViewById(R.id.mImageViewNew);
				mViewHolder.mTextViewNumber = (TextView) convertView
						.findViewById(R.id.mTextViewNumber);
				mViewHolder.mTextViewName = (TextView) convertView
						.findViewById(R.id.mTextViewName);
				mViewHolder.mTextViewContent = (TextView) convertView
						.findViewById(R.id.mTextViewContent);
				mViewHolder.mTextViewTime = (TextView) convertView
						.findViewById(R.id.mTextViewTime);
				mViewHolder.mFrameLayout = (FrameLayout) convertView
						.findViewById(R.id.mFrameLayout);
				convertView.setTag(mViewHolder);
			} else
				mViewHolder = (ViewHolder) convertView.getTag();

			mViewHolder.mImageViewNew.setBackground(mContext.getResources().getDrawable(R.drawable.mainxiaoxi));
			if (mfromType == 900) {
				String is_read;
				if ("1".equals(mUserInfo.is_pro) || "1".equals(mUserInfo.is_expert))
					is_read = mConsult.is_answer;
				else
					is_read = mConsult.is_read;

				if ("true".equals(mConsult.is_answer))
					mViewHolder.mTextViewTime.setText(mConsult.answer_at);
				else
					mViewHolder.mTextViewTime.setText(mConsult.issue_at);

				if ("true".equals(is_read)) {
					mViewHolder.mFrameLayout.setVisibility(View.GONE);
				} else {
					mViewHolder.mFrameLayout.setVisibility(View.VISIBLE);
				}

				mViewHolder.mTextViewContent.setText(mConsult.title);
				mViewHolder.mTextViewNumber.setVisibility(View.GONE);
			} else {
				String unread_num = mConsult.unread_num;
				if ("0".equals(unread_num)) {
					mViewHolder.mFrameLayout.setVisibility(View.GONE);
				} else {
					mViewHolder.mFrameLayout.setVisibility(View.VISIBLE);
				}
				mViewHolder.mTextViewNumber.setVisibility(View.VISIBLE);
				mViewHolder.mTextViewNumber.setText(unread_num);
				mViewHolder.mTextViewContent.setText(StringUtils
						.addStringLight(mContext, mConsult.last_message));
				mViewHolder.mTextViewTime
						.setText(mConsult.last_message_send_time);
			}

			if (mfromType == 900) {
				if (consult.user_id.equals(mUserInfo.user_id)) {
					mViewHolder.mTextViewName.setText(mExpert.expert_name);
					BitmapHelp.getBitmapUtils(mContext, 3).display(
							mViewHolder.mImageViewPhoto, mExpert.expert_avatar);
				} else {
					mViewHolder.mTextViewName.setText(consult.name);
					BitmapHelp.getBitmapUtils(mContext, 3).display(
							mViewHolder.mImageViewPhoto, consult.avatar);
				}
			} else {
				mViewHolder.mTextViewName.setText(consult.name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
