/*
 * Binds each user entry into an add_user_item row: the name goes to a text view, the avatar URL is
 * handed to BitmapHelp.setGrayImage for the round image, and the add button gets the library's
 * child-click listener so its taps are reported through the adapter.
 */
package com.alvatra.open.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.killer.whale.R;
import com.alvatra.open.bean.UserData;

import java.util.List;

public class AddUserAdapter extends BaseQuickAdapter<UserData.DataBean.UsersBean> {
    private Context mContext;

    public AddUserAdapter(Context context, List<UserData.DataBean.UsersBean> data) {
        super(R.layout.add_user_item, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserData.DataBean.UsersBean item) {
        helper.setText(R.id.tv_name, item.name);
        BitmapHelp.setGrayImage(mContext, (RoundImageView) helper.getView(R.id.riv_img), item.avatar, false);
        helper.setOnClickListener(R.id.tv_add_user, new OnItemChildClickListener());
    }

}
