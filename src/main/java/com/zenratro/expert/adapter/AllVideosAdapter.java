/*
 * Shows local videos in a grid of square cells, each with a thumbnail fetched by video id and the
 * duration as minutes and seconds. The constructor sizes cells to a quarter of the screen width
 * minus two margins. getView binds each VideoLocal through the recycled cell's holder and hands
 * its duration in seconds to setTime for formatting.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.data.VideoLocal;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.photo.BitmapCache;
import com.zenratro.expert.view.VideoThumbnail;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;
import java.util.List;

public class AllVideosAdapter extends BaseAdapter {
	private List<VideoLocal> mVideoLocals = new ArrayList<VideoLocal>();
	private Context mContext;
	private LayoutInflater inflater;
	BitmapCache cache;
	/**
	 * Sets the bitmap only when both the view and the bitmap are non-null, so a missing result
	 * leaves the current image in place.
	 */
	BitmapCache.ImageCallback  callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null&&bitmap!=null) {
				imageView.setImageBitmap(bitmap);

			}
		}
	};
	int covertviewWidth;
	
	public AllVideosAdapter() {
		super();
	}


	public AllVideosAdapter(List<VideoLocal> mVideoLocals, Context mContext) {
		super();
		this.mVideoLocals = mVideoLocals;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		 cache=new BitmapCache();
		 int width=DSDeviceUtil.getScreenWidth(mContext);
		 // With a 1080-pixel screen and the dimension resolving to 6 pixels: (1080 − 6 × 2) / 4 =
		 // 267. That value is used as both the width and height of each cell.
		 covertviewWidth=(width-(int)mContext.getResources().getDimension(R.dimen.dd_dimen_6px)*2)/4;
	}

	@Override
	public int getCount() {
		return mVideoLocals.size();
	}

	@Override
	public VideoLocal getItem(int position) {
		return mVideoLocals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vedio_image_grid, parent, false);
			holder = new ViewHolder();
			holder.image = (VideoThumbnail) convertView.findViewById(R.id.image);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            // Layout params are set only when a cell is created, and recycled cells keep them.
            convertView.setLayoutParams(new AbsListView.LayoutParams(covertviewWidth, covertviewWidth));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VideoLocal mVideoLocal=mVideoLocals.get(position);
		// duration is in milliseconds and is passed on as whole seconds. A duration of 0 leaves
		// the text empty.
		holder.tv_time.setText("");
		if(mVideoLocal.duration!=0){
			setTime((int)mVideoLocal.duration/1000,holder.tv_time);
		}
		holder.image.fetchImage(mVideoLocal.id);
		return convertView;
	}

	class ViewHolder {
		private VideoThumbnail image;
		private TextView tv_time;
	}

	/**
	 * Formats seconds as mm:ss, padding each part to two digits, and never wraps minutes into
	 * hours. 45 gives 00:45, 125 gives 02:05 and 3725 gives 62:05. Zero or negative input leaves
	 * the text unchanged.
	 */
	private void setTime(int videoTime, TextView tv_time){
		String min="00";

		String sec="00";
		if(videoTime>0){

		if(videoTime<60){
			if(videoTime<10){
				if(videoTime>=0){
					sec="0"+videoTime;
				}
			
			}else{
				sec=""+videoTime;
			}
			
		}else{
			if((videoTime/60)<10){
				min="0"+videoTime/60;
			}else{
				min=""+videoTime/60;
			}
			if((videoTime%60)<10){
				sec="0"+videoTime%60;
			}else{
				sec=""+videoTime%60;
			}
			
		
		}
		tv_time.setText(min+":"+sec);
		}
	}
}
