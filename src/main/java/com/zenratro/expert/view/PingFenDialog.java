/*
 * Shows a centred, non-cancelable prompt with one image and three buttons, all routed to the
 * listener passed in. That listener separates the choices by view id, and because back press and
 * outside touch are disabled and nothing here calls dismiss, the listener must close the dialog.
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
import android.widget.ImageView;

import com.zenratro.killer.whale.R;

public class PingFenDialog extends Dialog {
	private Context mContext;
	private View.OnClickListener clickListener;
	private ImageView iv_to_comment;// 点击去评分
	private Button btn_comment_teacher;// 给老师评分
	private Button btn_share_class;// 分享课程
	private Button btn_comment_no;// 暂不评价

	public PingFenDialog(Context context, View.OnClickListener clickListener) {
		super(context, R.style.Dialog_Fullscreen);
		// Set before show, so the user cannot leave the dialog except through one of its four
		// views.
		this.setCancelable(false);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		this.clickListener = clickListener;
		this.mContext = context;
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingfen_dialog);
		iv_to_comment = (ImageView) findViewById(R.id.iv_to_comment);
		btn_comment_teacher = (Button) findViewById(R.id.btn_comment_teacher);
		btn_share_class = (Button) findViewById(R.id.btn_share_class);
		btn_comment_no = (Button) findViewById(R.id.btn_comment_no);
		iv_to_comment.setOnClickListener(clickListener);
		btn_comment_teacher.setOnClickListener(clickListener);
		btn_share_class.setOnClickListener(clickListener);
		btn_comment_no.setOnClickListener(clickListener);
		// Done after setContentView so the window takes full width and wraps its height.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
	}	
}
