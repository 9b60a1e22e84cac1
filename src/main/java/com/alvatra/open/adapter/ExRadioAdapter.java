/*
 * Binds each radio recording to an ex_radio_item row with its title, formatted duration, creation
 * date and a round progress control. Playback state lives on the items themselves. isPlaying,
 * progress and max are read on every bind, so once the row is rebound the control shows whatever
 * the caller last stored on the bean.
 */
package com.alvatra.open.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenratro.expert.utils.DateUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.RoundProgressBar;
import com.zenratro.killer.whale.R;
import com.alvatra.open.bean.RadioInfo;

import java.util.List;

public class ExRadioAdapter extends BaseQuickAdapter<RadioInfo.DataBean.RadioListBean> {
    private Activity mContext;
    private RadioInfo.DataBean.RadioListBean qlBean;//当前状态的语音

    public ExRadioAdapter(List<RadioInfo.DataBean.RadioListBean> datas, Activity mContext) {
        super(R.layout.ex_radio_item, datas);
        this.mContext = mContext;
    }

    public void setPosition(RadioInfo.DataBean.RadioListBean activeRadio) {
        this.qlBean = activeRadio;
    }

    @Override
    protected void convert(BaseViewHolder helper, RadioInfo.DataBean.RadioListBean item) {
        // Records the row's current adapter position on the bean each time it is bound.
        item.postion = helper.getAdapterPosition();
        if (StringUtils.isNullOrEmpty(item.title)) {
            helper.setText(R.id.tv_title, "");
        } else {
            helper.setText(R.id.tv_title, item.title);
        }
        helper.setText(R.id.tv_time, "时长：" + DateUtils.formattime(item.duration));
        if (StringUtils.isNullOrEmpty(item.created_at)) {
            helper.setText(R.id.tv_date, "");
        } else {
            helper.setText(R.id.tv_date, item.created_at);
        }
        // tp 0 shows the tag and tp 1 hides it; any other value leaves its visibility as it was.
        if (item.tp == 0) {
            ((TextView) helper.getView(R.id.tv_tag)).setVisibility(View.VISIBLE);
        } else if (item.tp == 1) {
            ((TextView) helper.getView(R.id.tv_tag)).setVisibility(View.GONE);
        }

        helper.setOnClickListener(R.id.rpb_round, new BaseQuickAdapter.OnItemChildClickListener());
        int max = 0;

        // A non-positive max falls back to the duration parsed as an integer: for example max 0
        // with duration "180" gives a range of 180.
        if (item.max <= 0) {
            max = Integer.valueOf(item.duration);
        } else {
            max = item.max;
        }
        // Both branches set the same max and the same clamped progress. They differ only in the
        // control's text flag and the title colour, which uses the main colour while playing.
        if (item.isPlaying) {
            ((RoundProgressBar) helper.getView(R.id.rpb_round)).setText(true);
            ((RoundProgressBar) helper.getView(R.id.rpb_round)).setMax(max);

            // A negative progress, such as -1, is shown as 0.
            if (item.progress < 0) {
                ((RoundProgressBar) helper.getView(R.id.rpb_round)).setProgress(0);
            } else {
                ((RoundProgressBar) helper.getView(R.id.rpb_round)).setProgress(item.progress);
            }
            helper.setTextColor(R.id.tv_title, mContext.getResources().getColor(R.color.main));
        } else {
            ((RoundProgressBar) helper.getView(R.id.rpb_round)).setText(false);
            ((RoundProgressBar) helper.getView(R.id.rpb_round)).setMax(max);
            if (item.progress < 0) {
                ((RoundProgressBar) helper.getView(R.id.rpb_round)).setProgress(0);
            } else {
                ((RoundProgressBar) helper.getView(R.id.rpb_round)).setProgress(item.progress);
            }
            helper.setTextColor(R.id.tv_title, mContext.getResources().getColor(R.color.ds4c4c4c));
        }
    }
}
