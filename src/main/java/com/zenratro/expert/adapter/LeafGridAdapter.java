/*
 * Binds a list of Leaf items into grid cells that each show an icon and a name, reusing recycled
 * cells through a ViewHolder kept as the view's tag. Each cell takes its selected or normal image
 * from the leaf's isSelect flag and replays one shared slide-in animation every time it is bound.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.main.Leaf;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 小区树叶子
 *
 */
public class LeafGridAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater; //得到一个LayoutInfalter对象用来导入布局
	private List<Leaf> leaves = new ArrayList<Leaf>();
	/**
	 * One animation instance is shared by every cell; it moves a view from one parent height above
	 * its place (Y from -1 to 0 relative to the parent) down to where it rests.
	 */
	TranslateAnimation taBlow;
	
	/** 构造函数 */
	public LeafGridAdapter() {
		super();
	}
	
	public LeafGridAdapter(List<Leaf> mleafs, Context mContext) {
		// The caller's list is kept by reference, so changes made to it show after
		// notifyDataSetChanged.
		leaves = mleafs;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		taBlow = new TranslateAnimation(  
				 TranslateAnimation.RELATIVE_TO_PARENT, 0,  
                 TranslateAnimation.RELATIVE_TO_PARENT, 0,  
                 TranslateAnimation.RELATIVE_TO_PARENT, -1f,  
                 TranslateAnimation.RELATIVE_TO_PARENT, 0);
	}
	
	@Override
	public int getCount() {
		return leaves.size();
	}

	@Override
	public Leaf getItem(int position) {
		return leaves.get(position);
	};
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gv_leaf_item, parent, false);
			holder = new ViewHolder();
			holder.iv_leaf = (ImageView) convertView.findViewById(R.id.iv_leaf);
			holder.tv_leaf_name = (TextView) convertView.findViewById(R.id.tv_leaf_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Leaf mLeaf = leaves.get(position);
		if (mLeaf.isSelect) {
			holder.iv_leaf.setImageResource(mLeaf.id_select);
		}else {
			holder.iv_leaf.setImageResource(mLeaf.id_normal);
		}
		if (!StringUtils.isNullOrEmpty(mLeaf.name)) {
			holder.tv_leaf_name.setText(mLeaf.name);
		}else {
			// Cleared explicitly because a recycled cell still holds the previous leaf's name.
			holder.tv_leaf_name.setText("");
		}
		// Runs on every bind, including recycled cells during scrolling, so cells slide in again
		// each time they reappear.
		convertView.startAnimation(taBlow);
		
		return convertView;
	}
	
	class ViewHolder{
		private ImageView iv_leaf;
		private TextView tv_leaf_name;
	}
}
