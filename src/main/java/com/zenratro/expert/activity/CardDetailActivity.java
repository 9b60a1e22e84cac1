/*
 * Shows one post with its comments and their second-level replies, and sends new comments or
 * replies. onCreate injects the views, initData builds the list header and adapter and reads the
 * post id, and getCardDetail fetches the post; its callback fills the header and rebuilds
 * mComments through fillData. The reply target in mReplyComment and mReplySub is set by taps on
 * the post header, on a comment's reply button or on a second-level reply. sendComment reads that
 * target to choose between commenting on the post and replying. The isRunning and isSending flags
 * hold back a second load or send while one is in flight.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.adapter.SecondCommentAdapter;
import com.zenratro.expert.data.CardComment;
import com.zenratro.expert.data.CardDetail;
import com.zenratro.expert.data.Subcomment;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.LVForSV;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情：正文、评论与二级回复，发表评论（回到调用者时结果为 168）
 */
@ContentView(R.layout.card_detail)
public class CardDetailActivity extends BaseActivity {

	private Context mContext;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mListViewComment)
	private ListView mListViewComment;
	@ViewInject(R.id.include_nodate)
	private View include_nodate;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.mDSloadview)
	private ZenratroImageView mDSloadview;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.mEditTextPingLun)
	private EditText mEditTextPingLun;
	@ViewInject(R.id.mTextVuewSend)
	private TextView mTextVuewSend;

	private ImageView iv_author;
	private TextView tv_author, tv_time, tv_title, tv_content, tv_comment_num;
	private DsHttpUtils http;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private String mPostId;
	/**
	 * Backing list of CommentAdapter. A successful load replaces its contents, and sending a
	 * top-level comment inserts at index 0.
	 */
	private ArrayList<CommentItem> mComments = new ArrayList<CommentItem>();
	private CommentAdapter mCommentAdapter;
	/** 正在回复的评论，与其中被回复的二级评论；都为空时评论帖子 */
	private CommentItem mReplyComment;
	private Subcomment mReplySub;
	/**
	 * Set in the request's onStart and cleared on success or failure; while set, getCardDetail
	 * returns without a request.
	 */
	private boolean isRunning = false;
	/**
	 * Set before a comment request goes out and cleared in both callbacks, so repeated taps on
	 * send post at most one comment at a time.
	 */
	private boolean isSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		getCardDetail();
	}

	private void initData() {
		mContext = this;
		http = new DsHttpUtils(mContext);
		mDsShareUtils = new DsShareUtils(mContext);
		mPostId = getIntent().getStringExtra("post_id");
		mTVtitle.setText("帖子详情");
		// The header row shows the post itself. As a ListView header it sits above the adapter
		// rows and is not counted in mComments.
		View header = LayoutInflater.from(mContext).inflate(R.layout.card_detail_header, null);
		iv_author = (ImageView) header.findViewById(R.id.iv_author);
		tv_author = (TextView) header.findViewById(R.id.tv_author);
		tv_time = (TextView) header.findViewById(R.id.tv_time);
		tv_title = (TextView) header.findViewById(R.id.tv_title);
		tv_content = (TextView) header.findViewById(R.id.tv_content);
		tv_comment_num = (TextView) header.findViewById(R.id.tv_comment_num);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the post clears any reply target, so the next send comments on the post
				// itself.
				setReply(null, null);
			}
		});
		mListViewComment.addHeaderView(header);
		mCommentAdapter = new CommentAdapter();
		mListViewComment.setAdapter(mCommentAdapter);
		// 调用者收到 168 后刷新
		setResult(168);
	}

	@OnClick({ R.id.mIVBack, R.id.mTextVuewSend, R.id.rl_nodataornetwork })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mTextVuewSend:
			// Whitespace-only text counts as empty, matching the trimmed content that sendComment
			// sends.
			if (mEditTextPingLun.getText().toString().trim().length() == 0) {
				Toast.makeText(mContext, "评论不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// The stored user is re-read on every send, so a login made on another screen takes
			// effect. Without a stored user the login screen opens and nothing is sent.
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
			if (mUserInfo == null) {
				startActivityForResult(new Intent(mContext, LoginActivity.class), 0);
			} else {
				sendComment();
			}
			break;
		case R.id.rl_nodataornetwork:
			// Tapping the retry area reloads only when the device reports a network connection.
			if (DSDeviceUtil.isNetworkAvailable(mContext)) {
				getCardDetail();
			} else {
				Toast.makeText(mContext, "请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A null comment means comment on the post: the hint resets and the keyboard is left alone.
	 * With a comment, the hint names the second-level author when mSub is given, otherwise the
	 * comment's author, as in "回复 name:". Focus and the keyboard then move to the input.
	 */
	private void setReply(CommentItem mComment, Subcomment mSub) {
		mReplyComment = mComment;
		mReplySub = mSub;
		if (mComment == null) {
			mEditTextPingLun.setHint("写评论...");
		} else {
			mEditTextPingLun.setHint("回复 " + (mSub != null ? mSub.subcomment_user_name : mComment.name) + ":");
			mEditTextPingLun.requestFocus();
			StringUtils.openKeybord(mEditTextPingLun, mContext);
		}
	}

	/**
	 * 帖子：data.post（author 为作者），data.comments（subcomments 为二级评论）
	 */
	private void getCardDetail() {
		// Also returns without a request when no post id came in the intent, leaving the layout as
		// inflated.
		if (isRunning || StringUtils.isNullOrEmpty(mPostId)) {
			return;
		}
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			// The session token is added only when a user is stored, so the post can be read while
			// logged out.
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		// The post id is URL-encoded because it is appended to the request path.
		http.send(HttpRequest.HttpMethod.POST, "http://apidev.example/post/" + Uri.encode(mPostId), params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						isRunning = true;
						// On start the overlay shows the spinner with the retry area hidden.
						// Failure swaps the spinner for the retry area, and success hides the
						// whole overlay.
						include_nodate.setVisibility(View.VISIBLE);
						rl_nodataornetwork.setVisibility(View.GONE);
						mDSloadview.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						isRunning = false;
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						mTextViewWord.setText("点击重新加载");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isRunning = false;
						include_nodate.setVisibility(View.GONE);
						fillData(responseInfo.result);
					}
				});
	}

	private void fillData(String json) {
		DsLogUtil.e("info", "card detail---" + json);
		List<String> listso = new ArrayList<String>();
		listso.add("data");
		listso.add("post");
		try {
			JSONObject object = JSON.parseObject(json);
			// Any res other than success shows the server's msg and returns before the adapter
			// refresh, so the previous comments and count stay on screen.
			if (!"success".equals(object.getString("res"))) {
				Toast.makeText(mContext, object.getString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			// 作者是一段 JSON，取头像、名字、类型
			CardDetail mCardDetail = JsonUtils.getBean(json, listso, "", CardDetail.class);
			// author holds a JSON string, not an object. Its head_photo, name and type overwrite
			// the bean's fields only when that string is non-empty.
			if (!StringUtils.isNullOrEmpty(mCardDetail.author)) {
				JSONObject author = JSON.parseObject(mCardDetail.author);
				mCardDetail.head_photo = author.getString("head_photo");
				mCardDetail.name = author.getString("name");
				mCardDetail.type = author.getString("type");
			}
			tv_author.setText(mCardDetail.name == null ? "" : mCardDetail.name);
			if (!StringUtils.isNullOrEmpty(mCardDetail.head_photo)) {
				BitmapHelp.getBitmapUtils(mContext, 2).display(iv_author, mCardDetail.head_photo);
			}
			// Title, content and time are read from the raw data.post object, with null shown as
			// an empty string. Content passes through StringUtils.addStringLight before display.
			JSONObject post = object.getJSONObject("data").getJSONObject("post");
			tv_title.setText(post.getString("title") == null ? "" : post.getString("title"));
			tv_content.setText(StringUtils.addStringLight(mContext,
					post.getString("content") == null ? "" : post.getString("content")));
			tv_time.setText(post.getString("friendly_time") == null ? "" : post.getString("friendly_time"));
			// Cleared just before rebuilding, so a reload replaces the list instead of appending
			// to it. A missing comments array leaves the list empty.
			mComments.clear();
			JSONArray comments = object.getJSONObject("data").getJSONArray("comments");
			for (int i = 0; comments != null && i < comments.size(); i++) {
				mComments.add(new CommentItem(comments.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after a parse exception too, so any comments parsed before the failure are shown
		// and counted.
		mCommentAdapter.notifyDataSetChanged();
		tv_comment_num.setText("评论 " + mComments.size());
	}

	/**
	 * 评论帖子：post_id、content；回复：再加 comment_id，回复二级评论时加 reply_user_id
	 */
	private void sendComment() {
		if (isSending) {
			return;
		}
		isSending = true;
		// The reply target is captured at send time. The success callback therefore adds the reply
		// under the comment chosen then, even if the user picks another target while the request
		// runs.
		final CommentItem mComment = mReplyComment;
		RequestParams params = new RequestParams();
		// Precondition: mUserInfo is non-null, as the send handler's login check sets it just
		// before this call.
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("post_id", mPostId);
		params.addBodyParameter("content", mEditTextPingLun.getText().toString().trim());
		String url = "http://api.example/post/comment";
		// With a target comment, the request goes to the sub-comment endpoint with that comment's
		// id. reply_user_id is added only when answering a second-level reply.
		if (mComment != null) {
			url = "http://api.example/post/sub_comment";
			params.addBodyParameter("comment_id", mComment.comment.post_comment_id);
			if (mReplySub != null) {
				params.addBodyParameter("reply_user_id", mReplySub.subcomment_user_id);
			}
		}
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				isSending = false;
				Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isSending = false;
				try {
					JSONObject object = JSON.parseObject(responseInfo.result);
					if (!"success".equals(object.getString("res"))) {
						Toast.makeText(mContext, object.getString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject data = object.getJSONObject("data");
					if (mComment == null) {
						// A new top-level comment goes in at index 0 so it shows first, and the
						// header count is updated. A reply is instead appended to the target's
						// subcomments, and getView shows that list once it is non-empty.
						mComments.add(0, new CommentItem(data.getJSONObject("comment")));
						tv_comment_num.setText("评论 " + mComments.size());
					} else {
						mComment.subcomments.add(data.getObject("subcomment", Subcomment.class));
					}
					mCommentAdapter.notifyDataSetChanged();
					// Text and reply target are cleared only on success, so a failed send keeps
					// the typed text for another try.
					mEditTextPingLun.setText("");
					setReply(null, null);
					StringUtils.closeInputSoftState(CardDetailActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 一条评论 */
	private class CommentItem {
		CardComment comment = new CardComment();
		String name, avatar, content, time;
		ArrayList<Subcomment> subcomments = new ArrayList<Subcomment>();
		/**
		 * Created lazily by getView once per comment and then kept, so recycled rows reuse it
		 * instead of building a new adapter on each bind.
		 */
		SecondCommentAdapter adapter;

		/**
		 * A missing subcomments array leaves the list empty, which makes getView hide the
		 * second-level list for this comment.
		 */
		CommentItem(JSONObject object) {
			comment.post_comment_id = object.getString("post_comment_id");
			name = object.getString("comment_user_name");
			avatar = object.getString("comment_user_avatar");
			content = object.getString("content");
			time = object.getString("friendly_time");
			JSONArray subs = object.getJSONArray("subcomments");
			if (subs != null) {
				subcomments.addAll(subs.toJavaList(Subcomment.class));
			}
		}
	}

	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public CommentItem getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row children are looked up once and cached in a ViewHolder tag; recycled rows reuse
			// them, and every field is rebound below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.card_comment_item, parent, false);
				holder = new ViewHolder();
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
				holder.lv_second = (LVForSV) convertView.findViewById(R.id.lv_second);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listeners below capture this item, so a tap on a recycled row acts on the
			// comment the row currently shows.
			final CommentItem mComment = mComments.get(position);
			holder.tv_name.setText(mComment.name == null ? "" : mComment.name);
			holder.tv_content.setText(StringUtils.addStringLight(mContext, mComment.content == null ? "" : mComment.content));
			holder.tv_time.setText(mComment.time == null ? "" : mComment.time);
			BitmapHelp.getBitmapUtils(mContext, 2).display(holder.iv_avatar, mComment.avatar);
			holder.tv_reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setReply(mComment, null);
				}
			});
			if (mComment.adapter == null) {
				mComment.adapter = new SecondCommentAdapter(mComment.subcomments, mContext, mComment.comment, mPostId);
				mComment.adapter.setToSecondCommListenner(new SecondCommentAdapter.ToSecondCommListenner() {
					@Override
					public void toSecondComm(Subcomment mSubcomment) {
						setReply(mComment, mSubcomment);
					}
				});
			}
			holder.lv_second.setAdapter(mComment.adapter);
			// The second-level list is hidden for a comment with no replies and shown again on the
			// next bind after one is added.
			holder.lv_second.setVisibility(mComment.subcomments.size() == 0 ? View.GONE : View.VISIBLE);
			return convertView;
		}

		class ViewHolder {
			ImageView iv_avatar;
			TextView tv_name, tv_content, tv_time, tv_reply;
			LVForSV lv_second;
		}
	}
}
