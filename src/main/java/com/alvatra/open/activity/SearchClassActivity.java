/*
 * Searches for users by keyword and, depending on how the screen was opened, either returns the
 * chosen user to the caller or adds that user through a server request. Pressing Enter or tapping
 * a history row records the keyword in the local database with joinin, then calls toSeach with
 * FIRST_PAGE. Pull-to-refresh restarts from page 1, and reaching the end of the list loads the
 * next page while the last response said more pages exist. currentPage is shared by toSeach, its
 * callbacks and fillDataList, which uses it to decide whether to replace or append results.
 * mHistoryData is the single backing list for the history adapter, so it is always cleared and
 * refilled in place.
 */
package com.alvatra.open.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenratro.expert.adapter.HistoryhAdapter;
import com.zenratro.expert.data.UserHistory;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;
import com.alvatra.open.adapter.AddUserAdapter;
import com.alvatra.open.bean.UserData;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.search_class)
public class SearchClassActivity extends BaseActivity implements
        BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Page modes for toSeach: FIRST_PAGE sets currentPage to 1 and shows the spinner,
     * LOAD_MORE_PAGE increments it, and NO_PAGE_CHANGE matches neither branch, so the page stays
     * as it is.
     */
    public static final int FIRST_PAGE = 1;
    public static final int LOAD_MORE_PAGE = 2;
    public static final int NO_PAGE_CHANGE = 3;
    @ViewInject(R.id.mEditTextSearch)
    private EditText mEditTextSearch;
    @ViewInject(R.id.mImageViewImageView)
    private ImageView mImageViewImageView;
    @ViewInject(R.id.mTextViewHistory)
    private TextView mTextViewHistory;
    @ViewInject(R.id.mImageViewSeach)
    private ImageView mImageViewSeach;
    @ViewInject(R.id.mHistory)
    private LinearLayout mHistory;
    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.rv_search_list)
    private RecyclerView rv_search_list;
    /**
     * Looked up by hand in initData rather than injected, so it is null until initData has run.
     */
    private ListView mListViewgHistroy;
    private HistoryhAdapter otherAdapter;
    private DbUtils db;
    private DsHttpUtils http;
    private String vid;
    /**
     * Value 1 means mHistoryData holds stored history with a trailing clear-history row; value 2
     * means it holds auto-complete suggestions. clickListView reads it to decide what the last row
     * does.
     */
    protected int listType;
    private int PAGESIZE = 10;
    /**
     * Shared by reference with otherAdapter, so it must be mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<String> mHistoryData = new ArrayList<String>();
    /**
     * Page number of the most recent request; it stays 0 until the first search and is rolled back
     * when a load-more request fails.
     */
    private int currentPage = 0;//加载更多分页 起始页

    /**
     * Receives the delayed message posted in initData and opens the soft keyboard on the search
     * field once the window is shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6603:
                    StringUtils.openKeybord(mEditTextSearch, SearchClassActivity.this);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Keeps the field's look in step with its content: when it is empty, the field is dimmed and
     * the history panel and clear icon are hidden; otherwise the clear icon is shown at full
     * opacity.
     */
    TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils.isNullOrEmpty(s.toString())) {
                mEditTextSearch.setAlpha((float) 0.6);
                mHistory.setVisibility(View.GONE);
                mImageViewImageView.setVisibility(View.GONE);
            } else {
                mImageViewImageView.setVisibility(View.VISIBLE);
                mEditTextSearch.setAlpha(1);
            }
        }
    };
    private DsShareUtils mDsShareUtils;
    private Context mContext;
    private int type;
    private UserData mSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These LogUtils settings are static, so the tag prefix and the suppression of info-level
        // logs apply to every LogUtils caller in the process, not only this screen.
        LogUtils.customTagPrefix = "tree";
        LogUtils.allowI = false;
        // Must run before initData, which dereferences the injected views and would throw a
        // NullPointerException if they were still null.
        ViewUtils.inject(this);
        initData();
    }

    private void registerListner() {
        mListViewgHistroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                clickListView(position);
            }

        });
    }

    @OnKey(R.id.mEditTextSearch)
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN half of Enter is handled, so one key press starts one search
        // instead of two; an empty field is ignored.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            String keyword = mEditTextSearch.getText().toString();
            if (!StringUtils.isNullOrEmpty(keyword)) {
                joinin(keyword);
                toSeach(keyword, FIRST_PAGE);
            }
        }
        // Returning false leaves the event unconsumed, so the EditText still receives its normal
        // key handling.
        return false;
    }

    /**
     * In history mode the last row is the label that getSqlData appends. For example, three stored
     * names give four rows, and tapping position 3 clears the history instead of searching.
     */
    private void clickListView(int position) {

        if (listType == 1) {
            if (position == mHistoryData.size() - 1) {
                toClearHistory();
            } else {
                clickItem(mHistoryData, position);
            }
        } else {

            clickItem(mHistoryData, position);
        }
    }

    private void clickItem(ArrayList<String> list, int position) {
        // The watcher is detached while the text is set in code so afterTextChanged does not react
        // to it; the icon and opacity it would set are applied by hand, and the watcher is
        // attached again afterwards.
        mEditTextSearch.removeTextChangedListener(mWatcher);
        mImageViewImageView.setVisibility(View.VISIBLE);
        mEditTextSearch.setText(list.get(position));
        mEditTextSearch.requestFocus();
        // Puts the cursor after the last character of the chosen keyword.
        mEditTextSearch.setSelection(list.get(position).length());
        mEditTextSearch.setAlpha(1);
        mEditTextSearch.addTextChangedListener(mWatcher);
        joinin(list.get(position));
        toSeach(list.get(position), FIRST_PAGE);
    }

    /**
     * Removes every UserHistory row and hides the panel; the in-memory list is rebuilt only on the
     * next getSqlData call.
     */
    private void toClearHistory() {
        try {
            mImageViewImageView.setVisibility(View.GONE);
            db.deleteAll(UserHistory.class);
            mHistory.setVisibility(View.GONE);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    @OnClick({R.id.mIVBack, R.id.mEditTextSearch, R.id.mImageViewSeach,
            R.id.mImageViewImageView})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.mIVBack:
                cancelKeyboard();
                finish();
                break;
            // Tapping the field reloads the history from the database and shows the panel only
            // when at least one entry exists.
            case R.id.mEditTextSearch:
                getSqlData();
                if (mHistoryData.size() > 0) {
                    mImageViewImageView.setVisibility(View.VISIBLE);
                    mListViewgHistroy.setVisibility(View.VISIBLE);
                    mHistory.setVisibility(View.VISIBLE);
                    mTextViewHistory.setVisibility(View.VISIBLE);
                }
                otherAdapter.notifyDataSetChanged();
                break;

            case R.id.mImageViewImageView:
                // Clearing the text also fires the watcher, which dims the field and hides the
                // clear icon.
                mEditTextSearch.setText("");
                mHistory.setVisibility(View.GONE);

                break;
        }

    }

    /**
     * Rebuilds mHistoryData from the stored records and switches the adapter to history mode. The
     * clear-history label is appended only when at least one record exists, so an empty table, a
     * null result or a DbException leaves the list empty with no clear row.
     */
    private void getSqlData() {
        mHistoryData.clear();
        listType = 1;
        otherAdapter.setHistory(true);
        List<UserHistory> list = new ArrayList<UserHistory>();
        try {
            list = db.findAll(UserHistory.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (!(list == null || list.size() == 0)) {
            for (UserHistory history : list
                    ) {
                mHistoryData.add(history.name);
            }
            mHistoryData.add("清除历史记录");
        }


    }

    /**
     * Deletes every stored record whose name equals the keyword before saving the new one, so
     * searching the same word twice leaves a single entry. When findAll returns null, the record
     * is saved directly.
     */
    private void joinin(String string) {
        String mdata = string;

        UserHistory his = new UserHistory();

        his.name = mdata;
        his.setId(32423);
        try {
            if (db.findAll(UserHistory.class) != null) {
                for (UserHistory data : db.findAll(UserHistory.class)) {
                    if (his.name.equals(data.name)) {
                        db.delete(data);

                    }
                }
                db.saveBindingId(his);
            } else {
                db.saveBindingId(his);
            }


        } catch (DbException e) {
            e.printStackTrace();
        }


    }

    private void cancelKeyboard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);
    }

    /**
     * Reads the "mid" extra used by the add-user request and the "type" extra that chooses what
     * the add button does. With the default type 0, neither add branch runs.
     */
    private void initData() {
        mContext = this;
        mDsShareUtils = new DsShareUtils(this);
        vid = getIntent().getStringExtra("mid");
        type = getIntent().getIntExtra("type", 0);
        db = DbUtils.create(this);
        http = new DsHttpUtils(this);
        mEditTextSearch.setHint("搜索你要找的人");
        otherAdapter = new HistoryhAdapter(this, mHistoryData);
        mListViewgHistroy = (ListView) findViewById(R.id.mListViewgHistroy);
        mListViewgHistroy.setAdapter(otherAdapter);
        mEditTextSearch.addTextChangedListener(mWatcher);
        // 延迟弹出软键盘
        mHandler.sendEmptyMessageDelayed(6603,
                100);
        registerListner();
        initNewData();
    }

    /**
     * Reads data.auto_complete and, unless type is 1, turns it into suggestion rows by stripping
     * brackets and quotes and splitting on commas. For example, ["ab","cd"] becomes "ab,cd" and
     * then two rows. An empty value switches to history mode without touching the list.
     */
    protected void fillData(String result, int type) {
        try {
            JSONObject json = new JSONObject(result);
            JSONObject msg = json.optJSONObject("data");

            if (type != 1) {
                String mHotSeach = msg.optString("auto_complete")
                        .replace("[", "").replace("]", "")
                        .replace("\"", "");
                if (StringUtils.isNullOrEmpty(mHotSeach)) {
                    listType = 1;
                    otherAdapter.setHistory(true);
                } else {
                    listType = 2;
                    otherAdapter.setHistory(false);
                    mTextViewHistory.setVisibility(View.GONE);
                    mHistoryData.clear();
                    String[] mHotSeachc = mHotSeach.split(",");
                    LogUtils.e(mHotSeach);
                    for (int i = 0; i < mHotSeachc.length; i++) {
                        mHistoryData.add(mHotSeachc[i]);
                    }
                    if (mHistoryData.size() > 0) {
                        mHistory.setVisibility(View.VISIBLE);
                    }
                }
                otherAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the page, pagesize and keyword as a POST. For a load-more call the page is incremented
     * before sending, and onFailure decrements it so a retry asks for the same page. For example,
     * with page 2 shown, load-more requests page 3, and if that fails currentPage returns to 2.
     */
    protected void toSeach(String keyword, final int type) {
        //page     用户请求的当前页
        //pagesize 用户请求的分页大小
        if (type == LOAD_MORE_PAGE) {
            currentPage++;
        } else if (type == FIRST_PAGE) {
            currentPage = 1;
            swipeLayout.setRefreshing(true);
        }

        // Hides the keyboard on every search, including refresh and load-more, so it does not
        // cover the results.
        cancelKeyboard();

        RequestParams params = new RequestParams();
        params.addBodyParameter("page", currentPage + "");
        params.addBodyParameter("pagesize", PAGESIZE + "");
        params.addBodyParameter("keyword", keyword);
        http.send(HttpRequest.HttpMethod.POST, "http://api.example/agree/search_user", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        LogUtils.e("onLoading---");

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("onSuccess---" + responseInfo.result);
                        // fillDataList runs before the spinner stops and reads currentPage to
                        // choose between replacing and appending.
                        fillDataList(responseInfo.result);
                        mHistory.setVisibility(View.GONE);
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onStart() {
                        LogUtils.e("onStart---");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("onFailure-----msg--" + msg);
                        if (type == LOAD_MORE_PAGE) {
                            currentPage--;
                        }
                        mHistory.setVisibility(View.GONE);
                        swipeLayout.setRefreshing(false);
                    }
                });

    }

    //===================数据请求===========
    private DsHttpUtils mDsHttpUtils; // 网络请求工具类


    /**
     * Creates a second HTTP helper that only getState uses, and wires the swipe layout to
     * onRefresh before the adapter is built.
     */
    private void initNewData() {
        mDsHttpUtils = new DsHttpUtils(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setVisibility(View.VISIBLE);
        initAdapter();
    }


    /**
     * Parses the response with fastjson into UserData. On a parse error it shows a toast and
     * returns, leaving the list and mHasNextPage unchanged. Page 1 replaces the adapter's data;
     * any later page is appended, and mHasNextPage takes the server's next flag.
     */
    protected void fillDataList(String result) {
        DsLogUtil.e("search", "result" + result);
        try {
            mSearch = com.alibaba.fastjson.JSONObject.parseObject(result, UserData.class);
        } catch (Exception e) {
            Toast.makeText(this, "数据解析错误", Toast.LENGTH_SHORT).show();
            return;
        }
        mHasNextPage = mSearch.data.next;

        if (currentPage == FIRST_PAGE) {
            mSearchClassAdapter.setNewData(mSearch.data.users);
        } else {
            mSearchClassAdapter.addData(mSearch.data.users);
            mSearchClassAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onRefresh() {
        swipeLayout.setRefreshing(true);
        // Mode 1 resets currentPage to page 1 and requests it with the field's current
        // text.
        toSeach(mEditTextSearch.getText().toString(), FIRST_PAGE);
    }

    /**
     * False until the first successful response, so a load-more request before any results have
     * arrived goes to the no-more-pages branch.
     */
    private boolean mHasNextPage;
    private boolean isEnd = false;

    @Override
    public void onLoadMoreRequested() {
        // Posting to the RecyclerView runs the check in a later main-thread message instead of
        // inside the adapter's own callback.
        rv_search_list.post(new Runnable() {
            @Override
            public void run() {
                if (mHasNextPage) {
                    // Tells the adapter that more pages may follow, then requests the next page
                    // with the field's current text.
                    mSearchClassAdapter.notifyDataChangedAfterLoadMore(true);
                    toSeach(mEditTextSearch.getText().toString(), LOAD_MORE_PAGE);
                } else {
                    mSearchClassAdapter.notifyDataChangedAfterLoadMore(false);
                    View footerView = null;
                    mSearchClassAdapter.addFooterView(footerView);
                }
            }
        });
    }

    /**
     * The adapter starts with null data and is filled by fillDataList. Child clicks on the add
     * button are routed by the type extra read in initData.
     */
    private void initAdapter() {
        rv_search_list.setLayoutManager(new LinearLayoutManager(this));
        mSearchClassAdapter = new AddUserAdapter(this, null);
        rv_search_list.setAdapter(mSearchClassAdapter);
        mSearchClassAdapter.setOnRecyclerViewItemChildClickListener(new BaseQuickAdapter.OnRecyclerViewItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                UserData.DataBean.UsersBean qlBean = (UserData.DataBean.UsersBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.tv_add_user://添加用户：返回所选用户或直接添加
                        // Type 1 hands the chosen user back to the caller as the "user" extra with
                        // result code 8888 and closes the screen; type 2 sends the add request and
                        // stays open until it succeeds.
                        if (type == 1) {
                            setResult(8888, new Intent().putExtra("user", qlBean));
                            finish();
                        } else if (type == 2) {
                            getState(qlBean);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Set in onStart and cleared in onSuccess and onFailure, so taps made while an add request is
     * in flight are ignored.
     */
    private boolean isRunningStartState;
    private AddUserAdapter mSearchClassAdapter;

    /**
     * The session token header is added only when a stored UserInfo exists; the request targets
     * the id from the "mid" extra. A "success" result shows a confirmation and closes the screen;
     * any other result shows the server's msg.
     */
    public void getState(UserData.DataBean.UsersBean qlBean) {
        if (!isRunningStartState) {
            RequestParams params = new RequestParams();
            UserInfo mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
            if (mUserInfo != null) {
                params.addHeader("sesstoken", mUserInfo.sesstoken);
            }

            params.addBodyParameter("uid", "" + qlBean.uid);
            mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
                    "https://api.example/meeting/add_user/" + vid,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException httpException, String s) {
                            isRunningStartState = false;
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            isRunningStartState = false;

                            DsLogUtil.e("onSuccess", "responseInfo ----" + responseInfo.result);
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                                String res = jsonObject.optString("res");
                                String msg = jsonObject.optString("msg");
                                String data = jsonObject.optString("data");
                                // optString returns an empty string for a missing key, so a
                                // response without "res" goes to the else branch and shows msg,
                                // which may also be empty.
                                if (res.equals("success")) {
                                    Toast.makeText(mContext, "添加成功", Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // Any parse problem, including a body that is not a JSON object,
                                // ends here with a short toast, and the screen stays open.
                                Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onStart() {
                            isRunningStartState = true;
                            super.onStart();
                        }

                        @Override
                        public void onCancelled() {
                            super.onCancelled();
                        }

                        @Override
                        public void onLoading(long l, long l1, boolean b) {
                            super.onLoading(l, l1, b);

                        }
                    });
        }
    }
}
