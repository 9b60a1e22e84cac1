/*
 * Binds VoiceAbout items into rows that show each item's image and title, plus a price button that
 * is hidden once the item is paid.
 */
package com.zenratro.expert.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenratro.expert.data.VoiceAbout;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DoubleUtils;
import com.zenratro.killer.whale.R;

import java.util.List;

public class RelevantAboutAdapter extends BaseQuickAdapter<VoiceAbout> {
    Context mContext;

    /**
     * Uses R.layout.relevant_item. The second constructor accepts any layout that has the same
     * view ids.
     */
    public RelevantAboutAdapter(Context context, List<VoiceAbout> data) {
        super(R.layout.relevant_item, data);
        this.mContext = context;
    }

    public RelevantAboutAdapter(Context context, int layoutResId, List<VoiceAbout> data) {
        super(layoutResId, data);
        this.mContext = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, VoiceAbout item) {

        BitmapHelp.getBitmapUtils(mContext, 2).display(helper.getView(R.id.iv_pic),
                item.image);
        // audit_price is in hundredths: "1990" becomes 19.9, is rounded to two places and gets the
        // text suffix. A null or non-numeric price throws.
        helper.setOnClickListener(R.id.tv_buy, new BaseQuickAdapter.OnItemChildClickListener())
                .setText(R.id.tv_good_desc, item.title)
                .setText(R.id.tv_buy,
                        DoubleUtils.round(Double.parseDouble(item.audit_price) / 100, 2) + "元旁听");
        // Only a pay value of "1" hides the button, and the "1".equals form also handles a null
        // pay.
        if ("1".equals(item.pay)) {
            helper.setVisible(R.id.tv_buy, false);

        } else {
            helper.setVisible(R.id.tv_buy, true);

        }
    }

}
