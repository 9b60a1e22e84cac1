/*
 * Binds shop items (LeafsInfo) into rows that show a name, an image and a price, and highlights at
 * most one row chosen by position. The image comes from a local file when that file exists,
 * otherwise from the item's image URL through BitmapHelp, otherwise it is cleared. Prices are held
 * as strings in hundredths and shown divided by 100.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.data.LeafsInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;

/**
 * 商城数据适配器
 *
 */
public class LeafsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater; //得到一个LayoutInfalter对象用来导入布局
	private ArrayList<LeafsInfo> mLeafInfo = new ArrayList<LeafsInfo>();
	/**
	 * Position of the highlighted row; the initial -1 matches no position, so no row is
	 * highlighted.
	 */
	private int mSelect = -1;
	
	/** 构造函数 */
	public LeafsAdapter(ArrayList<LeafsInfo> mleafs, Context mContext) {
		mLeafInfo = mleafs;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	public int getmSelect() {
		return mSelect;
	}

	/**
	 * Only stores the position; rows repaint their backgrounds after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setmSelect(int mSelect) {
		this.mSelect = mSelect;
	}

	@Override
	public int getCount() {
		return mLeafInfo.size();
	}

	@Override
	public LeafsInfo getItem(int position) {
		return mLeafInfo.get(position);
	};
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.paymore_item, parent, false);
			holder = new ViewHolder();
			holder.mTextViewName = (TextView) convertView.findViewById(R.id.mTextViewName);
			holder.mTextViewPrice = (TextView) convertView.findViewById(R.id.mTextViewPrice);
			holder.mImageViewYezi = (ImageView) convertView.findViewById(R.id.mImageViewYezi);
			// Height is set once per newly inflated row to a third of the screen width, so a 1080
			// px wide screen gives 360 px rows; recycled rows keep that height.
			int videoWidth = DSDeviceUtil.getScreenWidth(mContext);
			ViewGroup.LayoutParams params1 = convertView.getLayoutParams();
			params1.height = videoWidth/3;
			convertView.setLayoutParams(params1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set a background, so a recycled row never keeps the previous row's
		// highlight.
		if (position == mSelect) {
			convertView.setBackground(mContext.getResources().getDrawable(R.drawable.yezi));
		}else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		
		LeafsInfo mLeafsInfoItem = mLeafInfo.get(position);
		if (StringUtils.fileIsExists(mLeafsInfoItem.localpath)) {
			holder.mImageViewYezi.setImageBitmap(BitmapFactory.decodeFile(mLeafsInfoItem.localpath));
		}else if(!StringUtils.isNullOrEmpty(mLeafsInfoItem.image)) {
			BitmapHelp.getBitmapUtils(mContext, 1).display(holder.mImageViewYezi, mLeafsInfoItem.image);
		}else {
			// Cleared so a recycled row does not keep another item's picture.
			holder.mImageViewYezi.setImageDrawable(null);
		}
		holder.mTextViewName.setText(mLeafsInfoItem.name);
		String price=mLeafsInfoItem.price;
		// A price that is null or not numeric makes parseFloat throw. Example: "1250" gives 1250 /
		// 100.0 = 12.5, shown after the yen sign as "¥ 12.5".
		float mPrice=Float.parseFloat(price);
		holder.mTextViewPrice.setText("\u00a5 ".concat((mPrice/100.0)+""));
		
		return convertView;
	}
	
	class ViewHolder{
		TextView mTextViewName;
		TextView mTextViewPrice;
		ImageView mImageViewYezi;
	}
}
