/*
 * Adapter that fills a list with the sub-comments of one card comment. Each row shows the author,
 * an optional reply target, the content and a styled trailing time. Tapping a name opens
 * PersonInfomationActivity, and tapping the content passes the sub-comment to the registered
 * ToSecondCommListenner. When the stored user info has PostMaster "1", each row shows a delete
 * control. Its click records the target ids and position in fields, opens a confirm dialog, and
 * confirming sends a POST that removes the row once the server reports success.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenratro.expert.activity.PersonInfomationActivity;
import com.zenratro.expert.data.CardComment;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.Subcomment;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ExitDialog;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public class SecondCommentAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Subcomment> subcomments;
	/**
	 * Overwritten by every getView call, so it ends up holding the most recently bound row rather
	 * than any particular one.
	 */
	private Subcomment mSubcomment;
	private ToSecondCommListenner mToSecondCommListenner;
	private CardComment mCardComment;
	private DsHttpUtils http;
	private UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;
	/**
	 * Post id passed in at construction and sent as post_id by every delete request.
	 */
	private String mDelId;
	/**
	 * This and the next field are filled by a delete click and read later by delCard, so a delete
	 * click must come before any confirm.
	 */
	private String mDelCommentId;
	private String mDelSubcommentId;
	private ExitDialog dialogExit;
	/**
	 * Position of the row whose delete control was tapped last; delCard's success callback removes
	 * that index.
	 */
	protected int mClickPostion;

	public SecondCommentAdapter(ArrayList<Subcomment> subcomments, Context c,
			CardComment mCardComment, String mDelId) {
		this.mCardComment = mCardComment;
		mContext = c;
		this.mDelId = mDelId;
		http = new DsHttpUtils(mContext);
		mDsShareUtils = new DsShareUtils(mContext);
		// User info is read once here to decide delete visibility; the delete request reads it
		// again to get a current session token.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		this.subcomments = subcomments;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public SecondCommentAdapter() {
	}

	@Override
	public int getCount() {
		return subcomments.size();
	}

	@Override
	public Subcomment getItem(int position) {
		return subcomments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row reuses the views found when it was first inflated, via the holder stored
		// in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.second_comment_item, null);
			holder = new ViewHolder();
			holder.tv_second_name = (TextView) convertView
					.findViewById(R.id.tv_second_name);
			holder.tvDelSedComment = (TextView) convertView
					.findViewById(R.id.tvDelSedComment);
			holder.tv_second_huifu = (TextView) convertView
					.findViewById(R.id.tv_second_huifu);
			holder.tv_second_name_replay = (TextView) convertView
					.findViewById(R.id.tv_second_name_replay);
			holder.tv_second_name_content = (TextView) convertView
					.findViewById(R.id.tv_second_name_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		mSubcomment = subcomments.get(position);

		String name = "";
		String reply_name = mSubcomment.reply_user_name;
		String subcomment_user_name = mSubcomment.subcomment_user_name;

		// Without a reply target the author text takes a trailing colon. With one, the colon goes
		// after the reply name instead.
		if ((StringUtils.isNullOrEmpty(reply_name))) {
			holder.tv_second_name_replay.setVisibility(View.GONE);
			holder.tv_second_huifu.setVisibility(View.GONE);

			holder.tv_second_name.setText(subcomment_user_name
					+ ":");
			name = holder.tv_second_name.getText().toString();
			name += ("  " + mSubcomment.content + "  " + mSubcomment.friendly_time);
		} else {
			holder.tv_second_huifu.setVisibility(View.VISIBLE);
			holder.tv_second_name_replay.setVisibility(View.VISIBLE);
			
			holder.tv_second_name_replay.setText(reply_name
					+ ":");
			holder.tv_second_name.setText(subcomment_user_name);
			// The combined string is built from the TextViews' current text, so the middle part
			// comes from whatever text the layout gives tv_second_huifu.
			name = holder.tv_second_name.getText().toString()
					+ holder.tv_second_huifu.getText().toString()
					+ holder.tv_second_name_replay.getText().toString();
			name += ("  " + mSubcomment.content + "  " + mSubcomment.friendly_time);
		}
		SpannableString word = StringUtils.addStringLight(mContext, name);
		// Only the trailing time is restyled, with 22 and the dsc3c3c3 color. Example: for "Ann:
		// hello  2 min" (length 18) with time "2 min", the range is 13 to 18.
		holder.tv_second_name_content.setText(StringUtils
				.getSizeStyle(word, mContext, "", 22, name.length()
						- mSubcomment.friendly_time.length(), name.length(),
						mContext.getResources().getColor(R.color.dsc3c3c3), 0));

		holder.tv_second_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the row again by its captured position, because the shared mSubcomment
				// field may by now hold another row.
				mSubcomment = subcomments.get(position);
				toPerInfomation(mSubcomment.subcomment_user_id, mSubcomment.subcomment_user_name);
				DsLogUtil.e("info","mSubcomment" + mSubcomment.toString());
			}
		});

		holder.tv_second_name_replay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSubcomment = subcomments.get(position);
				toPerInfomation(mSubcomment.reply_user_id, mSubcomment.reply_user_name);
				DsLogUtil.e("info","mSubcomment" + mSubcomment.toString());
				
			}
		});

		holder.tv_second_name_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A listener must be set before this text is tapped, since toSecondComment calls
				// it directly.
				toSecondComment(subcomments.get(position));
			}
		});
		if (mUserInfo != null) {
			// Only the exact string "1" shows the delete control; any other value, or no stored
			// user info, hides it. Recycled rows get their visibility reset here on every bind.
			if ("1".equals(mUserInfo.PostMaster)) {
				holder.tvDelSedComment.setVisibility(View.VISIBLE);
				holder.tvDelSedComment
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// Records the ids and position first because dialog() returns
									// at once and the request is sent later from the dialog's
									// button handler.
									mClickPostion = position;
									Subcomment mSubcomment = subcomments
											.get(position);
									mDelCommentId = mCardComment.post_comment_id;
									mDelSubcommentId = mSubcomment.post_subcomment_id;
									dialog();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				holder.tvDelSedComment.setVisibility(View.GONE);
			}
		} else {
			holder.tvDelSedComment.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_second_name;
		TextView tvDelSedComment;
		TextView tv_second_huifu;
		TextView tv_second_name_replay;
		TextView tv_second_name_content;
	}

	// 监听回调
	public interface ToSecondCommListenner {
		public void toSecondComm(Subcomment mSubcomment);
	}

	/**
	 * Sets the receiver for content taps; a later call replaces the earlier listener.
	 */
	public void setToSecondCommListenner(ToSecondCommListenner l) {
		mToSecondCommListenner = l;
	}

	// 跳转到个人信息界面
	private void toPerInfomation(String uid, String uname) {
		// Both names use the same extras, so the profile screen receives either the author's or
		// the reply target's id and name.
		mContext.startActivity(new Intent(mContext,
				PersonInfomationActivity.class).putExtra("userid", uid)
				.putExtra("username", uname));
	}

	// 跳转到二级回复
	private void toSecondComment(Subcomment mSubcomment) {
		// Reloads the stored user info into the shared field before notifying the listener.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mToSecondCommListenner.toSecondComm(mSubcomment);
	}

	private void dialog() {
		dialogExit = new ExitDialog(mContext, mOnclcker, 1);
		dialogExit.show();
	}

	/**
	 * Shared by the dialog's buttons and told apart by view id. The mButtonExit button dismisses
	 * the dialog and starts the delete; mButtonCancel only dismisses it.
	 */
	View.OnClickListener mOnclcker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mButtonExit:
				dialogExit.dismiss();
				delCard();
				break;
			case R.id.mButtonCancel:
				dialogExit.dismiss();
				break;
			}
		}
	};

	/**
	 * Sends the session token from freshly read user info as a header, and the post, comment and
	 * sub-comment ids as body fields.
	 */
	protected void delCard() {

		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		params.addHeader("sesstoken", mUserInfo.sesstoken);

		params.addBodyParameter("post_id", mDelId);
		params.addBodyParameter("comment_id", mDelCommentId);
		params.addBodyParameter("sub_comment_id", mDelSubcommentId);
		
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/post/admin/del_sub_comment", params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("onSuccess---focus"
						+ responseInfo.result);
				LogUtils.e("onSuccess---" + responseInfo.result);
				try {
					Result mResult = JsonUtils.getBean(responseInfo.result,
							null, "", Result.class);
					// On success the row is removed by its stored position and the list is
					// redrawn. Any other result or a parse error leaves the list unchanged, and a
					// failed request is only logged.
					if (mResult.res.equals("success")) {
						subcomments.remove(mClickPostion);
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
				LogUtils.e("onFailure-----msg--" + msg);
			}
		});
	}
}
