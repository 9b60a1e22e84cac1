/*
 * Shows an About screen: xUtils fills the layout and views, then the title gets fixed text and the
 * version label a fixed prefix plus the app's version name; tapping back closes it.
 */
package com.zenratro.expert.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.about)
public class AboutZenratroActivity extends BaseActivity {
    @ViewInject(R.id.mIVBack)
    private ImageView mIVBack;
    @ViewInject(R.id.mTVtitle)
    private TextView mTVtitle;
    @ViewInject(R.id.mTextViewVersion)
    private TextView mTextViewVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are static LogUtils settings, so the tag prefix and disabled info logging apply
        // app-wide after this runs.
        LogUtils.customTagPrefix = "tree";
        LogUtils.allowI = false;
        // Must precede initData, since the @ViewInject fields stay null until injection fills
        // them.
        ViewUtils.inject(this);

        initData();
    }

    private void initData() {
        mTVtitle.setText("关于晨光乐园");
        mTextViewVersion.setText("晨光乐园 " + StringUtils.getVersionName(this));
    }

    /**
     * Only the back image is bound here, so the switch has one case.
     */
    @OnClick(R.id.mIVBack)
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.mIVBack:
                finish();
                break;
        }
    }
}
