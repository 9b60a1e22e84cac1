package com.zenratro.expert.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.data.FocusPost;
import com.zenratro.expert.data.FocusProfessor;
import com.zenratro.expert.data.Quandongtai;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;

/**
 * This lists Quandongtai items. The user info is read once, at construction, from the shared entry
 * "Userinfo".
 */
public class QuandongtaiAdapter extends BaseAdapter{
	private ArrayList<?> list;
	private LayoutInflater inflater;
	private Context mContext;
	private UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;
	private SpannableString word;
	private int mType;
	private FocusPost mPost;
	
	public int getmType() {
		return mType;
	}
	public void setmType(int mType) {
		this.mType = mType;
	}
	
	public QuandongtaiAdapter(Context context,ArrayList<?> list) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list=list;
		this.mContext=context;
		mDsShareUtils=new DsShareUtils(context);
	    mUserInfo=mDsShareUtils.getEntryForShare( "Userinfo", UserInfo.class);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.quandongtai, null);
			holder=new ViewHolder();
			
			holder.mImageViewContentWeidu = (ImageView) convertView
					.findViewById(R.id.mImageViewContentWeidu);
			holder.mImageViewContentImg = (ImageView) convertView
					.findViewById(R.id.mImageViewContentImg);
			holder.mImageViewContentpic = (ImageView) convertView
					.findViewById(R.id.mImageViewContentpic);
			holder.mTextViewContentName = (TextView) convertView
					.findViewById(R.id.mTextViewContentName);
			holder.mTextViewTitle = (TextView) convertView
					.findViewById(R.id.mTextViewTitle);
			
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		 	
		// A cast failure or a parse failure is printed, and the row is returned as far as it was
		// bound.
		try {
			@SuppressWarnings("unchecked")
			ArrayList<Quandongtai> pro=(ArrayList<Quandongtai>) list;
			Quandongtai mQuadongtai=pro.get(position);
			// Only "1" hides the unread marker. Any other value, including null, shows it.
			if ("1".equals(mQuadongtai.is_readed)) {
				holder.mImageViewContentWeidu.setVisibility(View.GONE);
			}else {
				holder.mImageViewContentWeidu.setVisibility(View.VISIBLE);
			}
			
			// post is JSON text, and its author field is JSON in turn. When post is empty, the
			// avatar, title and name are not updated.
			if (!StringUtils.isNullOrEmpty(mQuadongtai.post)) {//帖子的正文
				// The mPost field ends up holding the post of the most recently bound row.
				mPost=JsonUtils.getBean(mQuadongtai.post, null, null, FocusPost.class);
				
				FocusProfessor mPostItem=JsonUtils.getBean(mPost.author, null, null, FocusProfessor.class);
				BitmapHelp.getBitmapUtils(mContext,2).display(holder.mImageViewContentImg, mPostItem.avatar);
				
				
				holder.mTextViewTitle.setText(mPost.title);//标题
				holder.mTextViewContentName.setText(mPostItem.name);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	private class ViewHolder {
		ImageView mImageViewContentImg;
		ImageView mImageViewContentWeidu;
		ImageView mImageViewContentpic;
		TextView  mTextViewContentName,mTextViewTitle;
	}

}
