/*
 * Shows a centered dialog holding one clickable text view whose clicks go to the caller's
 * listener; the iscancle argument decides whether back press or outside touch can dismiss it.
 */
package com.zenratro.expert.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.zenratro.killer.whale.R;

public class LongDeleteDialog extends Dialog {

    private View.OnClickListener mOnClickListener;
    private Context mContext;
    private TextView tv_delete;

    /**
     * The listener receives only the text view's clicks; dismissing the dialog is up to the
     * caller.
     */
    public LongDeleteDialog(Context context, boolean iscancle,
                            View.OnClickListener clickListener) {
        super(context, R.style.Dialog_Fullscreen);
        this.setCancelable(iscancle);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER); // 设置居中显示
        window.setWindowAnimations(R.style.mystyle);
        mContext = context;
        mOnClickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_long_delete);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        // Attached after inflation, since the text view exists only once setContentView has run.
        tv_delete.setOnClickListener(mOnClickListener);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
