/*
 * Lists the followers of a user, ten per page, from the user/{id}/fans endpoint, and fetches more
 * pages as the footer is pulled. initData takes the user from the "userid" extra, or else from the
 * stored login, sets the title to match, and requests page 1 through getNeatByTree. fillData
 * appends each parsed page to mNearByTree, and onFooterLoad judges from that list's size whether
 * another page exists. Tapping a row opens ProfessorActivity or PersonInfomationActivity for that
 * follower.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.NeatByTreeAdapter;
import com.zenratro.expert.data.NearByTree;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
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

/**
 * 粉丝列表
 */
@ContentView(R.layout.nearbytree)
public class FocusFensi extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener {

  @ViewInject(R.id.mIVBack)
  private ImageView mIVBack;
  @ViewInject(R.id.mTVtitle)
  private TextView mTVtitle;
  private double Longitude = 0;
  private double Latitude = 0;
  private NeatByTreeAdapter adapter;
  @ViewInject(R.id.mListViewNearTree)
  private ListView mListViewNearTree;
  @ViewInject(R.id.mPullRefreshView)
  private AbPullToRefreshView mPullRefreshView;

  private ArrayList<NearByTree> mNearByTree;
  private int PAGESIZE = 10;
  private int PAGE = 1;
  private UserInfo mUserInfo;
  private DsHttpUtils http;
  private DsShareUtils mDsShareUtils;
  @ViewInject(R.id.mDSloadview)
  private View mDSloadview;
  @ViewInject(R.id.iv_nodata)
  private ImageView iv_nodata;
  @ViewInject(R.id.mIncludeNull)
  private RelativeLayout mIncludeNull;
  @ViewInject(R.id.mTextViewWord)
  private TextView mTextViewWord;
  @ViewInject(R.id.rl_nodataornetwork)
  private RelativeLayout rl_nodataornetwork;

  private String mUserId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtils.customTagPrefix = "tree";
    LogUtils.allowI = false;
    ViewUtils.inject(this);

