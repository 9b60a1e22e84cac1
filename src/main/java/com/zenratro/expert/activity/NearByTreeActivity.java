/*
 * Shows a paged list of nearby users in a Fragment and keeps the app's stored location and badge
 * counts up to date. The first page is requested from initData with the coordinates already stored
 * under "location". Footer pulls fetch further pages, and each response passes through fillData.
 * Tapping a row opens one of two profile screens. Those screens call back through SmsChage to flip
 * that row's is_focused flag. A separate request, getFans, copies badge counters into the stored
 * "download" entry and broadcasts "login_success". The location callbacks only rewrite the stored
 * location, which the next initData reads.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zenratro.expert.adapter.NeatByTreeAdapter;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.Location;
import com.zenratro.expert.data.NearByTree;
import com.zenratro.expert.data.SmsDetailEntity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.manager.DSLocationManager;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 类描述:.   查找身边的大树
 */
public class NearByTreeActivity extends Fragment implements DSLocationManager.LocationListener,
        AbPullToRefreshView.OnFooterLoadListener, SmsChage {

    /**
     * Created in initData and used by both getNeatByTree and getFans, so neither can run before
     * initData.
     */
    private DsHttpUtils http;
    @ViewInject(R.id.mIVBack)
    private ImageView mIVBack;
    @ViewInject(R.id.mTVtitle)
    private TextView mTVtitle;
    /**
     * Started in initData; its two callbacks only write the "location" entry and never trigger a
     * reload.
     */
    private DSLocationManager mLocation;
    private View mInclude;
    private Location mLocationCache;
    private UserInfo mUserInfo;
    @ViewInject(R.id.mListViewNearTree)
    private ListView mListViewNearTree;
    private NeatByTreeAdapter adapter;
    private ArrayList<NearByTree> mNearByTree;
    private View mRootView;
    /**
     * The "0" defaults are replaced from the stored location in initData, then sent as request
     * headers.
     */
    private String Longitude = "0";
    private String Latitude = "0";
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mPullRefreshView;
    private int PAGESIZE = 10;
    /**
     * One-based page number. onFooterLoad raises it, a failed request lowers it again, and PAGE ==
     * 1 tells fillData to replace the list rather than append.
     */
    private int PAGE = 1;
    private DsShareUtils mDsShareUtils;
    private VersionDownLoad mVersion;
    @ViewInject(R.id.mIncludeNull)
    private RelativeLayout mIncludeNull;
    @ViewInject(R.id.mDSloadview)
    private View mDSloadview;
    @ViewInject(R.id.mTextViewWord)
    private TextView mTextViewWord;
    private String order;
    @ViewInject(R.id.rl_nodataornetwork)
    private RelativeLayout rl_nodataornetwork;
    @ViewInject(R.id.iv_nodata)
    private ImageView iv_nodata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection has to follow inflation, because the @ViewInject fields are looked up inside
        // mRootView and initData uses them at once.
        mRootView = inflater.inflate(R.layout.nearbytree, container, false);
        ViewUtils.inject(this, mRootView);
        initData();
        // Registers this fragment with both profile screens, so they can report follow changes by
        // list position.
        PersonInfomationActivity.setmSmsChage(this);
        ProfessorActivity.setmSmsChage(this);
        // Runs after initData because it needs mDsShareUtils and http, which initData creates.
        getFans();
        mInclude = getActivity().findViewById(R.id.mInclude);
        mInclude.setVisibility(View.GONE);
        return mRootView;
    }

    /**
     * The empty-state layout doubles as a retry button and reloads the current PAGE.
     */
    @OnClick(R.id.mIncludeNull)
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.mIncludeNull:
                getNeatByTree();
                break;

            default:
                break;
        }
    }

    private void initData() {
        mLocation = new DSLocationManager(getActivity());
        mLocation.startLocationAndSendMessage();
        mLocation.setSoufunLocationListener(this);
        mInclude = getActivity().findViewById(R.id.mInclude);
        mInclude.setVisibility(View.GONE);
        mIVBack.setVisibility(View.GONE);
        http = new DsHttpUtils(getActivity());
        mNearByTree = new ArrayList<NearByTree>();
        mTVtitle.setText("身边的大树");
        // The adapter wraps this same list instance, so later clear and addAll calls only need
        // notifyDataSetChanged to show.
        adapter = new NeatByTreeAdapter(getActivity(), mNearByTree);
        mListViewNearTree.setAdapter(adapter);
        mDsShareUtils = new DsShareUtils(getActivity());
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        mVersion = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
        mPullRefreshView.setOnFooterLoadListener(this);
        // Only footer loading is enabled; pulling down does nothing here.
        mPullRefreshView.setPullRefreshEnable(false);
        mPullRefreshView.setLoadMoreEnable(true);
        mLocationCache = mDsShareUtils.getEntryForShare("location", Location.class);
        // The location requested above arrives through a callback that only updates the stored
        // entry, so this request uses the coordinates already stored.
        Latitude = mLocationCache.Latitude;
        Longitude = mLocationCache.Longitude;
        PAGE = 1;
        getNeatByTree();
    }

    /**
     * @name getNeatByTree
     * @describe 方法描述：获取身边的树的数据
     */
    private void getNeatByTree() {
        // The session token header is added only when user info is stored; paging goes in the body
        // and the coordinates go in headers.
        RequestParams params = new RequestParams();
        if (mUserInfo != null) {
            params.addHeader("sesstoken", mUserInfo.sesstoken);
        }
        params.addBodyParameter("page", PAGE + "");
        params.addBodyParameter("pagesize", PAGESIZE + "");
        params.addHeader("longitude", "" + Longitude);
        params.addHeader("latitude", "" + Latitude);
        http.send(HttpRequest.HttpMethod.POST, "http://api.example/user/nearby", params, new RequestCallBack<String>() {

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
                // The full-screen loader is shown only for the first page; later pages rely on the
                // footer indicator.
                if (PAGE == 1) {
                    rl_nodataornetwork.setVisibility(View.GONE);
                    mDSloadview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("onFailure-----msg--" + msg);
                mTextViewWord.setText("请检查网络连接");
                mDSloadview.setVisibility(View.GONE);
                rl_nodataornetwork.setVisibility(View.VISIBLE);
                // Undoes the increment from onFooterLoad, so the next footer pull asks for the
                // same page again; page 1 is never lowered.
                if (PAGE > 1) {
                    PAGE--;
                }
                // Ends the footer animation so another load can be triggered.
                mPullRefreshView.onFooterLoadFinish();
            }
        });
    }

    /**
     * @param result
     * @name fillData
     * @describe 方法描述：解析返回的用户列表并刷新界面
     */
    protected void fillData(String result) {
        // Key path for the parser: the user list is read from the "users" field under "data".
        List<String> list = new ArrayList<String>();
        list.add("data");
        try {
            // A first-page response clears the old rows before parsing, so a reload replaces the
            // list instead of duplicating it.
            if (PAGE == 1) {
                mNearByTree.clear();
                adapter.notifyDataSetChanged();
            }
            ArrayList<NearByTree> mNeatByCurr = JsonUtils.getBeanList(result, list, "users",
                    NearByTree.class);
            mNearByTree.addAll(mNeatByCurr);
            // The empty-state view appears only when the first page is empty; an empty later page
            // just shows the "all loaded" toast.
            if (PAGE == 1 && mNearByTree.size() == 0) {
                mDSloadview.setVisibility(View.GONE);
                rl_nodataornetwork.setVisibility(View.VISIBLE);
                mIncludeNull.setVisibility(View.VISIBLE);
                mTextViewWord.setText("亲，附近没有人哦");
                iv_nodata.setBackgroundResource(R.drawable.nodata);
            } else if (mNeatByCurr != null && mNeatByCurr.size() == 0) {
                Toast.makeText(getActivity(), "已经加载完毕", 1000).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a parse exception, so the list redraws and the footer never stays in its
        // loading state.
        adapter.notifyDataSetChanged();
        mPullRefreshView.onFooterLoadFinish();
    }

    /**
     * @param result
     * @name setNewSms
     * @describe 方法描述：保存角标数据并发送广播
     */
    private void setNewSms(String result) {
        try {
            // Re-reads the stored entry so that fields other than the five badge counters keep
            // their saved values. The counters are then copied from data.badges, saved, and
            // announced with the "login_success" broadcast.
            mVersion = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
            List<String> keys = new ArrayList<String>();
            keys.add("data");
            keys.add("badges");
            Badges mBadges = JsonUtils.getBean(result, keys, "", Badges.class);
            mVersion.dialog_badge = mBadges.dialog_badge;
            mVersion.sns_badge = mBadges.sns_badge;
            mVersion.message_badge = mBadges.message_badge;
            mVersion.consult2_badge = mBadges.consult2_badge;
            mVersion.consult_badge = mBadges.consult_badge;
            mDsShareUtils.setShareForEntry("download", mVersion);
            Intent mIntent = new Intent("login_success");
            getActivity().sendBroadcast(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no cases; the back arrow is hidden in initData.
     */
    @OnClick(R.id.mIVBack)
    public void testButtonClick(View v) {

        switch (v.getId()) {

            default:
                break;
        }
    }

    @OnItemClick(R.id.mListViewNearTree)
    public void itemClick(AdapterView<?> parent, View view, int position, long id) {
        NearByTree nearByTree = mNearByTree.get(position);
        Intent intent = new Intent();
        // A value of "1" in either is_pro or is_expert opens ProfessorActivity; every other row
        // opens PersonInfomationActivity.
        if ("1".equals(nearByTree.is_pro) || "1".equals(nearByTree.is_expert)) {
            intent.setClass(getActivity(), ProfessorActivity.class);
        } else {
            intent.setClass(getActivity(), PersonInfomationActivity.class);
        }
        // The "postion" extra is the index that comes back as mComePostion in changeVoice and
        // changeNomal.
        intent.putExtra("postion", position);
        intent.putExtra("userid", nearByTree.user_id);
        intent.putExtra("username", nearByTree.name);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void locationSuccess(BDLocation location, boolean hasCity) {
        Location mLocationSave = new Location();
        // Coordinates are stored as strings because initData copies them straight into the string
        // header fields.
        mLocationSave.Latitude = location.getLatitude() + "";
        mLocationSave.Longitude = location.getLongitude() + "";
        String mSelectCity;
        mSelectCity = location.getCity();
        // A missing city name is replaced by the fixed default, so SelectCity is never saved as
        // null.
        if (mSelectCity == null) {
            mSelectCity = "北京";
        }
        mLocationSave.SelectCity = mSelectCity;
        mDsShareUtils.setShareForEntry("location", mLocationSave);

    }

    @Override
    public void locationError() {
        Location mLocationSave = new Location();
        // On failure, fixed default coordinates and city are stored, so the next initData still
        // finds a location entry.
        mLocationSave.Latitude = 39.5427 + ""; // 默认为北京
        mLocationSave.Longitude = 116.2317 + "";
        String mSelectCity;
        mSelectCity = "北京";
        mLocationSave.SelectCity = mSelectCity;
        mDsShareUtils.setShareForEntry("location", mLocationSave);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // A multiple of ten rows is taken to mean the last page was full. For example, 20 rows
        // requests page 3, while 23 rows shows the toast and requests nothing.
        if (mNearByTree.size() % 10 == 0) {
            PAGE++;
            getNeatByTree();
        } else {
            Toast.makeText(getActivity(), "已经加载完毕", 1000).show();
            mPullRefreshView.onFooterLoadFinish();
        }

    }

    private void getFans() {
        // Reloads user info; without it no badge request is sent. Failures are only logged.
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        if (mUserInfo != null) {
            http.send(HttpRequest.HttpMethod.POST, "http://api.example/user/" + mUserInfo.user_id + "/fansnum", new RequestCallBack<String>() {

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    LogUtils.e("onLoading---");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.e("onSuccess---fans" + responseInfo.result);
                    setNewSms(responseInfo.result);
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

    /**
     * Left empty; this list has no use for message events.
     */
    @Override
    public void add(SmsDetailEntity mSmsEntity, int mComePostion) {

    }

    @Override
    public void clear(int mComePostion) {

    }

    @Override
    public void changeVoice(int mComePostion) {
        // Sets the flag at the index the profile screen received as "postion"; changeNomal below
        // sets "1" instead, and both redraw the list.
        mNearByTree.get(mComePostion).is_focused = "0";
        adapter.notifyDataSetChanged();

    }

    @Override
    public void changeNomal(int mComePostion) {
        mNearByTree.get(mComePostion).is_focused = "1";
        adapter.notifyDataSetChanged();
    }

}
