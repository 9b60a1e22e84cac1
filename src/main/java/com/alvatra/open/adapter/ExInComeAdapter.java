/*
 * Renders one income row per revenue record, showing a title, a headline amount and up to three
 * detail lines. The record's type string selects which revenue fields are added into the headline
 * and which detail views appear. Amounts pass through DoubleUtils.dealprice for display, while
 * counts are shown as raw numbers.
 */
package com.alvatra.open.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenratro.expert.utils.DoubleUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.killer.whale.R;
import com.alvatra.open.bean.Income;

import java.util.List;

public class ExInComeAdapter extends BaseQuickAdapter<Income.DataBean.RevenuesListBean> {
    private Context mContext;

    public ExInComeAdapter(List<Income.DataBean.RevenuesListBean> datas, Context mContext) {
        super(R.layout.ex_income_item, datas);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, Income.DataBean.RevenuesListBean item) {
        // A null or empty title is written as an empty string, so the row never shows the title of
        // an item it was bound to before.
        if (StringUtils.isNullOrEmpty(item.title)) {
            helper.setText(R.id.tv_title, "");
        } else {
            helper.setText(R.id.tv_title, item.title);
        }
        // The switch compares the type by string value. Each case sets the visibility of all four
        // price views because a recycled row may have been bound to a type that showed a different
        // set.
        String str = item.type;
        switch (str) {
            case "voice": {
                // The headline is the sum of the three parts: for example agree 10, audit 2.5 and
                // gift 1 give 13.5, which is then formatted. Each part also appears on its own
                // labelled line.
                helper.setText(R.id.tv_price, "" + DoubleUtils.dealprice(item.agree_revenues + item.audit_revenues + item.gift_revenues));
                helper.setText(R.id.tv_price1, "约课 ￥" + DoubleUtils.dealprice(item.agree_revenues));
                helper.setText(R.id.tv_price2, "旁听 ￥" + DoubleUtils.dealprice(item.audit_revenues));
                helper.setText(R.id.tv_price3, "打赏 ￥" + DoubleUtils.dealprice(item.gift_revenues));
                helper.getView(R.id.tv_price).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_price1).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_price2).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_price3).setVisibility(View.VISIBLE);
            }
            break;
            case "question": {
                // Question records total the question and audit revenues and show two detail
                // lines, hiding the third.
                helper.setText(R.id.tv_price, "" + DoubleUtils.dealprice(item.question_revenues + item.audit_revenues));
                helper.setText(R.id.tv_price1, "语音咨询 ￥" + DoubleUtils.dealprice(item.question_revenues));
                helper.setText(R.id.tv_price2, "旁听 ￥" + DoubleUtils.dealprice(item.audit_revenues));
                helper.getView(R.id.tv_price).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_price1).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_price2).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_price3).setVisibility(View.GONE);
            }
            break;
            case "event": {
                // Event, book and radio records show one revenue figure and one count line, with
                // the other two detail views hidden.
                helper.setText(R.id.tv_price, "" + DoubleUtils.dealprice(item.event_revenues));
                helper.setText(R.id.tv_price1, "购买人数 " + item.event_count);
                helper.getView(R.id.tv_price).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_price1).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_price2).setVisibility(View.GONE);
                helper.getView(R.id.tv_price3).setVisibility(View.GONE);
            }
            break;
            case "book": {
                helper.setText(R.id.tv_price, "" + DoubleUtils.dealprice(item.book_revenues));
                helper.setText(R.id.tv_price1, "已售 " + item.book_count);
                helper.getView(R.id.tv_price).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_price1).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_price2).setVisibility(View.GONE);
                helper.getView(R.id.tv_price3).setVisibility(View.GONE);
            }
            break;
            case "radio": {
                helper.setText(R.id.tv_price, "" + DoubleUtils.dealprice(item.radio_revenues));
                helper.setText(R.id.tv_price1, "订阅人数 " + item.radio_count);
                helper.getView(R.id.tv_price).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_price1).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_price2).setVisibility(View.GONE);
                helper.getView(R.id.tv_price3).setVisibility(View.GONE);
            }
            break;
            // Any other type leaves the price views untouched and sets only the title.
            default:
        }
    }
}
