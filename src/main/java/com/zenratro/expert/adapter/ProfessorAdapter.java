/*
 * Lists professor categories, each row showing a category name and a nested grid of that
 * category's experts parsed from a JSON string in the row item. Each bind parses the JSON again
 * and gives the grid a fresh image adapter. The row's two links open the full expert list for the
 * category and the category's card list, both keyed by the category id.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenratro.expert.activity.AllProfessorActivity;
import com.zenratro.expert.activity.CardListActivity;
import com.zenratro.expert.data.ExpertEntity;
import com.zenratro.expert.data.ProfessorItem;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.GVForSV;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;

public class ProfessorAdapter extends BaseAdapter {
	private ArrayList<ProfessorItem> list;
	private LayoutInflater inflater;

	/**
	 * Keeps the looked-up row views in the row's tag, so recycled rows skip the findViewById
	 * calls.
	 */
	private class ViewHolder {
		TextView mTextViewProType;
		TextView mTextViewToCircle;
		TextView mTextViewAll;
		GVForSV mGridViewPro;
	}

	/**
	 * Replaced on every getView, so it refers only to the grid adapter of the row bound last.
	 */
	ProfressorImageAdapter mProfressorImageAdapter;
	private Context mContext;

	public ProfessorAdapter(Context context, ArrayList<ProfessorItem> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ProfessorItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Like the image adapter field, this holds only the experts of the row bound last.
	 */
	ArrayList<ExpertEntity> mExpertEntitys;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pro_list_item, null);

			holder = new ViewHolder();
			holder.mTextViewProType = (TextView) convertView
					.findViewById(R.id.mTextViewProType);
			holder.mTextViewToCircle = (TextView) convertView
					.findViewById(R.id.mTextViewToCircle);
			holder.mTextViewAll = (TextView) convertView
					.findViewById(R.id.mTextViewAll);
			holder.mGridViewPro = (GVForSV) convertView
					.findViewById(R.id.mGridViewPro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ProfessorItem mProfessorItem = list.get(position);
		
		String json = mProfessorItem.e_list;
		// If parsing throws, the row gets an empty grid instead of failing the whole list.
		try {
			 mExpertEntitys = JsonUtils.getBeanList(json, null, "", ExpertEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
			mExpertEntitys = new ArrayList<ExpertEntity>();
		}
		// The name is set only when it is non-empty.
		if (!StringUtils.isNullOrEmpty(mProfessorItem.category_name)) {
			holder.mTextViewProType.setText(mProfessorItem.category_name);
		}
		mProfressorImageAdapter = new ProfressorImageAdapter(mContext,mExpertEntitys);
		holder.mGridViewPro.setAdapter(mProfressorImageAdapter);

		// The listeners are replaced on each bind so that they capture this row's item, not the
		// item a recycled view showed before.
		holder.mTextViewAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("category_id",mProfessorItem.category_id);
				intent.putExtra("category_name",mProfessorItem.category_name);
				intent.setClass(mContext, AllProfessorActivity.class);
				mContext.startActivity(intent);
			}
		});

		holder.mTextViewToCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The category id is passed under the key mCircle_id.
				mContext.startActivity(new Intent(mContext, CardListActivity.class).putExtra("mCircle_id", mProfessorItem.category_id));
			}
		});

		return convertView;
	}
}
