/*
 * Shows a feed of an expert's or the logged-in user's activity moments, one row per
 * ProfessorAction, and lets the user delete their own posts. getView fills the shared header
 * (avatar and name) from either the stored UserInfo or the ProfresorEntity, depending on mType. It
 * then sends the row to one of four content fillers according to moment_type, each of which parses
 * a JSON string field of the action into a bean. Deleting runs in a fixed order: the row's delete
 * click records mClickPostion and mDelId, dialog() shows a confirmation, and the confirm button
 * calls delPost. On a "success" response, delPost removes the row at the recorded index.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.data.FocusAction;
import com.zenratro.expert.data.FocusCircle;
import com.zenratro.expert.data.FocusPost;
import com.zenratro.expert.data.FocusProfessor;
import com.zenratro.expert.data.ProfessorAction;
import com.zenratro.expert.data.ProfresorEntity;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ExitDialog;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public class ProfressorActionAdapter extends BaseAdapter{
	private LayoutInflater inflater; 
	private ArrayList<?> list; 
	private Context mContext;
	/**
	 * Header source when mType is not 1; if it is still null, getView's header line throws and the
	 * catch block blanks the row's content.
	 */
	private ProfresorEntity mProfressor;
	private DsHttpUtils http;
	/**
	 * Index of the row whose delete was last tapped, kept so delPost's success callback knows
	 * which list entry to remove.
	 */
	protected int mClickPostion;
	/**
	 * post_id sent to the server; set by the delete click together with mClickPostion before the
	 * dialog opens.
	 */
	private String mDelId;
	private FocusAction mAction;
	private FocusCircle mCircle;
	private ExitDialog dialogExit;
	private FocusPost mPost;
	private FocusProfessor mProfressorItem;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	/**
	 * 1 means the feed belongs to the logged-in user: the header uses mUserInfo and post rows show
	 * the "new" marker; any other value uses mProfressor.
	 */
	private int mType;
	private SpannableString word;
	public int getmType() {
		return mType;
	}
	public void setmType(int mType) {
		this.mType = mType;
	}
	@SuppressWarnings("unchecked")
	public ProfressorActionAdapter(Context context,ArrayList<?> list){
		  this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  this.list = list;
		  mContext = context;
		  http = new DsHttpUtils(mContext);
		  mDsShareUtils = new DsShareUtils(context);
		  this.mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
	}
	@Override
	public int getCount() {
		return list.size();
	}
	public ProfresorEntity getmProfressor() {
		return mProfressor;
	}
	public void setmProfressor(ProfresorEntity mProfressor) {
		this.mProfressor = mProfressor;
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
	public View getView(final int postion, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the child views only for a new row; recycled rows reuse the holder
		// from the tag, so every branch below must reset whatever visibility it depends on.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.professor_actionitem, null);
			
			holder = new ViewHolder();
			holder.mCircleImage = (RoundImageView)convertView.findViewById(R.id.mCircleImage);
			holder.mImageViewNew = (ImageView)convertView.findViewById(R.id.mImageViewNew);
			holder.mImageViewContentImg = (ImageView)convertView.findViewById(R.id.mImageViewContentImg);
			holder.mImageViewContentpic = (ImageView)convertView.findViewById(R.id.mImageViewContentpic);
			holder.mTextViewName = (TextView)convertView.findViewById(R.id.mTextViewName);
			holder.mTextViewType = (TextView)convertView.findViewById(R.id.mTextViewType);
			holder.mTextViewTitle = (TextView)convertView.findViewById(R.id.mTextViewTitle);
			holder.mTextViewContent = (TextView)convertView.findViewById(R.id.mTextViewContent);
			holder.mTextViewContentName = (TextView)convertView.findViewById(R.id.mTextViewContentName);
			holder.mTextViewTime = (TextView)convertView.findViewById(R.id.mTextViewTime);
			holder.mTextViewDelete = (TextView)convertView.findViewById(R.id.mTextViewDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try{
			// Header first: the same avatar and name appear on every row, from the user or the
			// expert depending on mType.
			if(mType==1){
				BitmapHelp.getBitmapUtils(mContext, 3).display(holder.mCircleImage, mUserInfo.avatar);
				holder.mTextViewName.setText(mUserInfo.name);
			}else{
				BitmapHelp.getBitmapUtils(mContext, 3).display(holder.mCircleImage, mProfressor.avatar);
				holder.mTextViewName.setText(mProfressor.name);
			}
			// The list passed in must really hold ProfessorAction objects; the unchecked cast is
			// only checked at the get below, and a wrong type lands in the catch.
			final ArrayList<ProfessorAction> pro = (ArrayList<ProfessorAction>) list;
			final ProfessorAction professorAction = pro.get(postion);
			holder.mTextViewTime.setText(professorAction.moment_friendly_time);
			// moment_type "1" and "5" are posts (filler type 1 and 3), "2" an event, "3" a circle,
			// "4" an expert; the three non-post kinds also hide the "new" marker.
			if("1".equals(professorAction.moment_type)){
				setTextPost(postion,holder,pro,1);
			}else if("5".equals(professorAction.moment_type)){
				setTextPost(postion,holder,pro,3);
			}
			else if("2".equals(professorAction.moment_type)){
				setAction(postion,holder,pro);
				holder.mImageViewNew.setVisibility(View.GONE);
			}else if("3".equals(professorAction.moment_type)){
				setCircle(postion,holder,pro);
				holder.mImageViewNew.setVisibility(View.GONE);
			}else if("4".equals(professorAction.moment_type)){
				setPro(postion,holder,pro);
				holder.mImageViewNew.setVisibility(View.GONE);
			}
			// The listener is attached on every bind, so a recycled row always deletes its current
			// position. The post JSON is parsed again here to get the post_id.
			holder.mTextViewDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						mClickPostion = postion;
						FocusPost mPostClick = JsonUtils.getBean(pro.get(postion).post,null,null, FocusPost.class);
						mDelId = mPostClick.post_id;
						dialog();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e) {
			// Any parsing or binding failure leaves the row with its header and time only: the
			// delete button is hidden and the content texts and image are cleared.
			e.printStackTrace();
			holder.mTextViewDelete.setVisibility(View.GONE);
			holder.mTextViewType.setText("");
			holder.mTextViewTitle.setText("");
			holder.mTextViewContent.setText("");
			holder.mTextViewContentName.setText("");
			holder.mImageViewContentImg.setImageDrawable(null);
		}
	
		return convertView;
	}
	 /**
	  * Shared by every confirmation dialog. The confirm button dismisses and then deletes using
	  * the mDelId and mClickPostion captured at click time; cancel only dismisses.
	  */
	 View.OnClickListener mOnclcker = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.mButtonExit:
					
					dialogExit.dismiss();
					delPost();
					break;
				case R.id.mButtonCancel:
					dialogExit.dismiss();
					break;
				}

			}
		};
		/**
		 * A new ExitDialog is built on each call and kept in dialogExit so the click listener can
		 * dismiss it.
		 */
		private void dialog() {
			dialogExit = new ExitDialog(mContext, mOnclcker,1);
			dialogExit.show();
		
		}
	/**
	 * Fills a followed-expert row from the action's expert JSON. expert_type "1" selects the
	 * expert label and any other non-empty value the talent label. An empty expert_type leaves the
	 * type text from the row's previous binding.
	 */
	private void setPro(int position,ViewHolder holder,
			ArrayList<ProfessorAction> pro) throws Exception {
		holder.mTextViewDelete.setVisibility(View.VISIBLE);
		holder.mImageViewContentpic.setVisibility(View.GONE);
		holder.mTextViewContentName.setVisibility(View.GONE);
		holder.mTextViewDelete.setVisibility(View.GONE);
		holder.mTextViewContent.setVisibility(View.VISIBLE);
		if(!StringUtils.isNullOrEmpty(pro.get(position).expert)){
			mProfressorItem = JsonUtils.getBean(pro.get(position).expert,null,null, FocusProfessor.class);
			BitmapHelp.getBitmapUtils(mContext, 2).display(holder.mImageViewContentImg, mProfressorItem.avatar);
			if(!StringUtils.isNullOrEmpty(mProfressorItem.expert_type)){
				if("1".equals(mProfressorItem.expert_type)){
					holder.mTextViewType.setText("关注的专家");
				}else{
					holder.mTextViewType.setText("关注的达人");
				}
			}
			holder.mTextViewTitle.setText(mProfressorItem.name);
			holder.mTextViewContent.setText(mProfressorItem.tags);
		}
	}
	/**
	 * Fills a followed-circle row from the circle JSON: cover image, fixed label, name as title,
	 * introduction as content.
	 */
	private void setCircle(int position,ViewHolder holder,
			ArrayList<ProfessorAction> pro) throws Exception {
		holder.mTextViewDelete.setVisibility(View.VISIBLE);
		holder.mImageViewContentpic.setVisibility(View.GONE);
		holder.mTextViewContentName.setVisibility(View.GONE);
		holder.mTextViewDelete.setVisibility(View.GONE);
		holder.mTextViewContent.setVisibility(View.VISIBLE);
		if(!StringUtils.isNullOrEmpty(pro.get(position).circle)){
			mCircle = JsonUtils.getBean(pro.get(position).circle,null,null, FocusCircle.class);
			BitmapHelp.getBitmapUtils(mContext, 2).display(holder.mImageViewContentImg, mCircle.cover);
			holder.mTextViewType.setText("关注的圈子");
			holder.mTextViewTitle.setText(mCircle.name);
			holder.mTextViewContent.setText(mCircle.introduction);
		}
	}
	/**
	 * Fills a followed-event row from the event JSON: cover image, fixed label, title,
	 * introduction as content.
	 */
	private void setAction(int position,ViewHolder holder,
			ArrayList<ProfessorAction> pro) throws Exception {
		holder.mTextViewDelete.setVisibility(View.VISIBLE);
		holder.mImageViewContentpic.setVisibility(View.GONE);
		holder.mTextViewContentName.setVisibility(View.GONE);
		holder.mTextViewDelete.setVisibility(View.GONE);
		holder.mTextViewContent.setVisibility(View.VISIBLE);
		if(!StringUtils.isNullOrEmpty(pro.get(position).event)){
			mAction = JsonUtils.getBean(pro.get(position).event,null,null, FocusAction.class);
			BitmapHelp.getBitmapUtils(mContext, 2).display(holder.mImageViewContentImg, mAction.cover);
			holder.mTextViewType.setText("关注的活动");
			holder.mTextViewTitle.setText(mAction.title);
			holder.mTextViewContent.setText(mAction.introduction);
		}
	}
	/**
	 * Posts the recorded post_id with the session token header; the list only changes on success,
	 * and failures are just logged.
	 */
	protected void delPost() {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken",mUserInfo.sesstoken);
		params.addBodyParameter("post_id",mDelId);
		http.send(HttpRequest.HttpMethod.POST,
				"http://api.example/post/delete",
				params, new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							LogUtils.e("onLoading---");
						}
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							LogUtils.e("onSuccess---focus"+responseInfo.result);
							LogUtils.e("onSuccess---"+responseInfo.result);
							 try {
								 Result result = JsonUtils.getBean(responseInfo.result, null,"", Result.class);
								 // Removes by the index recorded at click time, so the list must
								 // not be reordered or shrunk between the tap and the response.
								 if(result.res.equals("success")){
										list.remove(mClickPostion);
										notifyDataSetChanged();
								 }
							 } catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onStart() {
							LogUtils.e("onStart---");
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e( "onFailure-----msg--"+msg);
						}
				});
	}
	

	/**
	 * Fills a post row: the post JSON gives the title, and its nested author JSON gives the image
	 * and the name line. Type 1 (moment "1") gets the participated label and never a delete
	 * button. Other types get the published label, with delete shown only when the author's
	 * user_id equals the logged-in user's.
	 */
	private void setTextPost(int postion,ViewHolder holder,
			ArrayList<ProfessorAction> pro,int type) throws Exception {
		holder.mImageViewContentpic.setVisibility(View.VISIBLE);
		holder.mTextViewContentName.setVisibility(View.VISIBLE);
		holder.mTextViewContent.setVisibility(View.GONE);
		if(!StringUtils.isNullOrEmpty(pro.get(postion).post)){
			mPost = JsonUtils.getBean(pro.get(postion).post,null,null, FocusPost.class);
			final FocusProfessor mPostItem = JsonUtils.getBean(mPost.author,null,null, FocusProfessor.class);
			BitmapHelp.getBitmapUtils(mContext, 2).display(holder.mImageViewContentImg, mPostItem.avatar);
			if(type==1){
				holder.mTextViewType.setText("参与的帖子");
				holder.mTextViewDelete.setVisibility(View.GONE);
			}else{
			
				holder.mTextViewType.setText("发表的帖子");
				if(mPostItem.user_id.equals(mUserInfo.user_id)){
					holder.mTextViewDelete.setVisibility(View.VISIBLE);
				}else{
					holder.mTextViewDelete.setVisibility(View.GONE);
				}
			}
			// Only in the user's own feed: the "new" marker shows unless post_isupdata is exactly
			// "0", so a null or any other value shows it.
			if(mType==1){
				
				if("0".equals(pro.get(postion).post_isupdata)){
					holder.mImageViewNew.setVisibility(View.GONE);
				}else{
					holder.mImageViewNew.setVisibility(View.VISIBLE);
				}
			}
			holder.mTextViewTitle.setText(mPost.title);
			holder.mTextViewContentName.setText(mPostItem.name);
		}
	}


	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private class ViewHolder{
		TextView mTextViewName;
		RoundImageView mCircleImage;
		ImageView mImageViewContentImg;
		ImageView mImageViewContentpic;
		ImageView mImageViewNew;
		TextView mTextViewType ;
		TextView mTextViewTitle;
		TextView mTextViewContent;
		TextView mTextViewTime;
		TextView mTextViewContentName;
		TextView mTextViewDelete;
	}
}
