/*
 * Shows a non-cancelable bottom dialog with a congratulation message quoting the question text
 * held in string. Its close image is wired to the caller's listener, which must dismiss it.
 * setString must be called before the first show, since onCreate reads the text once to build the
 * message.
 */
package com.zenratro.expert.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;

public class SelectedDialog extends Dialog {

	private Context mContext;
	
	private TextView mTextViewSelected;
	
	private LinearLayout mRoot;
	
	private ImageView mImageViewMiss;
	
	private String string;
	private View.OnClickListener clickListener;

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	public SelectedDialog(Context context, View.OnClickListener clickListener) {
		super(context, R.style.Dialog_Fullscreen);
		this.setCancelable(false);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.selected); // 添加动画
		this.clickListener = clickListener;
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seleced_dialog);
		mTextViewSelected = (TextView) findViewById(R.id.mTextViewSelected);
		mRoot = (LinearLayout) findViewById(R.id.mRoot);
		mImageViewMiss = (ImageView) findViewById(R.id.mImageViewMiss);
		mImageViewMiss.setOnClickListener(clickListener);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Text longer than 24 characters is cut to its first 24 plus "...", so 30 characters
		// become 27. The field itself is overwritten, so getString afterwards returns the
		// shortened text.
		if(string.length()>24){
			string = string.subSequence(0, 24)+"...";
		}
		mTextViewSelected.setText(StringUtils.addStringLight(mContext, "恭喜您,您的问题“" + string + "”已被选中，即将为你解答"));
	}
}
