/*
 * Shows a bottom-anchored dialog with three choice buttons and a cancel button from the jubao
 * layout. All four buttons report to the one listener given to the constructor, which tells them
 * apart by the clicked view; the dialog itself keeps no record of the choice.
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

public class JubaoDialog extends Dialog {

    private Button mButtonGuanggao;
    private Button mButtonSex;
    private Button mButtonHitHeart;
    private Button mButtonCancel;
    private View.OnClickListener clickListener;
    private Context context;

    /**
     * No cancelable flag is set, so the Dialog default lets back press dismiss it too.
     */
    public JubaoDialog(Context context, View.OnClickListener clickListener2) {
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
        setContentView(R.layout.jubao);
        mButtonGuanggao = (Button) findViewById(R.id.mButtonGuanggao);
        mButtonGuanggao.setOnClickListener(clickListener);
        mButtonSex = (Button) findViewById(R.id.mButtonSex);
        mButtonSex.setOnClickListener(clickListener);
        mButtonHitHeart = (Button) findViewById(R.id.mButtonHitHeart);
        mButtonHitHeart.setOnClickListener(clickListener);
        mButtonCancel = (Button) findViewById(R.id.mButtonCancel);
        mButtonCancel.setOnClickListener(clickListener);
        // Applied after setContentView so the inflated content spans the screen width.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    }
}
