/*
 * Builds one page of the emoticon grid from the application's face map. The constructor cuts the
 * map's values into page-sized runs and keeps this page's run. getView draws that run, then blank
 * cells, then the delete key. The grid always has NUM+1 cells, whatever the run length.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of the emoticon grid: ZenraTroApplication.NUM emoticons of this page (in the order of
 * the face map) followed by the delete key; cells past the last emoticon stay empty.
 */
public class FaceAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Integer> mFaceIds = new ArrayList<Integer>();

	public FaceAdapter(Context mContext, int currentPage) {
		mInflater = LayoutInflater.from(mContext);
		Map<String, Integer> faceMap = ZenraTroApplication.getInstance().getFaceMap();
		if (faceMap != null) {
			List<Integer> all = new ArrayList<Integer>(faceMap.values());
			// Page p takes value indices p*NUM through p*NUM+NUM-1, stopping at the end of the
			// map, so the last page can hold fewer.
			int start = currentPage * ZenraTroApplication.NUM;
			for (int i = start; i < start + ZenraTroApplication.NUM && i < all.size(); i++) {
				mFaceIds.add(all.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		// The size is fixed: the extra last cell is the delete key, even on a short page.
		return ZenraTroApplication.NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		// Blank cells and the delete key both return null.
		return position < mFaceIds.size() ? mFaceIds.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_face, parent, false);
		}
		ImageView iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
		if (position == ZenraTroApplication.NUM) {
			iv_face.setImageResource(R.drawable.face_delete);
		} else if (position < mFaceIds.size()) {
			iv_face.setImageResource(mFaceIds.get(position));
		} else {
			// Recycled cells must be cleared, or they would keep an emoticon from an earlier bind.
			iv_face.setImageDrawable(null);
		}
		return convertView;
	}
}
