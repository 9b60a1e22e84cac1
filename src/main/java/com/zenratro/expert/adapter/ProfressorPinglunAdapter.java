/*
 * Binds one of four row kinds from a single untyped list, chosen by mType: 1 for VoiceAnswer rows,
 * 2 for VoicePinglun rows, 3 for VoiceAbout video tiles, and any other value for ProfessorPinglun
 * rows. getView inflates the layout for the current type when no recycled view is given and caches
 * its child views in a ViewHolder. It then casts the list to the element class that mType implies
 * and fills the holder. A recycled view keeps the layout and holder fields it was built with, so
 * mType and the list's element class have to agree and stay fixed while rows exist. Any exception
 * while binding is printed, and the row is returned as far as it got.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenratro.expert.data.FocusProfessor;
import com.zenratro.expert.data.ProfessorPinglun;
import com.zenratro.expert.data.VoiceAbout;
import com.zenratro.expert.data.VoiceAnswer;
import com.zenratro.expert.data.VoicePinglun;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CircleImage;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;

public class ProfressorPinglunAdapter extends BaseAdapter{
	/**
	 * Elements are cast in getView according to mType, so this list's element class must match it;
	 * a mismatch throws when an element is read and lands in the catch.
	 */
	private ArrayList<?> list;
	private LayoutInflater inflater;

	private Context mContext;
	/**
	 * 1, 2 and 3 pick the answer, comment and video layouts; every other value, including this
	 * default 0, picks professor_pinglunitem.
	 */
	private int mType=0;

	public int getmType() {
		return mType;
	}
	public void setmType(int mType) {
		this.mType = mType;
	}

	/**
	 * The context is kept for colors, dimensions and the image loader used while binding.
	 */
	public ProfressorPinglunAdapter(Context context,ArrayList<?> list) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list=list;
		this.mContext=context;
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
		// The layout is chosen only here, when a view is first inflated; rebinding a recycled view
		// reuses whatever layout it already has.
		if (convertView==null) {
			if (mType==1) {
				convertView=inflater.inflate(R.layout.clientvoice_anweritem, null);
			}else if (mType==2) {
				convertView=inflater.inflate(R.layout.clientvoice_pinglunitem, null);
			}else if (mType==3) {
				convertView=inflater.inflate(R.layout.gv_video_item, null);
			}else {
				convertView=inflater.inflate(R.layout.professor_pinglunitem, null);
			}
			holder=new ViewHolder();
			// A video tile fills only these two holder fields, and every other field stays null
			// for type 3.
			if (mType==3) {
				holder.gv_id_img = (ImageView) convertView
						.findViewById(R.id.gv_id_img);
				holder.mTVideoTitle = (TextView) convertView
						.findViewById(R.id.mTVideoTitle);
			}else{
				
				if (mType==1) {
					holder.mTopInView = (View) convertView
							.findViewById(R.id.mTopInView);
					// For type 1 the mImageViewContentImg id is read as a CircleImage into
					// mImageViewImg, so the plain mImageViewContentImg field stays null, which is
					// why the next check excludes type 1.
					holder.mImageViewImg = (CircleImage) convertView
							.findViewById(R.id.mImageViewContentImg);
					holder.mImageViewLeaf = (ImageView) convertView
							.findViewById(R.id.mImageViewLeaf);
					holder.mTextViewRight=(TextView)convertView
							.findViewById(R.id.mTextViewRight);
				}else if (mType==2) {
					holder.mRatingBar = (RatingBar) convertView
							.findViewById(R.id.mRatingBar);
					holder.mImageViewLeaf = (ImageView) convertView
							.findViewById(R.id.mImageViewLeaf);
					holder.mTextViewRight=(TextView)convertView
							.findViewById(R.id.mTextViewRight);
				}
				// Types 2 and the default read the same id into the plain ImageView field that
				// their binding code uses for the avatar.
				if (mType!=1) {

					holder.mImageViewContentImg = (ImageView) convertView
							.findViewById(R.id.mImageViewContentImg);
				}
				holder.mTextViewTitle = (TextView) convertView
						.findViewById(R.id.mTextViewTitle);
				holder.mTextViewContent = (TextView) convertView
						.findViewById(R.id.mTextViewContent);

				holder.mTextViewTime = (TextView) convertView
						.findViewById(R.id.mTextViewTime);
			}
			
			// Storing the holder as the tag lets the else branch skip findViewById when the list
			// recycles this view.
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		try {
			if (mType==1) {
				// Only the first answer row shows mTopInView; every other row hides it.
				if (position==0) {
					holder.mTopInView.setVisibility(View.VISIBLE);
				}else {
					holder.mTopInView.setVisibility(View.GONE);
				}
				@SuppressWarnings("unchecked")
				ArrayList<VoiceAnswer> pro=(ArrayList<VoiceAnswer>) list;
				VoiceAnswer mVoiceAnswer=pro.get(position);
				if (!StringUtils.isNullOrEmpty(mVoiceAnswer.avatar)) {
					BitmapHelp.getBitmapUtils(mContext,3).display(holder.mImageViewImg, mVoiceAnswer.avatar);
				}
				
				// An act of "6" marks a gift row. Its icon comes from a cached file named after
				// lid, for example lid "12" gives <external storage>/zenratro/zenratro12, and from lurl
				// only when that file is absent.
				if ("6".equals(mVoiceAnswer.act)) {
					holder.mTextViewTitle.setText(mVoiceAnswer.name);
					holder.mTextViewContent.setText("送给老师 "+mVoiceAnswer.lname);
					holder.mImageViewLeaf.setVisibility(View.VISIBLE);
					holder.mTextViewRight.setVisibility(View.VISIBLE);
					String mpath=Environment.getExternalStorageDirectory()+"/zenratro/zenratro"+mVoiceAnswer.lid;
					if (StringUtils.fileIsExists(mpath)) {
						holder.mImageViewLeaf.setImageBitmap(BitmapFactory.decodeFile(mpath));
					}else {
						if (!StringUtils.isNullOrEmpty(mVoiceAnswer.lurl)) {
						   BitmapHelp.getBitmapUtils(mContext,3).display(holder.mImageViewLeaf, mVoiceAnswer.lurl);
						}	
					}
					// Both the gift branch and the question branch set the content color and the
					// visibility of the leaf and count, so a recycled row never keeps the other
					// kind's styling.
					holder.mTextViewContent.setTextColor(mContext.getResources().getColor(R.color.main));
					holder.mTextViewRight.setTextColor(mContext.getResources().getColor(R.color.main));
					// The count is the lnum text with a leading space and the 个 suffix, so lnum
					// "3" shows as " 3个".
					holder.mTextViewRight.setText(" "+mVoiceAnswer.lnum+"个");
					holder.mTextViewTime.setText(mVoiceAnswer.lat);
				}else {
					holder.mTextViewContent.setTextColor(mContext.getResources().getColor(R.color.ds696969));
					holder.mImageViewLeaf.setVisibility(View.GONE);
					holder.mTextViewRight.setVisibility(View.GONE);
					
					// Question rows take their title, text and time from snm, que and qat, while
					// gift rows use name, lname and lat.
					holder.mTextViewTitle.setText(mVoiceAnswer.snm);
					holder.mTextViewContent.setText(StringUtils.addStringLight(mContext, mVoiceAnswer.que));
					holder.mTextViewTime.setText(mVoiceAnswer.qat);
				}
			}else if (mType==2) {
				@SuppressWarnings("unchecked")
				ArrayList<VoicePinglun> pro=(ArrayList<VoicePinglun>) list;
				VoicePinglun mVoiceAnswer=pro.get(position);
				if (!StringUtils.isNullOrEmpty(mVoiceAnswer.avatar)) {
					BitmapHelp.getBitmapUtils(mContext,3).display( 
							holder.mImageViewContentImg, mVoiceAnswer.avatar);
				}
				
				// Gift rows load their icon the same way as in type 1, from the cached file named
				// after lid, or from lurl when that file is absent.
				if ("6".equals(mVoiceAnswer.act)) {
					holder.mTextViewContent.setVisibility(View.VISIBLE);
					holder.mTextViewContent.setText("送给老师 "+mVoiceAnswer.lname);
					holder.mImageViewLeaf.setVisibility(View.VISIBLE);
					holder.mTextViewRight.setVisibility(View.VISIBLE);
					String mpath=Environment.getExternalStorageDirectory()+"/zenratro/zenratro"+mVoiceAnswer.lid;
					if (StringUtils.fileIsExists(mpath)) {
						holder.mImageViewLeaf.setImageBitmap(BitmapFactory.decodeFile(mpath));
					}else {
						if (!StringUtils.isNullOrEmpty(mVoiceAnswer.lurl)) {
						   BitmapHelp.getBitmapUtils(mContext,3).display(holder.mImageViewLeaf, mVoiceAnswer.lurl);
						}	
					}
					holder.mTextViewTitle.setText(mVoiceAnswer.name);
					holder.mTextViewRight.setText(" "+mVoiceAnswer.lnum+"个");
				}else {
					holder.mImageViewLeaf.setVisibility(View.GONE);
					holder.mTextViewRight.setVisibility(View.GONE);
					// A comment row whose content is empty hides the content view entirely instead
					// of showing an empty line.
					if ("7".equals(mVoiceAnswer.act)) {//如果是评论
						if (StringUtils.isNullOrEmpty(mVoiceAnswer.content)) {
							holder.mTextViewContent.setVisibility(View.GONE);
						}else{
							holder.mTextViewContent.setVisibility(View.VISIBLE);
							holder.mTextViewContent.setText(StringUtils.addStringLight(mContext, mVoiceAnswer.content));
						}
						holder.mTextViewTitle.setText(mVoiceAnswer.name);
					}else {
						holder.mTextViewContent.setVisibility(View.VISIBLE);
						holder.mTextViewContent.setText(StringUtils.addStringLight(mContext, mVoiceAnswer.que));
						holder.mTextViewTitle.setText(mVoiceAnswer.snm);
					}
					
				}
				// Every comment-list row, whatever its act, takes its time from t.
				holder.mTextViewTime.setText(mVoiceAnswer.t);
				if ("7".equals(mVoiceAnswer.act)) {
					// star is parsed as a float, so a null or non-numeric value throws, and the
					// catch below only prints it; rows that are not comments always show five
					// stars.
					holder.mRatingBar.setRating(Float.parseFloat(mVoiceAnswer.star));//星星评分
				}else {
					holder.mRatingBar.setRating(5);
				}
				
			}else if (mType==3) {
				@SuppressWarnings("unchecked")
				ArrayList<VoiceAbout> pro=(ArrayList<VoiceAbout>) list;
				VoiceAbout mVideo=pro.get(position);
				// The cover is passed to the loader without the empty check used for avatars.
				BitmapHelp.getBitmapUtils(mContext,8).display(holder.gv_id_img, mVideo.cover);
				if (!StringUtils.isNullOrEmpty(mVideo.title)) {
					holder.mTVideoTitle.setText(mVideo.title);
				}else {
					holder.mTVideoTitle.setText("");
				}
				
				// The tile width is half of the screen width less the dd_dimen_50px gap, cast to
				// int before halving; a 1080 px screen with a 50 px gap gives (1080 - 50) / 2 =
				// 515.
				int nengPictureWidth = (int) (DSDeviceUtil.getScreenWidth(mContext) - mContext
						.getResources().getDimension(R.dimen.dd_dimen_50px)) / 2;
				// The height keeps a 16:9 ratio with integer division, so a width of 515 gives 515
				// * 9 / 16 = 289.
				int nengPictureHeight = nengPictureWidth * 9 / 16;
				AbsListView.LayoutParams para_id1;
				para_id1 = new AbsListView.LayoutParams(nengPictureWidth, nengPictureHeight);
				// The size is set on every bind, including for recycled tiles, using AbsListView
				// parameters because the row's parent is a list or grid.
				convertView.setLayoutParams(para_id1);
			}
			else{
				@SuppressWarnings("unchecked")
				ArrayList<ProfessorPinglun> pro=(ArrayList<ProfessorPinglun>) list;
				// author is JSON text parsed into a FocusProfessor. When it is empty, the avatar
				// and title are cleared.
				if (!StringUtils.isNullOrEmpty(pro.get(position).author)) {
					FocusProfessor mPostItem=JsonUtils.getBean(pro.get(position).author, null, null, FocusProfessor.class);
					
					BitmapHelp.getBitmapUtils(mContext,3).display( 
							holder.mImageViewContentImg, mPostItem.avatar);
					holder.mTextViewTitle.setText(mPostItem.name);//标题
				}else {
					holder.mImageViewContentImg.setImageDrawable(null);
					holder.mTextViewTitle.setText("");
				}
				// The content and time are set whether or not author was present.
				holder.mTextViewContent.setText(StringUtils.addStringLight(mContext, pro.get(position).content));
				holder.mTextViewTime.setText(pro.get(position).friendly_time);
			}
			
		} catch (Exception e) {
			// Any binding failure is only printed, so the row keeps whatever was set before the
			// exception and any older values from its recycled state.
			e.printStackTrace();
		}

		return convertView;
	}
	/**
	 * Which fields are filled depends on the mType the view was inflated with, and the rest stay
	 * null.
	 */
	private class ViewHolder {
		ImageView mImageViewContentImg,mImageViewLeaf;
		TextView  mTextViewTitle,mTextViewContent,mTextViewTime,mTextViewRight;
		View mTopInView;
		CircleImage mImageViewImg;
		RatingBar mRatingBar;
		ImageView gv_id_img;
		private TextView mTVideoTitle;
	}

}
