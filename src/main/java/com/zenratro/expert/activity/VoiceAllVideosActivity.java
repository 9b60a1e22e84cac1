/*
 * Lists the local videos gathered by VideoProviderUtils in a grid and returns the tapped one. The
 * list is loaded once in onCreate, and grid positions index it directly. Back finishes without
 * setting a result.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.adapter.AllVideosAdapter;
import com.zenratro.expert.data.VideoLocal;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.VideoProviderUtils;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.List;

/**
 * 选择本地视频：以结果码 10002 返回，视频在 "VideoLocal" 中
 */
@ContentView(R.layout.voice_all_videos)
public class VoiceAllVideosActivity extends BaseActivity {
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.gridview)
	private GridView gridview;
	@ViewInject(R.id.tv_empty)
	private TextView tv_empty;
	private List<VideoLocal> mVideoLocals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mTVtitle.setText("选择视频");
		mVideoLocals = new VideoProviderUtils(this).getList();
		// With no videos, the grid is hidden and the empty text is shown; the adapter is still set
		// on the empty list.
		if (mVideoLocals.size() == 0) {
			gridview.setVisibility(View.GONE);
			tv_empty.setVisibility(View.VISIBLE);
		}
		gridview.setAdapter(new AllVideosAdapter(mVideoLocals, this));
	}

	@OnItemClick(R.id.gridview)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid has no header, so the position is also the index in mVideoLocals.
		setResult(10002, new Intent().putExtra("VideoLocal", mVideoLocals.get(position)));
		finish();
	}

	@OnClick(R.id.mIVBack)
	public void onBack(View v) {
		finish();
	}
}
