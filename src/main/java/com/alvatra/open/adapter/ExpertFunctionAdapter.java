/*
 * Supplies a fixed six-cell grid of expert functions, where each cell pairs the drawable in imgs
 * with the label at the same index in titles. The two arrays therefore must stay the same length
 * and in the same order. getView inflates ex_main_adapter only when no recycled view is given,
 * sizes it as a square one third of the screen wide, and then sets icon, label, count badge and
 * hot marker by position. The badges on cells 1 and 2 read msgNum and mYueNum, which the setters
 * only store, so the grid must be redrawn, for example with notifyDataSetChanged, before new
 * counts appear.
 */
package com.alvatra.open.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.killer.whale.R;

import java.util.List;

public class ExpertFunctionAdapter extends BaseAdapter {
    // a 0 entry marks an empty placeholder cell
    private int[] imgs = new int[] { R.drawable.ex_radio,  R.drawable.ex_yuyin, R.drawable.ex_yueke,  R.drawable.ex_wallet, R.drawable.ex_set,0 };
    /**
     * Its length is the item count returned by getCount. The last entry is empty to match the 0
     * placeholder in imgs.
     */
    private String[] titles = new String[] { "个性电台",  "语音咨询","约课" , "钱包",  "设置",""};

    private LayoutInflater inflater;
    private Context mContext;
    private List<?> leaves;
    /**
     * Badge count for position 2 (约课); zero hides the badge.
     */
    private int mYueNum;
    /**
     * Badge count for position 1 (语音咨询); zero hides the badge.
     */
    private int msgNum;

    public ExpertFunctionAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }
    public ExpertFunctionAdapter() {

    }

    public void setYueKeNum(int num) {
        this.mYueNum = num;
    }

    public void setQNum(int num) {
        this.msgNum = num;
    }

    @Override
    public int getCount() {

        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the label string, not the drawable id.
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.ex_main_adapter, parent, false);
            holder = new ViewHolder();
            holder.iv_leaf = (ImageView) convertView.findViewById(R.id.iv_leaf);
            holder.iv_hot = (ImageView) convertView.findViewById(R.id.iv_hot);
            holder.v_line_vertical = convertView.findViewById(R.id.v_line_vertical);
            holder.v_line_horizon = convertView.findViewById(R.id.v_line_horizon);
            holder.tv_msg_num = (TextView) convertView.findViewById(R.id.tv_msg_num);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            // Layout params are applied only at inflation, which gives a square cell. On a screen
            // 1080 pixels wide, each cell is 360 by 360.
            convertView.setLayoutParams(new AbsListView.LayoutParams(DSDeviceUtil.getScreenWidth(mContext) / 3,
                    DSDeviceUtil.getScreenWidth(mContext) / 3));
            convertView.setTag(holder);
        }
        // A 0 drawable id hides both icon and label, so the cell stays blank but still takes up
        // its grid slot.
        if (imgs[position] == 0) {
            holder.iv_leaf.setVisibility(View.GONE);
            holder.tv_name.setVisibility(View.GONE);
        } else {
            holder.iv_leaf.setVisibility(View.VISIBLE);
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.iv_leaf.setImageResource(imgs[position]);
            holder.tv_name.setText(titles[position]);
        }
        // Positions 1 and 2 show their count in tv_msg_num only when it is non-zero. For example,
        // msgNum 3 shows "3" on cell 1.
        if (position == 1) {
            if (msgNum == 0) {
                holder.tv_msg_num.setVisibility(View.GONE);
                holder.tv_msg_num.setText("" + msgNum);
            } else {
                holder.tv_msg_num.setVisibility(View.VISIBLE);
                holder.tv_msg_num.setText("" + msgNum);
            }
        }
        if (position == 2){
            if (mYueNum == 0) {
                holder.tv_msg_num.setVisibility(View.GONE);
                holder.tv_msg_num.setText("" + mYueNum);
            } else {
                holder.tv_msg_num.setVisibility(View.VISIBLE);
                holder.tv_msg_num.setText("" + mYueNum);
            }
        }
        // All other positions hide the badge explicitly, because a recycled view may come from
        // cell 1 or 2 with the badge still shown.
        if (position != 1 && position != 2) {
            holder.tv_msg_num.setVisibility(View.GONE);
        }
        // Cell 0 gets the ex_radio_new marker, cells 1 and 2 get the hot marker, and every later
        // cell hides the marker.
        if (position != 0 && position != 1 && position != 2) {
            holder.iv_hot.setVisibility(View.GONE);
        } else {
            if (position == 0) {
                holder.iv_hot.setImageResource(R.drawable.ex_radio_new);
            } else {
                holder.iv_hot.setImageResource(R.drawable.hot);
            }
            holder.iv_hot.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the child views found at inflation so that recycled cells skip findViewById. getView
     * looks up the two line views but never changes them.
     */
    class ViewHolder {
        private ImageView iv_leaf;
        private ImageView iv_hot;
        View v_line_vertical;
        View v_line_horizon;
        private TextView tv_msg_num;
        private TextView tv_name;
    }
}
