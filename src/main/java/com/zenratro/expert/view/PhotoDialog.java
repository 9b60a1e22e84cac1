/*
 * Shows a full-width bottom sheet with three buttons whose labels and visibility are chosen by the
 * integer type given to the constructor. The constructor fixes the window position and animation;
 * onCreate inflates the layout, wires every button to the caller's single listener and then
 * applies the type. The caller tells the buttons apart by view id and must dismiss the dialog
 * itself, since no button here does.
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

import com.zenratro.killer.whale.R;

public class PhotoDialog extends Dialog {

	private Context context;
	private View.OnClickListener clickListener;
	private Button mBtnPhoto;
	private Button mBtnCarmera;
	private Button mBtnCancel;
	/**
	 * Read only in onCreate, which runs once per dialog instance, so the type is fixed for the
	 * dialog's life.
	 */
	private int type = 0;

	public PhotoDialog(Context context, View.OnClickListener clickListener, int type) {
		super(context, R.style.Dialog_Fullscreen);
		this.context = context;
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		this.clickListener = clickListener;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_normal);
		mBtnPhoto = (Button) findViewById(R.id.mBtnPhoto);
		mBtnPhoto.setOnClickListener(clickListener);
		mBtnCarmera = (Button) findViewById(R.id.mBtnCarmera);
		mBtnCarmera.setOnClickListener(clickListener);
		mBtnCancel = (Button) findViewById(R.id.mBtnCancel);
		mBtnCancel.setOnClickListener(clickListener);
		// Applied after setContentView so the sheet spans the screen width while its height
		// follows the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Types outside 1 to 10, including the default 0, keep the layout's own labels. Types 5
		// and 7 also block back-press and outside-touch cancel and leave one visible action plus
		// cancel.
		if (type == 1) {
			mBtnPhoto.setText("男");
			mBtnCarmera.setText("女");
		} else if (type == 2) {
			mBtnPhoto.setText("高德地图");
			mBtnCarmera.setText("百度地图");
		} else if (type == 3) {
			mBtnPhoto.setText("保存");
			mBtnCarmera.setText("不保存");
		} else if (type == 4) {
			mBtnPhoto.setText("照片");
			mBtnCarmera.setText("停止直播");
			// Type 4 is the only case that relabels the cancel button, so that button then acts as
			// a third action for the listener.
			mBtnCancel.setText("开始直播");
		} else if (type == 5) {
			setCancelable(false);
			mBtnPhoto.setText("确定");
			mBtnCarmera.setVisibility(View.GONE);
		} else if (type == 6) {
			mBtnPhoto.setBackgroundColor(context.getResources().getColor(R.color.red));
			mBtnPhoto.setText("结束本次课程");
			mBtnCarmera.setText("暂时离开");
		} else if (type == 7) {
			setCancelable(false);
			mBtnPhoto.setText("确定回答此问题");
			mBtnCarmera.setVisibility(View.GONE);
		} else if (type == 8) {
			mBtnPhoto.setText("暂时离开课程");
			mBtnCarmera.setVisibility(View.GONE);
		}else if(type == 9){
			mBtnPhoto.setText("邀请微信好友");
			mBtnCarmera.setText("邀请大树用户");
		}else if(type == 10){
			mBtnPhoto.setText("照片");
			mBtnCarmera.setVisibility(View.GONE);
		}
	}

}