    initData();
  }

  private void initData() {
    mDsShareUtils = new DsShareUtils(this);
    http = new DsHttpUtils(this);
    mNearByTree = new ArrayList<NearByTree>();
    adapter = new NeatByTreeAdapter(this, mNearByTree);

    mUserId = getIntent().getStringExtra("userid");
    mPullRefreshView.setOnFooterLoadListener(this);
    mPullRefreshView.setPullRefreshEnable(false);
    mPullRefreshView.setLoadMoreEnable(true);

    mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);

    // When the extra is missing, the list shows the signed-in user's own followers, titled "我的粉丝".
    // When an id was passed in, the title is "粉丝".
    if (mUserId == null) {
      if (mUserInfo != null) {
        mUserId = mUserInfo.user_id;
      }
      mTVtitle.setText("我的粉丝");
    } else {
      mTVtitle.setText("粉丝");
    }
    adapter.setmType(1);
    mListViewNearTree.setAdapter(adapter);

    getNeatByTree();
  }

  @OnClick(R.id.mIVBack)
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.mIVBack:
        finish();
        break;
    }
  }

  private void getNeatByTree() {
    RequestParams params = new RequestParams();
    // The sesstoken header is sent only when a stored Userinfo exists. Page and pagesize go in the
    // POST body.
    if (mUserInfo != null) {
      params.addHeader("sesstoken", mUserInfo.sesstoken);
    }
    params.addBodyParameter("page", PAGE + "");
    params.addBodyParameter("pagesize", PAGESIZE + "");

    // mUserId goes straight into the URL path, so initData must set it before this call.
    http.send(HttpRequest.HttpMethod.POST, "http://apidev.example/user/" + mUserId + "/fans", params, new RequestCallBack<String>() {

      @Override
      public void onLoading(long total, long current, boolean isUploading) {
        LogUtils.e("onLoading---");
      }

      @Override
      public void onSuccess(ResponseInfo<String> responseInfo) {
        LogUtils.e("onSuccess---" + responseInfo.result);
        mIncludeNull.setVisibility(View.GONE);
        fillData(responseInfo.result);

      }

      @Override
      public void onStart() {
        LogUtils.e("onStart---");
        mTextViewWord.setText("");
      }

      @Override
      public void onFailure(HttpException error, String msg) {
        LogUtils.e("onFailure-----msg--" + msg);
        mTextViewWord.setText("请检查网络连接");
        mDSloadview.setVisibility(View.GONE);
        rl_nodataornetwork.setVisibility(View.VISIBLE);
        // Lowering PAGE lets the next footer pull retry the same page. For example, a failed page
        // 4 leaves PAGE at 3, and the next pull raises it to 4 again.
        if (PAGE > 1) {
          PAGE--;
        }
        mPullRefreshView.onFooterLoadFinish();
      }
    });
  }

  /**
   * Clears the list on page 1 so that a first load replaces the rows, then appends the parsed
   * "fans" rows. On any exception it shows a load-failure toast and keeps the rows already listed.
   */
  protected void fillData(String result) {
    List<String> list = new ArrayList<String>();
    list.add("data");
    try {

      if (PAGE == 1) {
        mNearByTree.clear();
        adapter.notifyDataSetChanged();
      }
      ArrayList<NearByTree> mNeatByCurr = JsonUtils
          .getBeanList(result, list, "fans", NearByTree.class);

      mNearByTree.addAll(mNeatByCurr);

      // An empty first page swaps in the empty-state panel and image. An empty later page only
      // shows the finished toast.
      if (PAGE == 1 && mNearByTree.size() == 0) {
        mIncludeNull.setVisibility(View.VISIBLE);
        mTextViewWord.setText("亲，你还没有粉丝啊");
        mDSloadview.setVisibility(View.GONE);
        rl_nodataornetwork.setVisibility(View.VISIBLE);
        iv_nodata.setBackgroundResource(R.drawable.nodata);
      } else {
        if (mNeatByCurr != null && mNeatByCurr.size() == 0) {
          Toast.makeText(this, "已经加载完毕", 1000).show();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
    }

    // This runs on both the success path and the exception path, so the footer load is finished
    // after either one.
    adapter.notifyDataSetChanged();
    mPullRefreshView.onFooterLoadFinish();
  }

  @OnClick(R.id.mIVBack)
  public void testButtonClick(View v) {
    switch (v.getId()) {
      case R.id.mIVBack:
        finish();
        break;
    }
  }

  @OnItemClick(R.id.mListViewNearTree)
  public void itemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent = new Intent();
    NearByTree nearByTree = mNearByTree.get(position);
    // If either flag is "1", the row opens ProfessorActivity. Whichever screen opens, the extras
    // carry the follower's id and name.
    if ("1".equals(nearByTree.is_pro) || "1".equals(nearByTree.is_expert)) {
      intent.setClass(this, ProfessorActivity.class);
    } else {
      intent.setClass(this, PersonInfomationActivity.class);
    }
    intent.putExtra("userid", nearByTree.user_id);
    intent.putExtra("username", nearByTree.name);
    startActivity(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only result code 250 changes the title, setting it to the "city" extra of the returned
    // intent.
    if (resultCode == 250) {
      mTVtitle.setText(data.getStringExtra("city"));
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onFooterLoad(AbPullToRefreshView view) {
    // No more-pages flag is kept here: a row count that is a multiple of 10 counts as a full last
    // page. With 20 rows, PAGE goes to 3 and a request is sent. With 15 rows, the finished toast
    // shows and the footer load ends.
    if (mNearByTree.size() % 10 == 0) {
      PAGE++;
      getNeatByTree();
    } else {
      Toast.makeText(this, "已经加载完毕", 1000).show();
      mPullRefreshView.onFooterLoadFinish();
    }
  }
}
