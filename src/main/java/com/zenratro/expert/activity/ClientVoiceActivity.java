/*
 * Lets the user write a text evaluation with a star rating and post it to the server, with an
 * emoji panel that swaps places with the soft keyboard under the input box. onCreate wires views
 * first, then reads the intent and helpers, then builds the four emoji pages, then attaches
 * listeners; the later steps rely on the fields set by the earlier ones. The listeners share
 * mIsFaceShow and isTitle and post codes to mHandler, which shows the panel (1200, 1204), hides
 * the keyboard (1202, 1204) or finishes (1205). A successful POST returns a parsed VoicePinglun
 * under result code 16888 and, when the "isPlay" extra was set, also opens ClientActivity.
 */
package com.zenratro.expert.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.FaceAdapter;
import com.zenratro.expert.adapter.FacePageAdeapter;
import com.zenratro.expert.adapter.SelectedImageGridAdapter;
import com.zenratro.expert.data.NewCard;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VoicePinglun;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CirclePageIndicator;
import com.zenratro.expert.view.PhotoDialog;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ClientVoiceActivity extends BaseActivity {

    /**
     * Guards the emoji toggle: while true, tapping iv_jianpan only shows a toast. Every assignment
     * in this class sets it to false.
     */
    private boolean isTitle;
    private Context mContext;

    /**
     * Index of the emoji page last selected in the pager, updated by the indicator's page listener
     * and passed along with an item position on each emoji tap.
     */
    private int mEmotionPage = 0;
    /**
     * True while the emoji panel is meant to be up. It drives the toggle icon, the input's bottom
     * margin and which of keyboard or panel a tap on the input brings back.
     */
    private boolean mIsFaceShow = false;
    public ArrayList<String> selectPics = new ArrayList<String>();
    private boolean isRunning = false;
    protected UserInfo mUserInfo = new UserInfo();
    private DsHttpUtils mDsHttpUtils;
    private ViewPager mFaceViewPager;
    private CirclePageIndicator indicator;
    private Dialog mProcessDialog;
    private PhotoDialog saveDialog;
    private PhotoDialog dialog;
    private EditText mEditTextInput;
    private LinearLayout mTVSend;
    private SelectedImageGridAdapter mSelectedImageGridAdapter;
    private InputMethodManager mInputMethodManager;
    private LinearLayout mFaceRoot;
    private ImageView iv_jianpan;
    private ImageView iv_back;
    private ImageView iv_yincang;
    private List<String> mFaceMapKeys;
    private TextView mTVtitle;
    private RatingBar mRatingBar;
    /**
     * Class id from the intent. It is used to build the evaluate URL and is passed on to
     * ClientActivity.
     */
    private String mClassId;
    private DsShareUtils mDsShareUtils;
    /**
     * Read from the "mVoiceType" extra, default 0, and passed to AppConstant.getUrl along with the
     * class id.
     */
    private int mVoiceType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clientlevel);
        mContext = this;
        initViews();
        initData();
        initFacePage();
        registerListener();
    }

    /**
     * Asks for the keyboard to be visible when the window opens and for the window to resize
     * around it.
     */
    private void showKeyboardOnEntry() {
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initViews() {
        mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mEditTextInput = (EditText) findViewById(R.id.mEditTextInput);
        mTVSend = (LinearLayout) findViewById(R.id.mLinearLayoutShare);
        iv_jianpan = (ImageView) findViewById(R.id.iv_jianpan);
        mRatingBar = (RatingBar) findViewById(R.id.mRatingBar);
        mTVtitle = (TextView) findViewById(R.id.mTVtitle);
        iv_yincang = (ImageView) findViewById(R.id.iv_yincang);
        iv_back = (ImageView) findViewById(R.id.mIVBack);
        mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
        showKeyboardOnEntry();

    }

    private void initData() {
        // Reads the three intent extras. A missing "mClassId" leaves it null, and the other two
        // fall back to 0 and false.
        mClassId = getIntent().getStringExtra("mClassId");
        mVoiceType = getIntent().getIntExtra("mVoiceType", 0);
        mIsPlay = getIntent().getBooleanExtra("isPlay", false);
        mDsHttpUtils = new DsHttpUtils(this);
        mDsShareUtils = new DsShareUtils(mContext);
        // Copies the application's face map keys into a list, so they can be passed to
        // StringUtils.handleBiaoQing with a page and position. Their order follows the map's key
        // set iteration.
        Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap().keySet();
        mFaceMapKeys = new ArrayList<>();
        mFaceMapKeys.addAll(keySet);
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void hideInput(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void registerListener() {
        mTVSend.setOnClickListener(mOnClickListener);
        iv_jianpan.setOnClickListener(mOnClickListener);
        iv_yincang.setOnClickListener(mOnClickListener);
        iv_back.setOnClickListener(mOnClickListener);
        // Touch, click and long click on the input all run the same branch. If the panel is
        // flagged up, the icon turns to the keyboard one and message 1204 hides the keyboard and
        // shows the panel. Otherwise the panel is hidden and the keyboard opened.
        mEditTextInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsFaceShow) {
                    mIsFaceShow = true;
                    isTitle = false;
                    iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);

                    mHandler.sendEmptyMessage(1204);
                } else {
                    mIsFaceShow = false;
                    isTitle = false;
                    iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
                    mFaceRoot.setVisibility(View.GONE);

                    StringUtils.openKeybord(mEditTextInput, ClientVoiceActivity.this);

                }

                // Returning false lets the EditText still handle the touch itself, for example
                // placing the cursor or taking focus.
                return false;
            }
        });
        mEditTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the input above whatever sits below it. Empty text gives a bottom margin
                // of 0, text with the panel up gives the 557px dimension, and text with the
                // keyboard gives the 180px dimension.
                if (s.toString().length() == 0) {
                    setMargin(0);
                } else {
                    if (mIsFaceShow) {
                        setMargin((int) getResources().getDimension(R.dimen.dd_dimen_557px));
                    } else {
                        setMargin((int) getResources().getDimension(R.dimen.dd_dimen_180px));
                    }
                }

            }
        });
        mEditTextInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        mEditTextInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsFaceShow) {
                    mIsFaceShow = true;
                    isTitle = false;
                    iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);

                    mHandler.sendEmptyMessage(1204);
                } else {
                    mIsFaceShow = false;
                    isTitle = false;
                    iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
                    mFaceRoot.setVisibility(View.GONE);
                    StringUtils.openKeybord(mEditTextInput, ClientVoiceActivity.this);
                }
            }
        });

        mEditTextInput.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (mIsFaceShow) {
                    mIsFaceShow = true;
                    isTitle = false;
                    iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);

                    mHandler.sendEmptyMessage(1204);
                } else {
                    mIsFaceShow = false;
                    isTitle = false;
                    iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
                    mFaceRoot.setVisibility(View.GONE);
                    StringUtils.openKeybord(mEditTextInput, ClientVoiceActivity.this);

                }
                // Returning false lets the EditText's own long-press handling run after this
                // branch.
                return false;
            }
        });
    }

    /**
     * Stores the current text as a NewCard under the "level" key in DsShareUtils, closes the
     * keyboard and finishes.
     */
    private void saveNewCard() {
        NewCard mNewCard = new NewCard();
        String content = mEditTextInput.getText().toString();
        mNewCard.content = content;
        mDsShareUtils.setShareForEntry("level", mNewCard);
        StringUtils.closeInputSoftState(ClientVoiceActivity.this);
        finish();
    }

    /**
     * Starts LoginActivity for a result, with the caller's request code. onActivityResult only
     * calls super, so nothing is resent when login returns.
     */
    public void toLogin(int type) {
        Intent intent = new Intent(ClientVoiceActivity.this, LoginActivity.class);
        startActivityForResult(intent, type);
    }

    /**
     * Message codes: 1200 shows the panel and sets the flag, 1202 hides the keyboard for the
     * input, 1204 hides the keyboard and shows the panel without touching the flag, and 1205
     * finishes the activity.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1200:
                    mFaceRoot.setVisibility(View.VISIBLE);
                    mIsFaceShow = true;
                    break;
                case 1202:
                    hideInput(mContext, mEditTextInput);
                    break;
                case 1204:
                    StringUtils.hideSoftKeyBoard(ClientVoiceActivity.this);
                    mFaceRoot.setVisibility(View.VISIBLE);
                    break;
                case 1205:
                    ClientVoiceActivity.this.finish();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Rebuilds the input's layout params with 20px side margins, a 352px top margin and the given
     * bottom margin. The params are set as RelativeLayout.LayoutParams.
     */
    private void setMargin(int margin) {
        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(mEditTextInput.getLayoutParams());
        margins.setMargins((int) getResources().getDimension(R.dimen.dd_dimen_20px),
                (int) getResources().getDimension(R.dimen.dd_dimen_352px),
                (int) getResources().getDimension(R.dimen.dd_dimen_20px), margin);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margins);
        mEditTextInput.setLayoutParams(layoutParams);
    }

    /**
     * Builds four emoji grids, one per page, into the pager. The indicator takes over page-change
     * events. The panel starts hidden until a toggle shows it.
     */
    private void initFacePage() {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < 4; i++) {
            views.add(getGridView(i));
        }
        FacePageAdeapter adapter = new FacePageAdeapter(views);
        mFaceViewPager.setAdapter(adapter);
        mFaceViewPager.setCurrentItem(mEmotionPage);
        indicator.setViewPager(mFaceViewPager);
        adapter.notifyDataSetChanged();
        mFaceRoot.setVisibility(View.GONE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mEmotionPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Consumes only ACTION_MOVE, so the grid cannot scroll while taps still reach its item click
     * listener.
     */
    private View.OnTouchListener forbidenScroll() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        };
    }

    /**
     * Builds a six-column transparent grid whose FaceAdapter is given the page index i. The item
     * click uses mEmotionPage rather than i, so it depends on the page listener having tracked the
     * visible page.
     */
    private GridView getGridView(final int i) {
        GridView gv = new GridView(mContext);
        gv.setNumColumns(6);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(0);
        gv.setHorizontalSpacing(23);
        gv.setVerticalSpacing(23);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(mContext, i));
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StringUtils.handleBiaoQing(mEditTextInput, position, mEmotionPage, mContext, mFaceMapKeys);
            }
        });
        return gv;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared click handler for back, the emoji/keyboard toggle, hide-all and send, dispatched on
     * view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Closes the keyboard, then finishes through message 1205 instead of calling
                // finish directly.
                case R.id.mIVBack:
                    StringUtils.closeInputSoftState(ClientVoiceActivity.this);
                    mHandler.sendEmptyMessage(1205);
                    break;

                case R.id.iv_jianpan:
                    if (isTitle) {
                        Toast.makeText(mContext, "标题不能添加表情", 2000).show();
                    } else {
                        // Switching back to the keyboard: the panel is hidden and the flag cleared
                        // at once. The margin only changes when there is text, since an empty
                        // input already has margin 0.
                        if (mIsFaceShow) {
                            iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);

                            StringUtils.openKeybord(mEditTextInput, ClientVoiceActivity.this);
                            mFaceRoot.setVisibility(View.GONE);
                            mIsFaceShow = false;

                            if (mEditTextInput.getText().toString().length() > 0) {
                                setMargin((int) getResources().getDimension(R.dimen.dd_dimen_180px));
                            }
                        } else {
                            // Switching to emoji: the keyboard is hidden, the pager goes back to
                            // page 0 and the margin grows. The panel shows 100 ms later through
                            // message 1200, so mIsFaceShow stays false until that message runs.
                            mInputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
                            mFaceViewPager.setCurrentItem(0);
                            iv_jianpan.setImageResource(R.drawable.jianpanselecter);
                            DsLogUtil.e("length1",
                                    (int) getResources().getDimension(R.dimen.dd_dimen_80px) + "+");
                            DsLogUtil.e("length", "" + mFaceRoot.getHeight());
                            if (mEditTextInput.getText().toString().length() > 0) {
                                setMargin((int) getResources().getDimension(R.dimen.dd_dimen_557px));
                            }
                            mHandler.sendEmptyMessageDelayed(1200, 100);
                        }
                    }

                    break;
                // Hides both the keyboard and the panel and clears the flag. The margin falls back
                // to 0 for empty text and to the 180px dimension otherwise.
                case R.id.iv_yincang:
                    mInputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
                    mIsFaceShow = false;
                    iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
                    mFaceRoot.setVisibility(View.GONE);
                    if (StringUtils.isNullOrEmpty(mEditTextInput.getText().toString())) {
                        setMargin(0);
                    } else {
                        setMargin((int) getResources().getDimension(R.dimen.dd_dimen_180px));
                    }
                    break;

                case R.id.mLinearLayoutShare:
                    // A missing saved "Userinfo" entry sends the user to login with request code
                    // 368. Otherwise the evaluation is posted for mClassId.
                    mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
                    if (mUserInfo == null) {

                        toLogin(368);
                    } else {
                        sendLevel(mClassId);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Dialog handler: mBtnPhoto saves the text as a draft and finishes, mBtnCarmera clears the
     * "level" entry and finishes, and mBtnCancel only closes the keyboard and the dialog.
     */
    View.OnClickListener mOnClickListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mBtnPhoto:
                    saveNewCard();
                    hideInput(mContext, mEditTextInput);
                    saveDialog.dismiss();
                    finish();
                    break;
                case R.id.mBtnCarmera:
                    mDsShareUtils.setShareForEntry("level", null);
                    hideInput(mContext, mEditTextInput);
                    saveDialog.dismiss();
                    finish();
                    break;
                case R.id.mBtnCancel:
                    hideInput(mContext, mEditTextInput);
                    saveDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Back also closes the keyboard and queues 1205. The super call still runs, so the default
     * back handling happens as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                StringUtils.closeInputSoftState(ClientVoiceActivity.this);
                mHandler.sendEmptyMessage(1205);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts content and star to the evaluate URL, with the session token as a header when user
     * info is present.
     */
    private void sendLevel(String classId) {
        RequestParams params = new RequestParams();
        if (mUserInfo != null) {
            params.addHeader("sesstoken", mUserInfo.sesstoken);
        }
        params.addBodyParameter("content", "" + mEditTextInput.getText().toString());
        // The rating is cut down to an int, so 3.5 stars sends 3 and 0.5 stars becomes 0. At 0 a
        // toast is shown and no request is made.
        int star = (int) mRatingBar.getRating();
        if (star == 0) {
            Toast.makeText(mContext, "你还没有打星", Toast.LENGTH_SHORT).show();
            return;
        }
        params.addBodyParameter("star", "" + star);
        mDsHttpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.getUrl(classId, "/evaluate", mVoiceType), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(mContext, "评价提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            LogUtils.e("suc p_lsit" + responseInfo.result);

                            List<String> listData = new ArrayList<>();
                            listData.add("data");
                            StringUtils.closeInputSoftState(ClientVoiceActivity.this);
                            Intent intent = new Intent();
                            // Parses the object under the "data" key into a VoicePinglun. Any
                            // exception here or earlier in this block shows the failure toast, and
                            // the activity stays open with no result set.
                            VoicePinglun mode = JsonUtils.getBean(responseInfo.result, listData, "", VoicePinglun.class);
                            intent.putExtra("result", mode);
                            // The result is set before finishing, so the caller gets code 16888
                            // with the parsed object under "result".
                            setResult(16888, intent);
                            // Only when the activity was opened with "isPlay" true does it also
                            // start ClientActivity. The finish message is posted in both cases.
                            if (mIsPlay) {
                                jump();
                            }
                            mHandler.sendEmptyMessage(1205);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "评价提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }
                });
    }

    /**
     * Set from the "isPlay" extra in initData. While true, a successful post also calls jump.
     */
    private boolean mIsPlay = false;

    /**
     * Opens ClientActivity with the same class id and "isEnd" set to true.
     */
    protected void jump() {
        Intent mIntnet = new Intent();
        mIntnet.putExtra("mClassId", mClassId);
        mIntnet.putExtra("isEnd", true);
        mIntnet.setClass(mContext, ClientActivity.class);
        startActivity(mIntnet);
    }
}
