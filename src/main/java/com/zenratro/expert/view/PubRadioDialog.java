/*
 * Shows a centred dialog with a text field and a publish button; pressing the button hands the
 * typed text to a callback interface. show schedules a message that raises the soft keyboard for
 * the field about 200 ms later, giving the window time to appear first. The dialog never dismisses
 * itself on publish, so the callback decides whether to close it.
 */
package com.zenratro.expert.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.killer.whale.R;

public class PubRadioDialog extends Dialog {

	private Context mContext;
	//标题
	private TextView tv_title;
	//编辑输入框
    private EditText mEditTitle;
  
    //OK按钮
    private Button btn_pub;
    private PubRadioDialogInterface mPubRadioDialogInterface;
    
	// 延迟弹出软键盘
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DsLogUtil.showSoftKeyBroad(mContext, mEditTitle);
				break;

			}
			return false;
		}
	});
	
    public void setmPubRadioDialogInterface(PubRadioDialogInterface mPubRadioDialogInterface) {
		this.mPubRadioDialogInterface = mPubRadioDialogInterface;
	}

	public PubRadioDialog(Context context, boolean isCancel) {
		super(context, R.style.Dialog_Fullscreen);
		this.setCancelable(isCancel);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_pub_radio);

		tv_title = (TextView) findViewById(R.id.tv_title);
		mEditTitle = (EditText) findViewById(R.id.mEditTitle);
		btn_pub = (Button) findViewById(R.id.btn_pub);
		btn_pub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read at click time, so the callback may be set before or after show; with none
				// set, the click does nothing.
				if(mPubRadioDialogInterface != null){
					mPubRadioDialogInterface.sendText(mEditTitle.getText().toString());
				}
			}
		});
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	}

	@Override
	public void show() {
		// Queued before super.show so the delay starts first; each call to show queues its own
		// keyboard request.
		mHandler.sendEmptyMessageDelayed(1, 200);
		super.show();
	}
	
	
	public  interface PubRadioDialogInterface {
		public  void sendText(String str);
	}
	

}
