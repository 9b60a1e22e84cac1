/*
 * Lists a professor's Q&A items (ProfressorAanswer): the asker's avatar and name from the author
 * JSON, the question and answer as HTML, the time and the like count. The constructor registers
 * the adapter as ProfressorAnswerActivity's ZanChange listener, so like toggles made there come
 * back through add and delete. Those two update the item in place and refresh the list. Tapping an
 * answer opens ProfressorAnswerActivity with the item, its row index and the professor set through
 * setmProfressor.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratro.expert.activity.ProfressorAnswerActivity;
import com.zenratro.expert.data.FocusProfessor;
import com.zenratro.expert.data.ProfresorEntity;
import com.zenratro.expert.data.ProfressorAanswer;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfressorAnswerAdapter extends BaseAdapter implements ProfressorAnswerActivity.ZanChange{
	private LayoutInflater inflater; 
	private ArrayList<?> list; 
	private Context mContext;
	private ProfresorEntity mProfessor;
	/**
	 * Same list object as list, cast once, so edits made through add and delete are what getView
	 * shows.
	 */
	private ArrayList<ProfressorAanswer> pro;
	@SuppressWarnings("unchecked")
	public ProfressorAnswerAdapter(Context context,ArrayList<?> list){
		  inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  this.list = list;
		  mContext = context;
		  pro = (ArrayList<ProfressorAanswer>) list;
		  // Registration goes through a static setter, so the adapter built most recently receives
		  // the like callbacks.
		  ProfressorAnswerActivity.setIterCome(this);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.professor_zixunitem, null);
			holder = new ViewHolder();
			holder.mImageViewContentImg = (ImageView)convertView.findViewById(R.id.mImageViewContentImg);
			holder.mTextViewTitle = (TextView)convertView.findViewById(R.id.mTextViewTitle);
			holder.mTextViewContent = (TextView)convertView.findViewById(R.id.mTextViewContent);
			holder.mTextViewTime = (TextView)convertView.findViewById(R.id.mTextViewTime);
			holder.mTextViewAnswer = (TextView)convertView.findViewById(R.id.mTextViewAnswer);
			holder.mTextViewZixunZanNum = (TextView)convertView.findViewById(R.id.mTextViewZixunZanNum);
			holder.mLinearLayoutAnswer = (LinearLayout)convertView.findViewById(R.id.mLinearLayoutAnswer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try{
			// The avatar and name are filled only when author JSON exists; otherwise a recycled
			// row keeps the previous author's avatar and name.
			if(!StringUtils.isNullOrEmpty(pro.get(position).author)){
				FocusProfessor mPostItem = JsonUtils.getBean(pro.get(position).author,null,null, FocusProfessor.class);
				BitmapHelp.getBitmapUtils(mContext, 3).display(holder.mImageViewContentImg, mPostItem.avatar);
				
				holder.mTextViewTitle.setText(mPostItem.name);
			}
			holder.mTextViewContent.setText(Html.fromHtml(pro.get(position).title));
			holder.mTextViewTime.setText(pro.get(position).issue_at);
			holder.mTextViewZixunZanNum.setText(pro.get(position).like_num);
			holder.mTextViewAnswer.setText(Html.fromHtml(pro.get(position).answer));
			// Opening the detail passes the row index, the item itself (which must be
			// Serializable) and mProfessor, which is null unless setmProfressor was called.
			holder.mLinearLayoutAnswer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					intent.putExtra("answer", (Serializable) pro.get(position));
					intent.putExtra("mProfessor", mProfessor);
					intent.setClass(mContext, ProfressorAnswerActivity.class);
					mContext.startActivity(intent);
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	
		return convertView;
	}

	public void setmProfressor(ProfresorEntity mProfessor) {
		this.mProfessor = mProfessor;
	}

	@Override
	public void add(int mPosition) {
		// Marks the item liked and adds one to its text count, e.g. "7" becomes "8"; a non-numeric
		// like_num throws NumberFormatException out of the callback.
		ProfressorAanswer aanswer = pro.get(mPosition);
		aanswer.is_like = "1";
		aanswer.like_num = (Integer.parseInt(aanswer.like_num) + 1)+"";
		notifyDataSetChanged();
	}

	@Override
	public void delete(int mPosition) {
		// Marks the item unliked and subtracts one, e.g. "8" becomes "7"; nothing stops the count
		// going below zero when it starts at "0".
		ProfressorAanswer aanswer = pro.get(mPosition);
		aanswer.is_like = "0";
		aanswer.like_num = (Integer.parseInt(aanswer.like_num) - 1)+"";
		notifyDataSetChanged();
	}


	private class ViewHolder{
		ImageView mImageViewContentImg;
		TextView mTextViewTitle ;
		TextView mTextViewContent;
		TextView mTextViewTime;
		TextView mTextViewAnswer;
		TextView mTextViewZixunZanNum;
		LinearLayout mLinearLayoutAnswer;
	}
}
