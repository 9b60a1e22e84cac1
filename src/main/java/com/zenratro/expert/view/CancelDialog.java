/*
 * Shows a bottom-anchored two-button dialog built from the same exit layout as the exit dialog,
 * with the action button relabelled. Both buttons report to the single listener the caller passes
 * in.
 */
package com.zenratro.expert.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import com.zenratro.killer.whale.R;

public class CancelDialog extends Dialog {

    private Button mButtonExit;
    private Button mButtonCancel;
    private View.OnClickListener clickListener;
    private Context context;
    private int type = 0;

    /**
     * No cancelable flag is set, so the Dialog default applies and back press can dismiss it.
     */
    public CancelDialog(Context context, View.OnClickListener clickListener2) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
        this.type = type;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM); // 设置显示在底部
        window.setWindowAnimations(R.style.mystyle);
        clickListener = clickListener2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit);
        mButtonExit = (Button) findViewById(R.id.mButtonExit);
        mButtonExit.setOnClickListener(clickListener);
        mButtonCancel = (Button) findViewById(R.id.mButtonCancel);
        mButtonCancel.setOnClickListener(clickListener);
        // Set after setContentView so this text replaces the label the exit layout defines.
        mButtonExit.setText("清空");
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    }
}
