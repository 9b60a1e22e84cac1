/*
 * Shows the image whose file path arrives in the "bitmap" intent extra inside a ClipImageLayout so
 * the user can crop it. Committing clips the image, writes it to the external storage root under a
 * millisecond-timestamp name and returns that bare file name in the "bitmap" extra with result
 * code 250. The return button, the back key and a failed write all finish with result code 500 and
 * no data.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ClipImageLayout;
import com.zenratro.killer.whale.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ResizeActivity extends BaseActivity {
	private ClipImageLayout mClipImageLayout;
	private Button mBtnReturn;
	private Button mBtnCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resize);
		initView();
		registerListener();
	}

	private void registerListener() {
		mBtnReturn.setOnClickListener(mOnClicker);
		mBtnCommit.setOnClickListener(mOnClicker);
	}

	private void initView() {
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		mBtnReturn = (Button) findViewById(R.id.mBtnReturn);
		mBtnCommit = (Button) findViewById(R.id.mBtnCommit);
		// If the file cannot be read into a bitmap, the layout is left without an image but still
		// gets its horizontal padding below.
		String bitmapPath = getIntent().getStringExtra("bitmap");
		Bitmap bitmap = StringUtils.getBitMapFromFile(bitmapPath);
		if (bitmap != null)
			mClipImageLayout.setImageBitmap(bitmap);
		mClipImageLayout.setHorizontalPadding((int) getResources()
				.getDimension(R.dimen.dd_dimen_72px));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(500);
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	View.OnClickListener mOnClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnReturn:
				setResult(500);
				finish();
				break;
			case R.id.mBtnCommit:
				Bitmap bitmap = mClipImageLayout.clip();
				// For a clock of 1234567890123 ms the file is 1234567890123.jpg; only this bare
				// name, not the full path, is passed back to the caller.
				String fileName = System.currentTimeMillis() + ".jpg";
				try {
					saveMyBitmap(fileName, bitmap);
				} catch (IOException e) {
					e.printStackTrace();
					// A failed write reports the same code as cancelling, and the break skips the
					// success result below.
					setResult(500);
					finish();
					break;
				}
				Intent intent = new Intent();
				intent.putExtra("bitmap", fileName);
				setResult(250, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	public void saveMyBitmap(String bitName, Bitmap bitmap) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), bitName);
		// If the file already exists createNewFile returns false, and the stream opened below
		// overwrites it from the start.
		file.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
		} finally {
			// Closing in finally releases the stream even when compress or flush throws.
			fOut.close();
		}
	};

}
