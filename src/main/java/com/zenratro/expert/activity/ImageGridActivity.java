/*
 * Lets the user pick photos from the device's albums in a grid and returns the chosen paths to the
 * caller. AlbumHelper supplies the images. ImageGridAdapter receives mHandler and reports
 * selection changes as messages: 40002 adds a path, 40001 removes one and 0 means the limit was
 * reached. These keep selectPics in step, and a text callback updates the count on the finish
 * button. Finish returns the paths with result 10001. Scan opens PhotoActivity to preview them,
 * and when that returns 9001 its list, or an empty one, is forwarded with 10001 and this screen
 * closes.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.adapter.ImageGridAdapter;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.photo.AlbumHelper;
import com.zenratro.expert.utils.photo.ImageItem;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends BaseActivity {

	private ImageView mIVBack;
	private TextView mTVCancel, mTVScan, mTVFinish;
	public final static String EXTRA_IMAGE_LIST = "imagelist";

	private List<ImageItem> dataList;
	private GridView gridView;
	private ImageGridAdapter adapter;
	private AlbumHelper helper;
	/**
	 * The "size" extra, handed to the adapter together with maxNum.
	 */
	private int total = 0;
	/**
	 * Paths of the selected images, kept in step by mHandler. onActivityResult can replace the
	 * whole list.
	 */
	public ArrayList<String> selectPics = new ArrayList<String>();
	private int maxNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_image_gv);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		total = getIntent().getIntExtra("size", 0);
		maxNum = getIntent().getIntExtra("maxNum", 0);
		initView();
		registListener();
	}

	private void initView() {
		mTVFinish = (TextView) findViewById(R.id.mTVFinish);
		mTVScan = (TextView) findViewById(R.id.mTVScan);
		mIVBack = (ImageView) findViewById(R.id.mIVBack);
		mTVCancel = (TextView) findViewById(R.id.mTVCancel);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		dataList = AlbumHelper.getHelper().getAllImageData(this);
		// With no image list no adapter is created, and registListener then skips the grid hooks.
		if (dataList == null) {
			Toast.makeText(this, "相册没有图片", 2000).show();
		} else {
			adapter = new ImageGridAdapter(this, dataList, mHandler, total, maxNum);
			gridView.setAdapter(adapter);
		}
	}
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 40001:
				// remove(Object) drops the first equal path and does nothing when the path is
				// absent.
				selectPics.remove(msg.obj);
				break;
			case 40002:
				selectPics.add(((String) msg.obj));
				break;
			case 0:
				// The message names maxNum as the limit.
				Toast.makeText(ImageGridActivity.this,
						"最多选择" + maxNum + "张照片", 400).show();
				break;

			default:
				break;
			}

		}

	};

	private void registListener() {
		mTVCancel.setOnClickListener(mOnClickListener);
		mTVScan.setOnClickListener(mOnClickListener);
		mTVFinish.setOnClickListener(mOnClickListener);
		mIVBack.setOnClickListener(mOnClickListener);
		if (adapter != null) {
			adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
				@Override
				public void onListen(int count) {
					// Both branches show the same count text and differ only in color: main40 when
					// nothing is picked, main otherwise.
					if (count == 0) {
						mTVFinish.setText("完成" + "(" + count + ")");
						mTVFinish.setTextColor(getResources().getColor(
								R.color.main40));
					} else {
						mTVFinish.setText("完成" + "(" + count + ")");
						mTVFinish.setTextColor(getResources().getColor(
								R.color.main));
					}
				}
			});

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// A tap only redraws the grid, because selection changes arrive through
					// mHandler.
					adapter.notifyDataSetChanged();
				}

			});

		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mIVBack:
				finish();
				break;
			case R.id.mTVCancel:
				finish();
				break;
			case R.id.mTVScan:
				if (selectPics.size() == 0) {
					Toast.makeText(ImageGridActivity.this, "请选择照片", 3000).show();
				} else {
					Intent mIntent = new Intent();
					mIntent.putStringArrayListExtra("datalist", selectPics);
					mIntent.setClass(ImageGridActivity.this, PhotoActivity.class);
					// onActivityResult switches only on the result code, so request code 120 is
					// never checked.
					startActivityForResult(mIntent, 120);
				}
				break;
			case R.id.mTVFinish:
				Intent intent1 = new Intent();
				intent1.putStringArrayListExtra("datalist", selectPics);
				// Sends 10001 even when nothing is selected, so the caller gets an empty list.
				setResult(10001, intent1);
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 9001:
			// Without returned data the selection is cleared and an empty list goes back with
			// 10001.
			if (data == null) {
				Intent intent12 = new Intent();
				selectPics.clear();
				intent12.putStringArrayListExtra("datalist", selectPics);
				setResult(10001, intent12);
			} else {
				selectPics = data.getStringArrayListExtra("datalist");
				Intent intent1 = new Intent();
				intent1.putStringArrayListExtra("datalist", selectPics);
				setResult(10001, intent1);
			}
			finish();
			break;

		default:
			break;
		}
	}

}
