/*
 * Lists VoiceAnswer questions, each with the asker's name, time, highlighted question text, an
 * avatar and a select icon. When isMain is set through setRecoding, the icon is shown, and tapping
 * it hands that row's VoiceAnswer to the SendSocket callback; otherwise a tap shows a
 * no-permission toast. The icon draws as checked only for the qid last given to setSelectQid.
 * setSendSocket has to be called before a tap in main mode, because onClick calls the callback
 * directly.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.data.VoiceAnswer;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends BaseAdapter{
	List<VoiceAnswer> list;
	private Context mContext;
	private boolean isMain=false;
	private boolean isClass=false;
	private LayoutInflater inflater;
	public void setIsClass(boolean isClass) {
		this.isClass = isClass;
	}
	/**
	 * This setter controls isMain, which both shows the select icon and lets a tap reach the
	 * callback.
	 */
	public void setRecoding(boolean isMain) {
		this.isMain=isMain;
	}
	public QuestionAdapter(Context context,List<VoiceAnswer> list) {
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list=list;
		this.mContext=context;
	}
	/**
	 * setSelectQid clears this list before adding, so it holds at most one qid, and only that row
	 * draws the checked icon.
	 */
	private ArrayList<String> selecteds=new ArrayList<String>();
	
	public void setSelectQid(String qid){
		selecteds.clear();
		selecteds.add(qid);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public VoiceAnswer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row is read before the holder so that the click listener below can capture it as a
		// final variable.
		final VoiceAnswer mVoiceAnswer=list.get(position);
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.message_adapter, null);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			holder.riv_img=(RoundImageView) convertView.findViewById(R.id.riv_img);
			holder.iv_select=(ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Each text view is cleared when its field is empty, so a recycled row never shows text
		// from an earlier question.
		if (!StringUtils.isNullOrEmpty(mVoiceAnswer.snm)) {
			holder.tv_name.setText(mVoiceAnswer.snm);
		} else {
			holder.tv_name.setText("");
		}
		if (!StringUtils.isNullOrEmpty(mVoiceAnswer.qat)) {
			holder.tv_time.setText(mVoiceAnswer.qat);
		} else {
			holder.tv_time.setText("");
		}
		if (!StringUtils.isNullOrEmpty(mVoiceAnswer.que)) {
			holder.tv_content.setText(StringUtils.addStringLight(mContext, mVoiceAnswer.que));
		} else {
			holder.tv_content.setText("");
		}
		BitmapHelp.setGrayImage(mContext, holder.riv_img, mVoiceAnswer.avatar,false);
		if (isMain) {
			holder.iv_select.setVisibility(View.VISIBLE);
		} else {
			holder.iv_select.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind and replaces the previous one, so a recycled
		// icon always acts on the question now shown in it.
		holder.iv_select.setOnClickListener(new View.OnClickListener() {
			private VoiceAnswer mmVoiceAnswer;
			@Override
			public void onClick(View v) {
				DsLogUtil.e("mVoiceAnswer", "mVoiceAnswer--"+mVoiceAnswer.toString());
				DsLogUtil.e("mVoiceAnswer", "selecteds--"+selecteds.toString());
				DsLogUtil.e("mVoiceAnswer", "mVoiceAnswer.qid--"+mVoiceAnswer.qid);
				if (isMain) {
					
					if (mVoiceAnswer!=null) {
						
						if (isMain) {
							// The captured question is handed to the host, which decides what
							// sending means.
							mSendSocket.mSendSocket(mVoiceAnswer);
						}else if (isClass) {
							Toast.makeText(mContext, "课程还没有开始！", 1).show();
						}else {
							Toast.makeText(mContext, "嘉宾没有选择问题的权限！", 1).show();
						}

					}
				} else {
					Toast.makeText(mContext, "嘉宾没有选择问题的权限！", 1).show();
				}
			}
		});
		// The selection is matched by qid through equals, so a question whose qid equals the
		// stored one draws as checked.
		if (selecteds.contains(list.get(position).qid)) {
			holder.iv_select.setImageResource(R.drawable.checked_question);
		}else{
			holder.iv_select.setImageResource(R.drawable.check_question);
		}
		return convertView;
	}
	class ViewHolder{
		TextView tv_name,tv_content,tv_time;
		ImageView iv_select;
		RoundImageView riv_img;
		View v_line;
	}
	/**
	 * This callback is set through setSendSocket and called from the select icon's click listener.
	 */
	private SendSocket mSendSocket;
	
	public void setSendSocket(SendSocket mSendSocket){
		this.mSendSocket=mSendSocket;
	}
	
	/**
	 * Implemented by the host to receive the question chosen by tapping its select icon in main
	 * mode.
	 */
	public interface SendSocket{
		void mSendSocket(VoiceAnswer mVoiceAnswer);
	}
}
