/*
 * Shows a bottom sheet of four share targets and a cancel button. Each share row forwards its
 * click to the caller's listener, which tells the rows apart by view id. Cancel is handled here
 * and only dismisses, so it never reaches the listener. Cancelable is left unchanged, so back
 * press and outside touch follow the Dialog defaults.
 */
package com.zenratro.expert.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenratro.killer.whale.R;

public class ShreDialog extends Dialog {

	private Context context;
	private View.OnClickListener clickListener;
	private LinearLayout mLinearLayoutWeixinfri;
	private LinearLayout mLinearLayoutQq;
	private LinearLayout mLinearLayoutWeixin;
	/**
	 * Declared as View, but onCreate casts the lookup to LinearLayout, so the layout must hold a
	 * LinearLayout under that id or the cast throws.
	 */
	private View mLinearLayoutWeibo;
	private Button mBtnCancel;

	public ShreDialog(Context context, View.OnClickListener clickListener) {
		super(context, R.style.Dialog_Fullscreen);
		this.context = context;
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		this.clickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		mLinearLayoutWeixinfri = (LinearLayout) findViewById(R.id.mLinearLayoutWeixinfri);
		mLinearLayoutWeixinfri.setOnClickListener(clickListener);
		mLinearLayoutQq = (LinearLayout) findViewById(R.id.mLinearLayoutQq);
		mLinearLayoutQq.setOnClickListener(clickListener);
		mLinearLayoutWeixin = (LinearLayout) findViewById(R.id.mLinearLayoutWeixin);
		mLinearLayoutWeixin.setOnClickListener(clickListener);
		mLinearLayoutWeibo = (LinearLayout) findViewById(R.id.mLinearLayoutWeibo);
		mLinearLayoutWeibo.setOnClickListener(clickListener);
		mBtnCancel = (Button) findViewById(R.id.mBtnCancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Full width with height following the content, applied after the layout is set.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	}
}
