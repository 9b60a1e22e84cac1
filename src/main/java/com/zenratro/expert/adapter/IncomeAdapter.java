/*
 * Binds a list of Payments and ExpertIncome objects into rows that show a title, a time and a
 * signed amount. A row shows as a payment only when type is 1 and the item is a Payments. An
 * ExpertIncome item shows as income whatever the type. Any other object leaves the recycled row's
 * old texts in place. Amounts go through price, which turns a fen string into a yuan string.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenratro.expert.data.ExpertIncome;
import com.zenratro.expert.data.Payments;
import com.zenratro.expert.utils.DoubleUtils;
import com.zenratro.killer.whale.R;

import java.util.ArrayList;

/**
 * Money list: type 1 the user's payments (Payments, shown "-¥"), type 2 an expert's revenues
 * (ExpertIncome, shown "+¥"). Amounts come in fen.
 */
public class IncomeAdapter extends BaseAdapter {

	private ArrayList<Object> mList;
	/**
	 * 1 shows Payments items; with any other value a Payments item matches neither branch and its
	 * row is not filled.
	 */
	private int type;
	private LayoutInflater mInflater;

	public IncomeAdapter(Context mContext, ArrayList<Object> mList, int type) {
		this.mList = mList;
		this.type = type;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.income_item, parent, false);
			holder = new ViewHolder();
			holder.tv_income_title = (TextView) convertView.findViewById(R.id.tv_income_title);
			holder.tv_income_time = (TextView) convertView.findViewById(R.id.tv_income_time);
			holder.tv_income_price = (TextView) convertView.findViewById(R.id.tv_income_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object item = mList.get(position);
		if (type == 1 && item instanceof Payments) {
			Payments payment = (Payments) item;
			holder.tv_income_title.setText(payment.title);
			holder.tv_income_time.setText(payment.created_at);
			holder.tv_income_price.setText("-\u00a5" + price(payment.total_fee));
		} else if (item instanceof ExpertIncome) {
			ExpertIncome income = (ExpertIncome) item;
			holder.tv_income_title.setText(income.title);
			holder.tv_income_time.setText(income.created_at);
			holder.tv_income_price.setText("+\u00a5" + price(income.revenues));
		}
		return convertView;
	}

	/** 分转成元，例如 "1250" 为 12.50 */
	private String price(String fen) {
		// Text that is not an int, such as null, empty, "12.5" or a value beyond int range, makes
		// Integer.parseInt throw NumberFormatException, and the amount falls back to dealprice(0).
		try {
			return DoubleUtils.dealprice(Integer.parseInt(fen));
		} catch (NumberFormatException e) {
			return DoubleUtils.dealprice(0);
		}
	}

	class ViewHolder {
		TextView tv_income_title;
		TextView tv_income_time;
		TextView tv_income_price;
	}
}
