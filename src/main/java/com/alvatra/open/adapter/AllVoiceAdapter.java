/*
 * Fills an ex_allvoice_item row for each voice or video meeting with the title, the speaker, the
 * booker, the listener count, a cover image from the item's URL and a badge chosen from the item's
 * ctp and state. Every text view is written on each bind, with empty strings when a value is
 * missing, because rows are reused and would otherwise keep an earlier item's values.
 */
package com.alvatra.open.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;
import com.alvatra.open.bean.VoiceDate;

import java.util.List;

public class AllVoiceAdapter extends BaseQuickAdapter<VoiceDate.DataBean.LVoiceVideoMeetingBean> {

    private Context mContext;

    public AllVoiceAdapter(List<VoiceDate.DataBean.LVoiceVideoMeetingBean> data, Context mContext) {
        super(R.layout.ex_allvoice_item, data);
        this.mContext = mContext;
    }


    @Override
    protected void convert(BaseViewHolder helper, VoiceDate.DataBean.LVoiceVideoMeetingBean item) {

        // The title is written only when it is non-empty. Otherwise the view is cleared.
        if (!StringUtils.isNullOrEmpty(item.title)) {
            helper.setText(R.id.mTVTitle, item.title);
        } else {
            helper.setText(R.id.mTVTitle, "");
        }

        // Speaker and booker names get their label prefix only when present; a missing name clears
        // the line rather than showing a bare label.
        if (!StringUtils.isNullOrEmpty(item.tname)) {
            helper.setText(R.id.mTVAuthor, "主讲人：" + item.tname);
        } else {
            helper.setText(R.id.mTVAuthor, "");
        }

        if (!StringUtils.isNullOrEmpty(item.uname)) {
            helper.setText(R.id.mTVClient, "约课人：" + item.uname);
        } else {
            helper.setText(R.id.mTVClient, "");
        }

        // The listener count is shown unconditionally, so a count of 0 displays as the label
        // followed by 0.
        helper.setText(R.id.mTVNum, "旁听人数 " + item.audit_num);

        // The image is loaded only when a URL is present. Otherwise the picture is cleared.
        if (!StringUtils.isNullOrEmpty(item.image)) {
            ImageView imageView = helper.getView(R.id.mIVAuthor);
            BitmapHelp.getBitmapUtils(mContext, 1).display(imageView, item.image);
        } else {
            ((ImageView) helper.getView(R.id.mIVAuthor)).setImageDrawable(null);
        }
        // A video item shows only the video icon whatever its state. For other kinds the string
        // state picks the badge: "0" hides all three views, "1" shows only the live animation and
        // "2" shows only the video icon.
        if (item.ctp.equals("video")) {
            helper.getView(R.id.ll_gif_live).setVisibility(View.GONE);
            helper.getView(R.id.mImageViewVideo).setVisibility(View.VISIBLE);
            helper.getView(R.id.mIVClass).setVisibility(View.GONE);
        } else {
            if ("0".equals(item.state)) {
                helper.getView(R.id.ll_gif_live).setVisibility(View.GONE);
                helper.getView(R.id.mImageViewVideo).setVisibility(View.GONE);
                helper.getView(R.id.mIVClass).setVisibility(View.GONE);
                helper.setText(R.id.mIVClass, "即将开播");
            } else if ("1".equals(item.state)) {
                helper.getView(R.id.ll_gif_live).setVisibility(View.VISIBLE);
                helper.getView(R.id.mImageViewVideo).setVisibility(View.GONE);
                helper.getView(R.id.mIVClass).setVisibility(View.GONE);
            } else if ("2".equals(item.state)) {
                helper.getView(R.id.ll_gif_live).setVisibility(View.GONE);
                helper.getView(R.id.mImageViewVideo).setVisibility(View.VISIBLE);
                helper.getView(R.id.mIVClass).setVisibility(View.GONE);
                helper.setText(R.id.mIVClass, "已结束");
            }
        }

    }
}
