/*
 * Lists the posts of one circle page by page and lets a logged-in user write and publish a new
 * post. initData takes the circle id and name from the intent, and getCardList posts the page
 * request. fillData then either replaces the list (page 1) or appends to it. AbPullToRefreshView
 * callbacks drive PAGE: a header refresh resets it to 1, and a footer load increments it while the
 * server reports more. The compose panel keeps unsent text as a draft in shared storage, and
 * result code 168 from a post screen reloads the first page.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.QuandongtaiAdapter;
import com.zenratro.expert.data.Circle;
import com.zenratro.expert.data.FocusPost;
import com.zenratro.expert.data.NewCard;
import com.zenratro.expert.data.Quandongtai;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 圈子的帖子列表，发帖
 */
@ContentView(R.layout.card_list)
public class CardListActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener,
		AbPullToRefreshView.OnHeaderRefreshListener {

	private Context mContext;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.tv_voice)
	private TextView tv_voice;
	@ViewInject(R.id.ll_new_card)
	private LinearLayout ll_new_card;// 发帖
	@ViewInject(R.id.et_title)
	private EditText et_title;
	@ViewInject(R.id.et_content)
	private EditText et_content;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	@ViewInject(R.id.mListViewCard)
	private ListView mListViewCard;
	@ViewInject(R.id.mIncludeNull)
	private View mIncludeNull;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.mDSloadview)
	private ZenratroImageView mDSloadview;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	private DsHttpUtils http;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private String mCircle_id;
	private String mCircle_name;
	private String has_voice;
	/**
	 * Backing list of the adapter; only a successful page-1 response clears it.
	 */
	private ArrayList<Quandongtai> mCards = new ArrayList<Quandongtai>();
	private QuandongtaiAdapter mAdapter;
	/** 每页请求数据 */
	private int PAGESIZE = 10;
	/** 当前页码 */
	private int PAGE = 1;
	/**
	 * Whether the server reports a page after the last one loaded. Each successful response sets
	 * it, and onFooterLoad checks it before asking for PAGE + 1.
	 */
	private boolean next = false;
	/**
	 * Set in onStart and cleared in both callbacks; while set, getCardList, footer loads and
	 * header refreshes send no new request.
	 */
	private boolean isRunning = false;
	private boolean isSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		getCardList();
	}

	private void initData() {
		mContext = this;
		http = new DsHttpUtils(mContext);
		mDsShareUtils = new DsShareUtils(mContext);
		mCircle_id = getIntent().getStringExtra("mCircle_id");
		mCircle_name = getIntent().getStringExtra("mCircle_name");
		has_voice = getIntent().getStringExtra("has_voice");
		VoiceIndex mCircle = (VoiceIndex) getIntent().getSerializableExtra("circle");
		if (mCircle != null) {
			// A serialized circle overrides the plain extras. Its circle_id falls back to jumpto,
			// and its name falls back to title, when empty.
			mCircle_id = StringUtils.isNullOrEmpty(mCircle.circle_id) ? mCircle.jumpto : mCircle.circle_id;
			mCircle_name = StringUtils.isNullOrEmpty(mCircle.name) ? mCircle.title : mCircle.name;
		}
		mTVtitle.setText(StringUtils.isNullOrEmpty(mCircle_name) ? "圈子" : mCircle_name);
		// The voice entry shows only when has_voice is "1". Without the extra, has_voice stays
		// null and fillData later takes it from the server's circle.
		tv_voice.setVisibility("1".equals(has_voice) ? View.VISIBLE : View.GONE);
		mAdapter = new QuandongtaiAdapter(mContext, mCards);
		mListViewCard.setAdapter(mAdapter);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setPullRefreshEnable(true);
		mPullRefreshView.setLoadMoreEnable(true);
	}

	@OnClick({ R.id.mIVBack, R.id.tv_new_card, R.id.tv_cancel, R.id.tv_publish, R.id.tv_voice,
			R.id.rl_nodataornetwork })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.tv_new_card:
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
			if (mUserInfo == null) {
				startActivityForResult(new Intent(mContext, LoginActivity.class), 0);
			} else if (ll_new_card.getVisibility() != View.VISIBLE) {
				NewCard mDraft = mDsShareUtils.getEntryForShare("card", NewCard.class);
				if (mDraft != null) {
					et_title.setText(mDraft.title);
					et_content.setText(mDraft.content);
				}
				ll_new_card.setVisibility(View.VISIBLE);
				StringUtils.openKeybord(et_title, mContext);
			}
			break;
		case R.id.tv_cancel:
			// Cancel stores the text as a draft rather than discarding it.
			saveNewCard();
			break;
		case R.id.tv_publish:
			// Title is checked before content, so one message shows per tap; both are trimmed,
			// matching what sendCard sends.
			if (StringUtils.isNullOrEmpty(et_title.getText().toString().trim())) {
				Toast.makeText(mContext, "标题不能为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isNullOrEmpty(et_content.getText().toString().trim())) {
				Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				sendCard();
			}
			break;
		case R.id.tv_voice:
			startActivity(new Intent(mContext, AllVoicesActivity.class).putExtra("type", "2"));
			break;
		case R.id.rl_nodataornetwork:
			if (DSDeviceUtil.isNetworkAvailable(mContext)) {
				// Retry restarts from page 1.
				PAGE = 1;
				getCardList();
			} else {
				Toast.makeText(mContext, "请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/** 收起发帖，未发的内容存为草稿 */
	private void saveNewCard() {
		NewCard mNewCard = new NewCard();
		mNewCard.title = et_title.getText().toString();
		mNewCard.content = et_content.getText().toString();
		// When both fields are empty, writing null removes the stored draft. Otherwise the
		// untrimmed text is kept so reopening restores it exactly.
		if (StringUtils.isNullOrEmpty(mNewCard.title) && StringUtils.isNullOrEmpty(mNewCard.content)) {
			mDsShareUtils.setShareForEntry("card", null);
		} else {
			mDsShareUtils.setShareForEntry("card", mNewCard);
		}
		ll_new_card.setVisibility(View.GONE);
		StringUtils.closeInputSoftState(CardListActivity.this);
	}

	@OnItemClick(R.id.mListViewCard)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Each item's post field is a JSON string parsed into a FocusPost here. A parse
			// failure is caught and nothing opens.
			FocusPost mPost = JsonUtils.getBean(mCards.get(position).post, null, null, FocusPost.class);
			Intent intent = new Intent(mContext, CardDetailActivity.class);
			intent.putExtra("post_id", mPost.post_id);
			// The post's own circle id is preferred, with this screen's id as fallback.
			intent.putExtra("mCircle_id", StringUtils.isNullOrEmpty(mPost.circle_id) ? mCircle_id : mPost.circle_id);
			// CardDetailActivity sets result 168 while it starts up, so leaving it lands in
			// onActivityResult and reloads page 1.
			startActivityForResult(intent, 168);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 帖子：data.posts（post 为帖子，is_readed），data.circle，data.next
	 */
	private void getCardList() {
		if (isRunning) {
			return;
		}
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		// The body carries circle_id, the 1-based PAGE and a fixed size of 10; PAGE must already
		// hold the page wanted.
		params.addBodyParameter("circle_id", mCircle_id);
		params.addBodyParameter("page", "" + PAGE);
		params.addBodyParameter("pagesize", "" + PAGESIZE);
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/circle/posts", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				isRunning = true;
				// The full-screen spinner appears only for a first load into an empty list;
				// refreshes and later pages rely on the pull view's own indicators.
				if (PAGE == 1 && mCards.size() == 0) {
					mIncludeNull.setVisibility(View.VISIBLE);
					rl_nodataornetwork.setVisibility(View.GONE);
					mDSloadview.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("onFailure-----msg--" + msg);
				isRunning = false;
				// A failed later page steps PAGE back so the next footer load asks for it again.
				// For example, if page 3 fails, PAGE returns to 2 and the next load requests 3.
				if (PAGE > 1) {
					PAGE--;
				}
				mPullRefreshView.onFooterLoadFinish();
				mPullRefreshView.onHeaderRefreshFinish();
				// The error view appears only when no posts are shown; otherwise the loaded posts
				// stay visible.
				if (mCards.size() == 0) {
					mDSloadview.setVisibility(View.GONE);
					rl_nodataornetwork.setVisibility(View.VISIBLE);
					mTextViewWord.setText("请检查网络连接");
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isRunning = false;
				fillData(responseInfo.result);
			}
		});
	}

	protected void fillData(String result) {
		// Both indicators are finished whichever gesture started the load.
		mPullRefreshView.onFooterLoadFinish();
		mPullRefreshView.onHeaderRefreshFinish();
		mDSloadview.setVisibility(View.GONE);
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			JSONObject object = new JSONObject(result);
			// A non-success res shows msg and returns before the adapter refresh and the
			// empty-state check, leaving the previous list as it was.
			if (!"success".equals(object.optString("res"))) {
				Toast.makeText(mContext, object.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			// Only page 1 clears the list and reads data.circle. The server's name fills the title
			// only when none came in, and has_voice is taken only when the extra was absent.
			if (PAGE == 1) {
				mCards.clear();
				Circle mCircle = JsonUtils.getBean(result, list, "circle", Circle.class);
				if (mCircle != null) {
					if (StringUtils.isNullOrEmpty(mCircle_name) && !StringUtils.isNullOrEmpty(mCircle.name)) {
						mCircle_name = mCircle.name;
						mTVtitle.setText(mCircle_name);
					}
					if (has_voice == null) {
						has_voice = mCircle.has_voice;
						tv_voice.setVisibility("1".equals(has_voice) ? View.VISIBLE : View.GONE);
					}
				}
			}
			mCards.addAll(JsonUtils.getBeanList(result, list, "posts", Quandongtai.class));
			next = JsonUtils.hasNext(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter.notifyDataSetChanged();
		// An empty result shows the overlay with the no-data image and message; tapping
		// rl_nodataornetwork then reloads page 1.
		if (mCards.size() == 0) {
			mIncludeNull.setVisibility(View.VISIBLE);
			rl_nodataornetwork.setVisibility(View.VISIBLE);
			iv_nodata.setBackgroundResource(R.drawable.nodate_new);
			mTextViewWord.setText("还没有帖子，快来发第一帖吧");
		} else {
			mIncludeNull.setVisibility(View.GONE);
		}
	}

	/** 发帖：circle_id、title、content */
	private void sendCard() {
		if (isSending) {
			return;
		}
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		// Login is checked again at publish time; without a stored user the login screen opens and
		// nothing is sent.
		if (mUserInfo == null) {
			startActivityForResult(new Intent(mContext, LoginActivity.class), 0);
			return;
		}
		isSending = true;
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("circle_id", mCircle_id);
		params.addBodyParameter("title", et_title.getText().toString().trim());
		params.addBodyParameter("content", et_content.getText().toString().trim());
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/post/add", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				isSending = false;
				Toast.makeText(mContext, "发布失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isSending = false;
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if ("success".equals(object.optString("res"))) {
						Toast.makeText(mContext, "发布成功", Toast.LENGTH_SHORT).show();
						// Fields are cleared before saveNewCard, so it finds both empty, removes
						// the draft and closes the panel. Calling it first would store the
						// published text as a draft.
						et_title.setText("");
						et_content.setText("");
						saveNewCard();
						// The first page is then reloaded so the new post appears in the list.
						PAGE = 1;
						getCardList();
					} else {
						Toast.makeText(mContext, object.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// While a load is running, the footer indicator is finished at once, since this gesture
		// starts no request.
		if (isRunning) {
			mPullRefreshView.onFooterLoadFinish();
		} else if (next) {
			// PAGE moves forward before the request, and onFailure steps it back if the page
			// fails.
			PAGE++;
			getCardList();
		} else {
			Toast.makeText(mContext, "已经加载完毕", Toast.LENGTH_SHORT).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		if (isRunning) {
			// The header indicator is finished at once while another load is running, and PAGE is
			// left unchanged.
			mPullRefreshView.onHeaderRefreshFinish();
			return;
		}
		PAGE = 1;
		getCardList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 帖子页返回 168：重新取第一页
		if (resultCode == 168) {
			// Only the result code is checked, not the request code, so any returning screen that
			// sets 168 triggers this reload.
			PAGE = 1;
			getCardList();
		}
	}
}
