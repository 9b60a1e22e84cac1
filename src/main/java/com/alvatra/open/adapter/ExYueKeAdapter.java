/*
 * Binds each appointment-course entry (YueKe.DataBean.QlBean) to the ex_yueke_item row layout
 * inside a BaseQuickAdapter list. convert fills in the asker's avatar, name, price, title,
 * question, hoped start time and request time. It then uses bean.state to choose one of three
 * bottom panels. State 0 shows start and refuse buttons, state 1 shows the second panel, and any
 * other state shows the expert's image, name, course title, start time, audit count and a
 * go-to-class button. Those buttons are wired to the library's item-child click listener, so the
 * hosting screen handles their clicks by position.
 */
package com.alvatra.open.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DoubleUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.killer.whale.R;
import com.alvatra.open.bean.YueKe;

import java.util.List;

public class ExYueKeAdapter extends BaseQuickAdapter<YueKe.DataBean.QlBean> {

    /**
     * Context handed to BitmapHelp for image loading and to StringUtils.addStringLight when
     * building the question text.
     */
    private Context mContext;
    private YueKe.DataBean.QlBean qlBean;


    public ExYueKeAdapter(List<YueKe.DataBean.QlBean> data, Context context) {
        super(R.layout.ex_yueke_item, data);
        this.mContext = context;
    }

    public void setPosition(YueKe.DataBean.QlBean qlBean) {
        this.qlBean = qlBean;
    }

    /**
     * Called by BaseQuickAdapter for each visible row. Every text and image is written in both
     * branches, using an empty string when the bean field is null or empty, because rows are
     * recycled and would otherwise keep the previous bean's values.
     */
    @Override
    protected void convert(BaseViewHolder helper, YueKe.DataBean.QlBean bean) {
        if (StringUtils.isNullOrEmpty(bean.u_avatar)) {
            BitmapHelp.getBitmapUtils(mContext, 4).display((RoundImageView) helper.getView(R.id.ci_header), "");
        } else {
            BitmapHelp.getBitmapUtils(mContext, 4).display((RoundImageView) helper.getView(R.id.ci_header), bean.u_avatar);
        }
        if (StringUtils.isNullOrEmpty(bean.u_name)) {
            helper.setText(R.id.tv_name, "");
        } else {
            helper.setText(R.id.tv_name, bean.u_name.trim());
        }
        // A price of exactly 0 shows the word for free (免费). Any other value, for example 9.9, is
        // passed through DoubleUtils.dealprice and shown as text.
        if (bean.price == 0) {
            helper.setText(R.id.tv_price, "免费");
        } else {
            helper.setText(R.id.tv_price, "" + DoubleUtils.dealprice(bean.price));
        }
        if (StringUtils.isNullOrEmpty(bean.title)) {
            helper.setText(R.id.tv_title, "");
        } else {
            helper.setText(R.id.tv_title, bean.title.trim());
        }
        if (StringUtils.isNullOrEmpty(bean.question)) {
            helper.setText(R.id.tv_content, "");
        } else {
            // The trimmed question is not set as plain text; it goes through
            // StringUtils.addStringLight together with the context.
            helper.setText(R.id.tv_content, StringUtils.addStringLight(mContext, bean.question.trim()));
        }
        if (StringUtils.isNullOrEmpty(bean.agree_at)) {
            helper.setText(R.id.tv_hope_time, "");
        } else {
            helper.setText(R.id.tv_hope_time, "希望开课时间： " + bean.agree_at.trim());
        }
        if (StringUtils.isNullOrEmpty(bean.question_at)) {
            helper.setText(R.id.tv_time, "");
        } else {
            helper.setText(R.id.tv_time, bean.question_at);
        }
        // Each case sets the visibility of all three panels, so a recycled row never shows a panel
        // left over from a different state.
        switch (bean.state) {
            case 0:
                helper.getView(R.id.rl_bottom1).setVisibility(View.VISIBLE);
                helper.getView(R.id.rl_bottom2).setVisibility(View.GONE);
                helper.getView(R.id.ll_bottom3).setVisibility(View.GONE);
                //开始
                helper.setOnClickListener(R.id.tv_start, new OnItemChildClickListener());
                //拒绝
                helper.setOnClickListener(R.id.tv_refuse, new OnItemChildClickListener());
                // The start and refuse listeners are attached only in state 0, the only state in
                // which their panel is visible.
                break;
            case 1:
                helper.getView(R.id.rl_bottom1).setVisibility(View.GONE);
                helper.getView(R.id.rl_bottom2).setVisibility(View.VISIBLE);
                helper.getView(R.id.ll_bottom3).setVisibility(View.GONE);
                break;
            // Any state other than 0 or 1, including 2 and 3, lands here and shows the expert
            // panel.
            default:
                helper.getView(R.id.rl_bottom1).setVisibility(View.GONE);
                helper.getView(R.id.rl_bottom2).setVisibility(View.GONE);
                helper.getView(R.id.ll_bottom3).setVisibility(View.VISIBLE);
                if (StringUtils.isNullOrEmpty(bean.image)) {
                    BitmapHelp.getBitmapUtils(mContext, 4).display((ImageView) helper.getView(R.id.ci_expert), "");
                } else {
                    BitmapHelp.getBitmapUtils(mContext, 4).display((ImageView) helper.getView(R.id.ci_expert), bean.image);
                }
                if (StringUtils.isNullOrEmpty(bean.t_name)) {
                    helper.setText(R.id.tv_expert, "");
                } else {
                    helper.setText(R.id.tv_expert, bean.t_name);
                }
                if (StringUtils.isNullOrEmpty(bean.title2)) {
                    helper.setText(R.id.tv_ex_title, "");
                } else {
                    helper.setText(R.id.tv_ex_title, bean.title2);
                }
                if (StringUtils.isNullOrEmpty(bean.start_at)) {
                    helper.setText(R.id.tv_stime, "");
                } else {
                    helper.setText(R.id.tv_stime, "开课时间：" + bean.start_at);
                }
                // audit_num is concatenated directly, so a count of 12 displays as "旁听人数 12".
                helper.setText(R.id.tv_num, "旁听人数 " + bean.audit_num);
                helper.setOnClickListener(R.id.tv_go_class, new OnItemChildClickListener());
                // Inside the expert panel, state 2 labels the course as starting soon and hides
                // mGiflive. State 3 labels it as live and shows mGiflive.
                switch (bean.state) {
                    case 2:
                        helper.setText(R.id.tv_state, "即将开播");
                        helper.getView(R.id.mGiflive).setVisibility(View.GONE);
                        break;
                    case 3:
                        helper.setText(R.id.tv_state, "正在直播");
                        helper.getView(R.id.mGiflive).setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
    }
}
