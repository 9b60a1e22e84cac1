/*
 * Shows the user's circles, or recommended ones, in a list whose footer opens the add-circle
 * screen, and keeps the host activity's title in step with the first circle. The root view is
 * built once and cached, so setup runs once while getFans and the title check run on each
 * onCreateView. getCircleIndex posts to the circle index endpoint, and its callbacks swap loader,
 * list and retry panel and refill mCircles in place. onActivityResult either takes a list back
 * from the add-circle screen or reloads, and getFans copies badge counts into stored settings and
 * broadcasts them.
 */
package com.zenratro.expert.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.activity.AddCircleActivity;
import com.zenratro.expert.activity.CardListActivity;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.adapter.CircleAdapter;
import com.zenratro.expert.adapter.VideoViewPagerAdapter;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.Circle;
import com.zenratro.expert.data.FristCircle;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleFragment extends Fragment {

    private View mRootView;
    private Context mContext;
    private ListView mListViewSns;
    private List<Circle> mCircles;
    private CircleAdapter mCircleAdapter;
    private BitmapUtils mBitmapUtils;
    private RelativeLayout rl_nodataornetwork;
    private View mDSloadview;
    private TextView mTextViewWord;
    private DsHttpUtils http;
    private DsShareUtils mDsShareUtils;
    private UserInfo mUserInfo;
    private View circle_footer;
    private TextView mTitle;
    private View mInclude;
    private VideoViewPagerAdapter mViewPagerAdapter;
    LayoutInflater inflater;
    private View view;
    private ViewPager mViewPagerVideo;
    private int currentPage = 0;
    /**
     * Set in onStart and cleared in both success and failure; only the retry panel's click checks
     * it before sending another request.
     */
    private boolean isRunning = false;
    /**
     * Static, so any code can ask for a reload on the next onCreateView; a successful load clears
     * it.
     */
    public static boolean isChange = false;
    /**
     * Last parsed response; null until the first successful load, which toAddCircle checks.
     */
    FristCircle mFristCircle;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached across onCreateView calls, so inflation, view lookup, data setup and
        // listeners happen once per fragment instance.
        if (mRootView == null) {
            mContext = getActivity();
            mRootView = inflater.inflate(R.layout.fragment_circle, null);
            // The footer must exist before initViews adds it to the list and registerListener
            // hooks its click.
            circle_footer = inflater.inflate(R.layout.circle_footer, null);
            this.inflater = inflater;
            initViews(mRootView);
            initData();
            registerListener();
        }

        // Runs on every view creation, not only the first.
        getFans();

        // These views belong to the host activity's layout, which must contain both ids or the
        // next line fails.
        mTitle = ((TextView) getActivity().findViewById(R.id.mTVtitle));
        mInclude = getActivity().findViewById(R.id.mInclude);

        mInclude.setVisibility(View.VISIBLE);

        // A cached view still attached to its old container must be detached, since Android
        // refuses to add a view that already has a parent.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // On first creation the request is still in flight and mCircles is empty, so this yields
        // the recommended title and parseCicle sets the real one when data arrives; a logged-in
        // user whose first circle has is_focused "1" sees 我的圈子.
        if (mUserInfo == null) {
            mTitle.setText("推荐的圈子");
        } else if (mCircles == null || mCircles.size() == 0) {
            mTitle.setText("推荐的圈子");
        } else if (mCircles.get(0).is_focused.equals("1")) {//是否关注过
            mTitle.setText("我的圈子");
        } else {
            mTitle.setText("推荐的圈子");
        }
        // Reload only when some code flagged a change.
        if (isChange) {
            getCircleIndex(false);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化views对象
     */

    private void initViews(View view) {
        mListViewSns = (ListView) view.findViewById(R.id.mListViewSns);
        rl_nodataornetwork = (RelativeLayout) view.findViewById(R.id.rl_nodataornetwork);
        mDSloadview = view.findViewById(R.id.mDSloadview);
        mTextViewWord = (TextView) view.findViewById(R.id.mTextViewWord);
        mTextViewWord.setText("");
        // Added here, before initData calls setAdapter, because older ListView versions require
        // footers to be added before an adapter is set.
        mListViewSns.addFooterView(circle_footer);
    }

    /**
     * 注册监听
     */

    private void registerListener() {

        circle_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从sp读取用户信息
                mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
                if (mUserInfo == null) {
                    // Request code 0 is matched in onActivityResult only when the result code is
                    // 50005, which reloads the list.
                    startActivityForResult(new Intent(mContext, LoginActivity.class), 0);
                } else {
                    toAddCircle();
                }
            }
        });

        mListViewSns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mCircles directly because the list has no header views.
                startActivity(new Intent(mContext,CardListActivity.class).
                        putExtra("mCircle_id",mCircles.get(position).circle_id).
                        putExtra("mCircle_name",mCircles.get(position).name).
                        putExtra("has_voice",mCircles.get(position).has_voice));
            }
        });

        rl_nodataornetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only with a network and no request already running.
                if (DSDeviceUtil.isNetworkAvailable(mContext)) {
                    if (!isRunning) {
                        getCircleIndex(true);
                    }
                }
            }
        });

    }

    /**
     * 初始化网络请求，并且请求数据
     */
    private void initData() {
        http = new DsHttpUtils(mContext);
        mDsShareUtils = new DsShareUtils(mContext);
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        mCircles = new ArrayList<Circle>();
        // The adapter keeps this same list, so later code clears and refills it in place instead
        // of assigning a new one.
        mCircleAdapter = new CircleAdapter(mContext, mCircles, false);
        mBitmapUtils = new BitmapUtils(mContext);
        mListViewSns.setAdapter(mCircleAdapter);
        getCircleIndex(true);
    }

    /**
     * 根据请求结果更新(获取圈子)
     */

    private void getCircleIndex(final boolean isCallback) {
        RequestParams params = new RequestParams();
        // Read fresh per request so the token reflects the latest login; without a user the
        // request goes out with no token header.
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);

        if (mUserInfo != null) {
            params.addHeader("sesstoken", mUserInfo.sesstoken);
        }

        http.send(HttpRequest.HttpMethod.POST, "http://api.example/circle/index/v2", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.e("onStart---");
                rl_nodataornetwork.setVisibility(View.GONE);
                mDSloadview.setVisibility(View.VISIBLE);
                isRunning = true;
            }


            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtils.e("onLoading---");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                new JSONException(arg0.result);

                isRunning = false;
                isChange = false;
                mListViewSns.setVisibility(View.VISIBLE);
                mDSloadview.setVisibility(View.GONE);
                // parseCicle returns its FristCircle even when parsing stops part way, keeping
                // whatever fields were set before the exception.
                mFristCircle = parseCicle(arg0.result);

                // Refilled in place; the notify below redraws from the shared list.
                mCircles.clear();
                if (mFristCircle != null) {
                    mCircles.addAll(mFristCircle.getmCricles());
                }

                mCircleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                LogUtils.e("onFailure-----msg--" + arg1);
                isRunning = false;
                // On failure the list is hidden and the retry panel shown; tapping it calls
                // getCircleIndex again.
                mListViewSns.setVisibility(View.GONE);
                rl_nodataornetwork.setVisibility(View.VISIBLE);
                mDSloadview.setVisibility(View.GONE);
                mTextViewWord.setText("请检查网络连接");
            }

        });
    }

    /**
     * Reads data.is_recommented with org.json and the data.circles array through JsonUtils, then
     * sets the title from the first circle; for {"data":{"is_recommented":"0","circles":[...]}}
     * the result holds "0" and the parsed list.
     */
    private FristCircle parseCicle(String json) {
        List<String> list = new ArrayList<>();
        List<String> listso = new ArrayList<>();
        FristCircle mFristCircle = new FristCircle();
        list.add("data");
        listso.add("data");
        listso.add("version");


        try {
            JSONObject jsonObject = new JSONObject(json);
            String data = jsonObject.optString("data");
            JSONObject jsonObject2 = new JSONObject(data);
            mFristCircle.is_recommented = jsonObject2.optString("is_recommented");
            // This local shadows the field; onSuccess copies the result into the field's list.
            List<Circle> mCircles = null;
            mCircles = JsonUtils.getBeanList(json, list, "circles", Circle.class);
            mFristCircle.setmCricles(mCircles);

            // An empty circles array throws here after setmCricles already ran, so the caught
            // exception leaves the title unchanged but the empty list stored.
            if (mCircles.get(0).is_focused.equals("1")) {//判断是是否是推荐圈子
                mTitle.setText("我的圈子");
            } else {
                mTitle.setText("推荐的圈子");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mFristCircle;
    }

    /**
     * 根据返回结果更新界面
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mCircles is null until initData has run, so results arriving before that are ignored.
        if(mCircles!=null) {
            // Result code 50005 forces a full reload whatever request produced it.
            if (resultCode == 50005) {
                mCircles.clear();
                getCircleIndex(false);
            } else if (requestCode == 10086 && data != null) {
                mCircles.clear();
                List<Circle> list = (List<Circle>) data.getSerializableExtra("circle_list");
                mCircles.addAll(list);
                if (mCircles.size() == 0) {
                    mTitle.setText("推荐的圈子");
                    getCircleIndex(false);
                } else {
                    mTitle.setText("我的圈子");
                    // Marks the data as non-recommended so the next toAddCircle passes the current
                    // list along.
                    mFristCircle.is_recommented = "0";
                }
                mCircleAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing before the first successful load; when is_recommented is "0" it also passes the
     * current list, which must be Serializable, and results come back under request code 10086.
     */
    private void toAddCircle() {
        if (mFristCircle == null) {
            return;
        }
        if (mFristCircle.is_recommented.equals("0")) {
            startActivityForResult(new Intent(mContext, AddCircleActivity.class).
                    putExtra("is_recommented", mFristCircle.is_recommented).
                    putExtra("circle_list", (Serializable) mCircles), 10086);
        } else {
            startActivityForResult(new Intent(mContext, AddCircleActivity.class).
                            putExtra("is_recommented", mFristCircle.is_recommented),
                    10086);
        }
    }
    /**
     * Copies the five badge counts from data.badges into the stored "download" VersionDownLoad
     * entry, saves it back and broadcasts "login_success" so listeners can refresh; any failure,
     * including no stored entry, ends in the catch before anything is saved or sent.
     */
    private void setNewSms(String json) {
        VersionDownLoad mVersion = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
        Badges mBadges;
        try {
            List<String> listso1 = new ArrayList<String>();
            listso1.add("data");
            listso1.add("badges");
            mBadges = JsonUtils.getBean(json, listso1, "", Badges.class);
            mVersion.dialog_badge = mBadges.dialog_badge;
            mVersion.sns_badge = mBadges.sns_badge;
            mVersion.consult2_badge = mBadges.consult2_badge;
            mVersion.message_badge = mBadges.message_badge;
            mVersion.consult_badge = mBadges.consult_badge;
            mDsShareUtils.setShareForEntry("download", mVersion);
            Intent mIntent = new Intent("login_success");
            getActivity().sendBroadcast(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only runs for a logged-in user; the response goes to setNewSms and a failure is only logged.
     */
    private void getFans(){
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);

        if (mUserInfo!=null) {
            // The user id is placed in the path, and no token header is sent with this request.
            http.send(HttpRequest.HttpMethod.POST, "http://api.example/user/"+mUserInfo.user_id+"/fansnum", new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    LogUtils.e("onStart---");
                }


                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    LogUtils.e("onLoading---");
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    LogUtils.e("onSuccess---fans"+arg0.result);
                    setNewSms(arg0.result);
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    LogUtils.e("onFailure-----msg--" + arg1);
                }
            });
        }
    }
}
