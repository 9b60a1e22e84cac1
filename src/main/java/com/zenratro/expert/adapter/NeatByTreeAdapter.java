/*
 * Binds nearby users (NearByTree) into list rows showing avatar, name, either an address or a
 * distance, up to two babies with a gender icon and age, and a button whose icon depends on
 * whether the user is a professional or expert. Tapping that button reloads the saved user: a
 * logged-out viewer goes to LoginActivity, the viewer's own row gives a toast, and a professional
 * or expert row opens ProfressorConsultActivity with the user's id and name. toFocus and deleFocus
 * post follow and unfollow requests with the session token, and on a "success" result update
 * is_focused and the icon; both need mUserInfo already loaded.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.ProfressorConsultActivity;
import com.zenratro.expert.data.Baby;
import com.zenratro.expert.data.NearByTree;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.CalendarUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CircleImage;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

/**
 * 附近的人适配器
 *
 */
public class NeatByTreeAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Declared as a wildcard list, but getView casts it to ArrayList<NearByTree>, so every element
	 * must be a NearByTree.
	 */
	private ArrayList<?> list;

	private SpannableString word;

	private Context mContext;

	/**
	 * Chooses the location line: 1 shows the address text, any other value shows the distance row.
	 */
	private int mType=0;
	/**
	 * Shared by all rows and overwritten on each bind, so it only holds the babies of the row
	 * bound last.
	 */
	private ArrayList<Baby> mBaby;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private DsHttpUtils http;
	
	public NeatByTreeAdapter(Context context, ArrayList<?> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.mContext = context;
		mDsShareUtils = new DsShareUtils(context);
		http = new DsHttpUtils(mContext);
	}

	
	public int getmType() {
		return mType;
	}


	/**
	 * Only stores the mode; rows switch layout after the list is refreshed.
	 */
	public void setmType(int mType) {
		this.mType = mType;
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
		ViewHolder holder;
		@SuppressWarnings("unchecked")
		ArrayList<NearByTree> pro = (ArrayList<NearByTree>) list;
		// Sits outside the try block, so a wrong element type or a bad position escapes getView
		// instead of being caught.
		final NearByTree currTree = pro.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nearbytreeitem, null);
			holder = new ViewHolder();
			holder.mCircleImage = (CircleImage)convertView.findViewById(R.id.mCircleImage);
			holder.mImageFocus =(ImageView)convertView.findViewById(R.id.mImageFocus);
			holder.mImageViewBabyTwo =(ImageView)convertView.findViewById(R.id.mImageViewBabyTwo);
			holder.mImageViewBabyOne =(ImageView)convertView.findViewById(R.id.mImageViewBabyOne);
			holder.mLinearLayoutFocus =(LinearLayout)convertView.findViewById(R.id.mLinearLayoutFocus);
			holder.mTextViewBabyTwo =(TextView)convertView.findViewById(R.id.mTextViewBabyTwo);
			holder.mTextViewLocation =(TextView)convertView.findViewById(R.id.mTextViewLocation);
			holder.mTextViewBabyOne =(TextView)convertView.findViewById(R.id.mTextViewBabyOne);
			holder.mTextViewName =(TextView)convertView.findViewById(R.id.mTextViewName);
			holder.mLinearLayoutLocation =(LinearLayout)convertView.findViewById(R.id.mLinearLayoutLocation);
			holder.mTextViewAddress =(TextView)convertView.findViewById(R.id.mTextViewAddress);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding is printed and swallowed. The row is still returned, with its
		// babies shown as not set and no click listener on the focus button.
		try {
			BitmapHelp.getBitmapUtils(mContext, 6).display(holder.mCircleImage,currTree.avatar);
			holder.mTextViewName.setText(currTree.name);
		   // Each branch sets the visibility of both views, so a recycled row shows exactly one of
		   // them.
		   if (mType==1) {
			       holder.mTextViewAddress.setVisibility(View.VISIBLE);
			       holder.mLinearLayoutLocation.setVisibility(View.GONE);
			       holder.mTextViewAddress.setText(currTree.location);
			}else {
			        holder.mTextViewAddress.setVisibility(View.GONE);
			        holder.mLinearLayoutLocation.setVisibility(View.VISIBLE);
				    holder.mTextViewLocation.setText(currTree.distance);
			}
			// Reset to visible first because a recycled row may have hidden it in a no-babies
			// branch.
			holder.mImageViewBabyOne.setVisibility(View.VISIBLE);
			if (!StringUtils.isNullOrEmpty(currTree.babies)) {
				// The babies field is a JSON list string that is parsed again on every bind.
				mBaby = JsonUtils.getBeanList(currTree.babies, null,"", Baby.class);
				// With more than two babies only the first two are shown, and "    ..." is
				// appended to the second age to mark the rest; three babies therefore show babies
				// 0 and 1 plus the trailing dots.
				if(mBaby.size()>2){
					holder.mImageViewBabyTwo.setVisibility(View.VISIBLE);
					holder.mTextViewBabyTwo.setVisibility(View.VISIBLE);
					// A gender of "1" picks the nankaola drawable; any other value, null included,
					// picks nvkaola.
					if ("1".equals(mBaby.get(0).gender)) {
						holder.mImageViewBabyOne.setBackgroundResource(R.drawable.nankaola);
					}else {
						holder.mImageViewBabyOne.setBackgroundResource(R.drawable.nvkaola);
					}
					holder.mTextViewBabyOne.setText(CalendarUtils.getAge(mBaby.get(0).birthday));
					if ("1".equals(mBaby.get(1).gender)) {
						holder.mImageViewBabyTwo.setBackgroundResource(R.drawable.nankaola);
					}else {
						holder.mImageViewBabyTwo.setBackgroundResource(R.drawable.nvkaola);
					}
					holder.mTextViewBabyTwo.setText(CalendarUtils.getAge(mBaby.get(1).birthday)+"    ...");
				}else if (mBaby.size()==1){
					if ("1".equals(mBaby.get(0).gender)) {
						holder.mImageViewBabyOne.setBackgroundResource(R.drawable.nankaola);
					}else {
						holder.mImageViewBabyOne.setBackgroundResource(R.drawable.nvkaola);
					}
					holder.mTextViewBabyOne.setText(CalendarUtils.getAge(mBaby.get(0).birthday));
					holder.mImageViewBabyTwo.setVisibility(View.GONE);
					holder.mTextViewBabyTwo.setVisibility(View.GONE);
				}else if (mBaby.size()==2){
					holder.mImageViewBabyTwo.setVisibility(View.VISIBLE);
					holder.mTextViewBabyTwo.setVisibility(View.VISIBLE);
					if ("1".equals(mBaby.get(0).gender)) {
						holder.mImageViewBabyOne.setBackgroundResource(R.drawable.nankaola);
					}else {
						holder.mImageViewBabyOne.setBackgroundResource(R.drawable.nvkaola);
					}
					holder.mTextViewBabyOne.setText(CalendarUtils.getAge(mBaby.get(0).birthday));
					if ("1".equals(mBaby.get(1).gender)) {
						holder.mImageViewBabyTwo.setBackgroundResource(R.drawable.nankaola);
					}else {
						holder.mImageViewBabyTwo.setBackgroundResource(R.drawable.nvkaola);
					}
					holder.mTextViewBabyTwo.setText(CalendarUtils.getAge(mBaby.get(1).birthday));
				}else{
					holder.mTextViewBabyOne.setText("未设置");
					holder.mImageViewBabyOne.setVisibility(View.GONE);
					holder.mImageViewBabyTwo.setVisibility(View.GONE);
					holder.mTextViewBabyTwo.setVisibility(View.GONE);
				}
			}else{
				holder.mTextViewBabyOne.setText("未设置");
				holder.mImageViewBabyOne.setVisibility(View.GONE);
				holder.mImageViewBabyTwo.setVisibility(View.GONE);
				holder.mTextViewBabyTwo.setVisibility(View.GONE);
			}
			// Uses the same test as the click handler below, so the consult icon appears exactly
			// on rows whose tap opens the consult screen.
			if ("1".equals(currTree.is_pro) || "1".equals(currTree.is_expert)) {
				holder.mImageFocus.setBackgroundResource(R.drawable.consult);
			}else {
				holder.mImageFocus.setBackgroundResource(R.drawable.chat);
			}
			holder.mLinearLayoutFocus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Reloaded on every click, so a login or logout since the row was bound is
					// respected.
					mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
					if (mUserInfo==null) {
						toLogin();
					}else {
						// Compared by user_id; equal ids show a toast and open nothing.
						if (mUserInfo.user_id.equals(currTree.user_id)) {
							Toast.makeText(mContext, "不能关注自己", Toast.LENGTH_SHORT).show();
						}else {
							// A row that is neither professional nor expert does nothing on tap.
							if ("1".equals(currTree.is_pro)||"1".equals(currTree.is_expert)) {
								mContext.startActivity(new Intent(mContext, ProfressorConsultActivity.class)
										.putExtra("mChatId", currTree.user_id).putExtra("mChatName", currTree.name));
							}
						}	
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			holder.mTextViewBabyOne.setText("未设置");
			holder.mImageViewBabyOne.setVisibility(View.GONE);
			holder.mImageViewBabyTwo.setVisibility(View.GONE);
			holder.mTextViewBabyTwo.setVisibility(View.GONE);
			holder.mLinearLayoutFocus.setOnClickListener(null);
		}
		return convertView;
	}
	
	  /**
	   * Starts LoginActivity with no extras.
	   */
	  protected void toLogin() {
		  Intent intent =new Intent();
		  intent.setClass(mContext, LoginActivity.class);
		  mContext.startActivity(intent);
			
		}
	
	 /**
	  * Needs mUserInfo to be non-null for the sesstoken header, and only the focus button's click
	  * sets mUserInfo.
	  */
	 private void toFocus(final NearByTree currTree, final ImageView mImageFocus) {
			RequestParams params=new RequestParams();
			params.addHeader("sesstoken", mUserInfo.sesstoken);
			http.send(HttpRequest.HttpMethod.POST,
					"http://api.example/user/focus/"+currTree.user_id,params,new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							LogUtils.e("onLoading---");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.e("onSuccess---focus"+ responseInfo.result);
							LogUtils.e("onSuccess---"+ responseInfo.result);
							// Parse errors and a missing res field are caught and printed, and the
							// row is left unchanged.
							try {
								Result result=JsonUtils.getBean(responseInfo.result, null,"", Result.class);
								if (result.res.equals("success")) {
									currTree.is_focused="1";
									// Updates both the model flag and the given ImageView
									// directly, without notifying the adapter.
									mImageFocus.setBackgroundResource(R.drawable.yiguangzhu);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onStart() {
							LogUtils.e("onStart---");
						}

						// A failed request is only logged; neither is_focused nor the icon
						// changes.
						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e("onFailure-----msg--"+ msg);
						}
					});
		}
	 /**
	  * Mirrors toFocus against the notfocus path; on "success" it sets is_focused to "0" and shows
	  * the guangzhu drawable.
	  */
	 private void deleFocus(final NearByTree currTree, final ImageView mImageFocus) {
			RequestParams params=new RequestParams();
			params.addHeader("sesstoken", mUserInfo.sesstoken);
			http.send(HttpRequest.HttpMethod.POST,
					"http://api.example/user/notfocus/"+currTree.user_id,params,new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							LogUtils.e("onLoading---");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								LogUtils.e("onSuccess---del"+ responseInfo.result);
								Result result=JsonUtils.getBean(responseInfo.result, null,"", Result.class);
								if (result.res.equals("success")) {
									currTree.is_focused="0";
									mImageFocus.setBackgroundResource(R.drawable.guangzhu);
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
							LogUtils.e("onFailure-----msg--"+ msg);
						}
					});
		}


	private class ViewHolder {
	    CircleImage mCircleImage;
	    TextView mTextViewAddress;
	    LinearLayout mLinearLayoutLocation;
	    TextView mTextViewName;
	    TextView mTextViewBabyOne;
	    TextView mTextViewLocation;
	    TextView mTextViewBabyTwo;
	    LinearLayout mLinearLayoutFocus;
	    ImageView mImageViewBabyOne;
	    ImageView mImageViewBabyTwo;
	    ImageView mImageFocus;
	}
	
     public interface Guanzhu{
    	 void tofocus();
    	 void delfocus();
     }

}
