/*
 * Shows a bottom-anchored confirm-or-cancel dialog from the heimingdan layout, passing both button
 * clicks to one caller-supplied listener.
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

public class HeimingdanDialog extends Dialog {

    private Button mButtonOk;
    private Button mButtonCancel;
    private View.OnClickListener clickListener;
    private Context context;

    /**
     * Only stores the listener and window settings; the buttons exist once onCreate inflates the
     * layout, so the listener is attached there.
     */
    public HeimingdanDialog(Context context, View.OnClickListener clickListener2) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM); // 设置显示在底部
        window.setWindowAnimations(R.style.mystyle);

        clickListener = clickListener2;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heimingdan);
        mButtonOk = (Button) findViewById(R.id.mButtonOk);
        mButtonOk.setOnClickListener(clickListener);
        mButtonCancel = (Button) findViewById(R.id.mButtonCancel);
        // The caller's listener must compare the clicked view's id to tell the two buttons apart.
        mButtonCancel.setOnClickListener(clickListener);
        // Full-width, content-height window, set after the content view is in place.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    }
}
