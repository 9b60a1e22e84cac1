/*
 * Shows a centered confirmation dialog whose message and single button label are picked in
 * onCreate by an integer type from 1 to 5. The caller's listener is attached to that button and
 * can call getType to learn which prompt was confirmed.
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
import android.widget.TextView;

import com.zenratro.killer.whale.R;

public class AgreeRefuseDialog extends Dialog {

    private Button btn_sure;
    private View.OnClickListener clickListener;
    private Context mContext;
    private int type;
    private TextView tv_content;

    /**
     * Cancelable by back press or outside touch; the second constructor lets the caller choose
     * this instead.
     */
    public AgreeRefuseDialog(Context context, View.OnClickListener clickListener2, int i) {
        super(context, R.style.Dialog_Fullscreen);
        this.setCancelable(true);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER); // 设置居中显示
        window.setWindowAnimations(R.style.mystyle);
        clickListener = clickListener2;
        mContext = context;
        type = i;
    }

    public AgreeRefuseDialog(Context context, View.OnClickListener clickListener2, int i,
                             boolean isCancel) {
        super(context, R.style.Dialog_Fullscreen);
        this.setCancelable(isCancel);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER); // 设置居中显示
        window.setWindowAnimations(R.style.mystyle);
        clickListener = clickListener2;
        mContext = context;
        type = i;
    }

    /**
     * Lets the shared click listener tell which of the five prompts this dialog showed.
     */
    public int getType() {
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agree_or_refuse);
        tv_content = (TextView) findViewById(R.id.tv_content);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(clickListener);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Types 1 and 4 share one button label and types 2, 3 and 5 another, each with its own
        // message string; any other type leaves both views as the layout defines them.
        if (type == 1) {
            tv_content.setText(mContext.getResources().getString(R.string.refuseconsult));
            btn_sure.setText("拒绝");
        } else if (type == 2) {
            tv_content.setText(mContext.getResources().getString(R.string.agreeconsult));
            btn_sure.setText("确定");
        } else if (type == 3) {
            tv_content.setText(mContext.getResources().getString(R.string.agreeclass));
            btn_sure.setText("确定");
        } else if (type == 4) {
            tv_content.setText(mContext.getResources().getString(R.string.refuseclass));
            btn_sure.setText("拒绝");
        } else if (type == 5) {
            tv_content.setText(mContext.getResources().getString(R.string.reconnect));
            btn_sure.setText("确定");
        }
    }
}
