/*
 * Binds each UsersBean to a setclass_user_item row; BaseQuickAdapter inflates the layout and calls
 * convert for each item, and convert only loads the user's avatar into riv_header through
 * BitmapHelp.setGrayImage, passing false.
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

/**
 * 项目名称: ZenratroExpert
 * 类描述: 教师端设置课程首页正课中 教师和助教分配选择适配器
 */
public class SetClassAdapter extends BaseQuickAdapter<UserData.DataBean.UsersBean> {

    /**
     * Context passed to BitmapHelp when each avatar is loaded.
     */
    private Context mContext;

    public SetClassAdapter(Context context, List<UserData.DataBean.UsersBean> data) {
        super(R.layout.setclass_user_item, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserData.DataBean.UsersBean item) {
        RoundImageView riv_header = helper.getView(R.id.riv_header);
        BitmapHelp.setGrayImage(mContext, riv_header, item.avatar, false);
    }

}
