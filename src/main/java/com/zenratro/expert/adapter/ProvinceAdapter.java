/*
 * Shows each Province's name in a provinceitem row, reusing recycled rows through a ViewHolder
 * that holds the single TextView.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenratro.expert.data.Province;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;

public class ProvinceAdapter extends BaseAdapter{
	/**
	 * Holds the province most recently bound and is overwritten on every getView call.
	 */
	private Province mProvince;
	private ArrayList<Province> mProvinces;
	private LayoutInflater mInflater;//得到一个 LayoutInflater 对象用来导入条目布局
	
	/**
	 * This constructor leaves the list and inflater unset, so getCount and getView need the
	 * three-argument constructor.
	 */
	public ProvinceAdapter() {
		super();
	}
	public ProvinceAdapter(Context mContext, ArrayList<Province> mProvinces,boolean isProvince) {
		super();
		this.mProvinces = mProvinces;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mProvinces.size();
	}

	@Override
	public Province getItem(int position) {
		return mProvinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;//声明一个ViewHodler用来存放声明的对象
		if (convertView==null) {
			convertView=mInflater.inflate(R.layout.provinceitem,null);//加载需要套入ListView的每一条项目的布局
			mHolder=new ViewHolder();
			mHolder.mTVProvince=(TextView) convertView.findViewById(R.id.mTVProvince);
			convertView.setTag(mHolder);
		}else {
			mHolder=(ViewHolder) convertView.getTag();
		}
		// Rows read the list live, so changes to the caller's list appear once the adapter is told
		// to redraw.
		mProvince=mProvinces.get(position);
		mHolder.mTVProvince.setText(mProvince.name);
		return convertView;
	}
	class ViewHolder {
		TextView mTVProvince;
	}

}
