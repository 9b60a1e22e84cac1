/*
 * Drives a course search screen: a keyword submitted with Enter or picked from the list under the
 * box is stored in the local UserHistory table by joinin, then posted by toSeach as page, pagesize
 * and keyword to the search endpoint. fillDataList parses the reply's data.slides into VoiceIndex
 * rows, replacing them on page 1 and appending on later pages, and footer pulls keep asking for
 * pages until one comes back empty. Tapping the box loads the stored history into mHistoryData,
 * which is shared with the auto-complete suggestions, and listType records which of the two it
 * holds. PAGE, mKeyword and isEnd carry the paging state between the request, its callbacks and
 * the footer listener.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.AllProAdapter_bak;
import com.zenratro.expert.adapter.HistoryhAdapter;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.UserHistory;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.zenratro.killer.whale.R;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.search)
public class SearchClassActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener {
    /**
     * The injected fields stay null until ViewUtils.inject runs in onCreate, so no view may be
     * touched before that call.
     */
    @ViewInject(R.id.mEditTextSearch)
    private EditText mEditTextSearch;
    @ViewInject(R.id.mGridViewHot)
    private GridView mGridViewHot;
    @ViewInject(R.id.mImageViewImageView)
    private ImageView mImageViewImageView;
    @ViewInject(R.id.mImageViewSeach)
    private ImageView mImageViewSeach;
    @ViewInject(R.id.mTextViewHistory)
    private TextView mTextViewHistory;
    @ViewInject(R.id.mListViewActionSearch)
    private ListView mListViewActionSearch;
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mPullRefreshView;
    @ViewInject(R.id.mListViewgHistroy)
    private ListView mListViewgHistroy;
    @ViewInject(R.id.mHistory)
    private LinearLayout mHistory;
    /**
     * One list backs the panel for both history and suggestions; in history mode its last element
     * is the clear label added by getSqlData, and otherAdapter wraps this same instance, so every
     * change needs notifyDataSetChanged.
     */
    private ArrayList<String> mHistoryData = new ArrayList<>();
    private HistoryhAdapter otherAdapter;
    private DbUtils db;

    /**
     * initData replaces this list before creating actionListAdapter on it, and later code only
     * mutates it in place, so the adapter keeps seeing the rows that fillDataList fills.
     */
    private ArrayList<VoiceIndex> mProfresorEntitys = new ArrayList<VoiceIndex>();
    private AllProAdapter_bak actionListAdapter;


    private VoiceIndex mVoiceIndex;
    private DsHttpUtils http;
    /**
     * 1 means the panel shows stored history with a trailing clear row; 2 means it shows server
     * suggestions, where every row is a keyword.
     */
    protected int listType;
    /**
     * Page numbers start at 1: a new search resets PAGE to 1, a footer pull raises it, and a
     * failed request lowers it again.
     */
    private int PAGE = 1;
    private int PAGESIZE = 10;
    private int position;


    @Override
    protected void onCreate(Bundle arg0) {
        // inject must run before initData, because initData uses the bound views straight away.
        super.onCreate(arg0);
        LogUtils.customTagPrefix = "tree";
        LogUtils.allowI = false;
        ViewUtils.inject(this); // 注入view和事件
        initData();
    }

    @OnItemClick({R.id.mListViewgHistroy,R.id.mGridViewHot,R.id.mListViewActionSearch})
    public void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on the hot grid do nothing; history and suggestion rows go through clickListView;
        // result rows open a screen that depends on their jumptype.
        switch (parent.getId()) {
            case R.id.mGridViewHot:
                break;
            case R.id.mListViewgHistroy:

                clickListView(position);
                break;
            case R.id.mListViewActionSearch:

                if (mProfresorEntitys.get(position).jumptype.equals("voice")) {
                    mVoiceIndex = mProfresorEntitys.get(position);
                    // A voice item whose state is "2" opens ClientActivity with its vid under
                    // request code 0; any other voice state opens the intro with jumpto and owner
                    // under request code 1.
                    if (mProfresorEntitys.get(position).state.equals("2")) {
                        startActivityForResult(new Intent(this, ClientActivity.class).putExtra("mClassId", mProfresorEntitys.get(position).vid), 0);
                    } else {
                        startActivityForResult(new Intent(this, VoiceClassIntroActivity.class).putExtra("voice", mProfresorEntitys.get(position).jumpto).putExtra("owner", mProfresorEntitys.get(position).owner), 1);
                    }
                } else if (mProfresorEntitys.get(position).jumptype.equals("video")) {
                    // A video item only passes its jumpto, wrapped in a new Slide, and a jumptype
                    // that is neither voice nor video opens nothing.
                    Slide vedio = new Slide();
                    vedio.jumpto = mProfresorEntitys.get(position).jumpto;
                    startActivity(new Intent(this, VideoDetailActivity.class).putExtra("vedio", vedio));
                }

                break;
            default:
                break;
        }
    }

    @OnKey(R.id.mEditTextSearch)
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter searches, so the matching key-up cannot send the same search
        // twice; returning false leaves the event to the default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            final String string = mEditTextSearch.getText().toString();
            if (!StringUtils.isNullOrEmpty(string)) {
                // PAGE must be 1 before toSeach, or fillDataList would append the new keyword's
                // results to the old list instead of replacing it.
                PAGE = 1;
                joinin(string);
                toSeach(string);
            }
        }
        return false;
    }

    private void clickListView(int position) {
        // In history mode the last row is the clear label, so with three stored entries the list
        // has size 4 and position 3 wipes the history while positions 0 to 2 search.
        if (listType == 1) {
            if (position == (mHistoryData.size() - 1))
                toClearHistory();
            else
                clickItem(mHistoryData, position);
        } else {
            clickItem(mHistoryData, position);

        }

    }

    private void clickItem(ArrayList<String> list, int position) {
        // The watcher is detached so that setting the text in code does not fire afterTextChanged;
        // the clear icon and full alpha it would have set are applied here by hand before it is
        // attached again.
        mEditTextSearch.removeTextChangedListener(mWatcher);
        mImageViewImageView.setVisibility(View.VISIBLE);
        mEditTextSearch.setText(list.get(position));
        mEditTextSearch.requestFocus();
        // The cursor goes to the end of the chosen keyword, so typing continues after it.
        mEditTextSearch.setSelection(list.get(position).length());
        mEditTextSearch.setAlpha(1.0f);
        mEditTextSearch.addTextChangedListener(mWatcher);
        PAGE = 1;
        joinin(list.get(position));
        toSeach(list.get(position));
    }

    private void toClearHistory() {
        try {
            mImageViewImageView.setVisibility(View.GONE);
            // Only the database rows are removed; mHistoryData keeps its old entries until
            // getSqlData reloads it on the next tap of the box.
            db.deleteAll(UserHistory.class);
            mHistory.setVisibility(View.GONE);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.mIVBack, R.id.mEditTextSearch, R.id.mImageViewSeach, R.id.mImageViewImageView})
    private void onclick(View v) {
        switch (v.getId()) {
            // The keyboard is hidden before finish, while the box still has a window token.
            case R.id.mIVBack:
                cancelKeyboard();
                finish();
                break;
            case R.id.mEditTextSearch:
                // Each tap reloads the history from the database, and the panel only opens when at
                // least one entry exists; the results list is hidden so the two do not overlap.
                getSqlData();
                if (mHistoryData.size() > 0) {// 判断是否有历史记录
                    mImageViewImageView.setVisibility(View.VISIBLE);
                    mListViewgHistroy.setVisibility(View.VISIBLE);
                    mHistory.setVisibility(View.VISIBLE);
                    mListViewActionSearch.setVisibility(View.GONE);
                    mPullRefreshView.setVisibility(View.GONE);
                    mTextViewHistory.setVisibility(View.VISIBLE);
                }
                otherAdapter.notifyDataSetChanged();
                break;
            case R.id.mImageViewImageView:
                // Emptying the text makes mWatcher hide this clear icon and dim the box.
                mEditTextSearch.setText("");
                mHistory.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void getSqlData() {
        // The list is rebuilt from nothing on every call and the adapter is switched to history
        // mode before the data arrives.
        mHistoryData.clear();
        listType = 1;
        otherAdapter.setHistory(true);
        List<UserHistory> list = new ArrayList<UserHistory>();
        try {
            // If the query throws, the empty list created above is kept; a null result is handled
            // by the check below.
            list = db.findAll(UserHistory.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list != null && list.size() != 0) {
            for (UserHistory history : list) {
                mHistoryData.add(history.name);
            }
            // The clear label is added only when the table has rows, so an empty table leaves the
            // panel list empty and clickListView never treats a row as the clear row.
            mHistoryData.add("清除历史记录");
        }
    }

    /**
     * 加入数据
     */
    private void joinin(String string) {
        UserHistory history;
        history = new UserHistory();
        history.name = string;
        history.setId(32423);
        try {
            // Any stored row with the same name is deleted before the new one is saved, so
            // searching the same keyword twice leaves a single history entry.
            List<UserHistory> list = db.findAll(UserHistory.class);
            if (list == null) {
                db.saveBindingId(history);
            } else {
                List<UserHistory> aList = db.findAll(UserHistory.class);

                for (UserHistory sample : aList) {
                    if (history.name.equals(sample.name)) {
                        db.delete(sample);
                    }
                }
                db.saveBindingId(history);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消键盘
     */
    private void cancelKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed through the search box's window token, which works whichever view
        // has focus.
        imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);
    }

    private void initData() {
        // The database and HTTP helpers are created first, since joinin and toSeach use them on
        // every search.
        db = DbUtils.create(this);
        http = new DsHttpUtils(this);
        mEditTextSearch.setHint("输入课程关键字，老师名字");
        //////////////hotgridview
        mGridViewHot.setVisibility(View.GONE);

        // The refresh view only loads more at the footer; pull-down refresh is turned off.
        mPullRefreshView.setOnFooterLoadListener(this);
        mPullRefreshView.setPullRefreshEnable(false);
        mPullRefreshView.setLoadMoreEnable(true);
        /////////////// 适配
        otherAdapter = new HistoryhAdapter(this, mHistoryData);
        mListViewgHistroy.setAdapter(otherAdapter);
        mProfresorEntitys = new ArrayList<VoiceIndex>();
        actionListAdapter = new AllProAdapter_bak(this, mProfresorEntitys, 2);
        mListViewActionSearch.setAdapter(actionListAdapter);

        mEditTextSearch.addTextChangedListener(mWatcher);

        // Message 6603 opens the keyboard on the search box 100 ms later, through mHandler on the
        // main thread.
        mHandler.sendEmptyMessageDelayed(6603, 100);
    }

    TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text dims the box to 0.6 alpha and hides both the panel and the clear icon;
            // any text restores full alpha and shows the icon.
            if (StringUtils.isNullOrEmpty(s.toString())) {
                mEditTextSearch.setAlpha(0.6f);
                mHistory.setVisibility(View.GONE);
                mImageViewImageView.setVisibility(View.GONE);
            } else {
                mImageViewImageView.setVisibility(View.VISIBLE);
                mEditTextSearch.setAlpha(1.0f);
            }
        }
    };

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 6603 is the only message handled; any other code is ignored.
            switch (msg.what) {
                case 6603:
                    StringUtils.openKeybord(mEditTextSearch, SearchClassActivity.this);
                    break;

                default:
                    break;
            }
        }
    };



    // 列表
    protected void fillData(String result, int type) {
        JSONObject object;
        try {
            object = new JSONObject(result);
            JSONObject msg = object.optJSONObject("data");
            // A type of 1 skips parsing entirely, and an empty auto_complete value only switches
            // to history mode without touching the list.
            if (type != 1) {
                // The array text is flattened by stripping brackets and quotes, so ["java","math"]
                // becomes java,math and is split into two entries.
                String mHotSeach = msg.optString("auto_complete").replace("[", "").replace("]", "").replace("\"", "");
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
                    for (int i = 0; i < mHotSeachc.length; i++)
                        mHistoryData.add(mHotSeachc[i]);
                    if (mHistoryData.size()>0)
                    mHistory.setVisibility(View.VISIBLE);
                }
                otherAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /****************************************** 搜索 ******************************************/

    protected void toSeach(String keyword) {
        // The keyword is kept so that footer pulls request later pages of this search even after
        // the box text changes.
        mKeyword = keyword;
        cancelKeyboard();
        RequestParams params = new RequestParams();
        params.addBodyParameter("page", "" + PAGE);
        params.addBodyParameter("pagesize", "" + PAGESIZE);
        params.addBodyParameter("keyword", keyword);
        // Page, page size and keyword go as POST body parameters; the reply is handled in the
        // callbacks below.
        http.send(HttpRequest.HttpMethod.POST,
                "http://api.example/voice/search",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        LogUtils.e("onLoading---");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("onSuccess---" + responseInfo.result);
                        // The reply is parsed before the panel is hidden, so the results list is
                        // already filled when the panel disappears.
                        fillDataList(responseInfo.result);
                        mHistory.setVisibility(View.GONE);
                    }

                    @Override
                    public void onStart() {
                        LogUtils.e("onStart---");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("onFailure-----msg--" + msg);
                        // A failed page is undone, so if page 3 fails PAGE drops back to 2 and the
                        // next footer pull asks for page 3 again; page 1 is never lowered below 1.
                        if (PAGE > 1)
                            PAGE--;
                        mHistory.setVisibility(View.GONE);
                        // The footer has to be released on failure too, or its loading state would
                        // never end.
                        mPullRefreshView.onFooterLoadFinish();
                    }
                });


    }

    // 列表
    protected void fillDataList(String result) {
        // A first page clears the old results and the end flag; every later page is appended.
        if (PAGE == 1) {
            mProfresorEntitys.clear();
            isEnd = false;
        }

        List<String> list = new ArrayList<String>();
        ArrayList<VoiceIndex> professorItems = new ArrayList<VoiceIndex>();

        list.add("data");
        try {
            professorItems = JsonUtils.getBeanList(result, list, "slides", VoiceIndex.class);
            // Only an empty page marks the end: with PAGESIZE 10, a page of 4 rows still allows
            // one more request, and the empty reply to that one sets isEnd.
            if (professorItems.size() == 0)
                isEnd = true;
            mProfresorEntitys.addAll(professorItems);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mProfresorEntitys.size() > 0) {
            mHistory.setVisibility(View.GONE);
            mListViewActionSearch.setVisibility(View.VISIBLE);
            mPullRefreshView.setVisibility(View.VISIBLE);
        } else {
            mListViewActionSearch.setVisibility(View.GONE);
            mPullRefreshView.setVisibility(View.GONE);
            mHistory.setVisibility(View.GONE);
        }
        actionListAdapter.notifyDataSetChanged();

        // Only a fresh search scrolls back to the top; appended pages leave the scroll position
        // alone.
        if (PAGE == 1)
            mListViewActionSearch.setSelection(0);
        mPullRefreshView.onFooterLoadFinish();
    }

    /**
     * Set when a page comes back empty and cleared by the next first page; while it is set, footer
     * pulls only show a toast.
     */
    private boolean isEnd = false;
    private String mKeyword;

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // The next page is requested with the keyword that started the search, not with whatever
        // the search box holds now.
        if (!isEnd) {
            PAGE++;
            // Before any search has run, mKeyword is null, so the current box text is used
            // instead.
            String string = mKeyword != null ? mKeyword : mEditTextSearch.getText().toString();
            toSeach(string);
        } else {
            // At the end the footer is released straight away, as no request is sent.
            Toast.makeText(SearchClassActivity.this, "已经加载完毕", 1000).show();
            mPullRefreshView.onFooterLoadFinish();
        }
    }

}
