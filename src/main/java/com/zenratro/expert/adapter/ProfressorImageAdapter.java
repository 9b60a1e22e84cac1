/*
 * Shows a grid or list of experts as cover image plus name, and opens ProfessorActivity for the
 * tapped expert. Each row is bound from an ExpertEntity. The cover is loaded through DSBitmapHelp
 * at a size taken from two dimension resources. The click passes the expert's user_id and name as
 * the "userid" and "username" extras.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.activity.ProfessorActivity;
import com.zenratro.expert.data.ExpertEntity;
import com.zenratro.expert.utils.DSBitmapHelp;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;

public class ProfressorImageAdapter extends BaseAdapter{
	private LayoutInflater inflater; 
	private ArrayList<?> list; 
	private Context mContext;
	private SpannableString word;
	@SuppressWarnings("unchecked")
	public ProfressorImageAdapter(Context context,ArrayList<?> list){
		  inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  this.list = list;
		  mContext = context;
		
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
		
		// The item is read before the try block, so a list holding something other than
		// ExpertEntity, or a bad position, throws out of getView instead of being caught.
		ArrayList<ExpertEntity> pro = (ArrayList<ExpertEntity>) list;
		final ExpertEntity mExpertEntity = pro.get(position);
		String avatar = mExpertEntity.cover;
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.professoritem, null);
			holder = new ViewHolder();
			holder.mTextViewProName = (TextView)convertView.findViewById(R.id.mTextViewProName);
			holder.mImageViewPro = (ImageView)convertView.findViewById(R.id.mImageViewPro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Image width and height come from the 356px and 287px dimension resources, converted
			// to int pixels by truncation.
			DSBitmapHelp.getBitmapUtils(mContext,1,(int)mContext.getResources().getDimension(R.dimen.dd_dimen_356px),(int)mContext.getResources().getDimension(R.dimen.dd_dimen_287px)).display(holder.mImageViewPro, avatar);
			holder.mTextViewProName.setText(mExpertEntity.name);
			// The listener captures this row's ExpertEntity, so a recycled view always opens the
			// expert it currently shows.
			holder.mImageViewPro.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
						intent.putExtra("userid", mExpertEntity.user_id);
						intent.putExtra("username", mExpertEntity.name);
					intent.setClass(mContext, ProfessorActivity.class);
					mContext.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	private class ViewHolder{
		TextView mTextViewProName;
		ImageView mImageViewPro;
	}
}
