/*
 * Binds each voice consultation to an ex_yuyin_item row: the asker's and teacher's names and
 * avatars, the price, the question text and time, then one of two bottom areas chosen by state.
 * setPosition stores the item currently marked active, and convert compares each item against it
 * to start or stop that row's voice animation and set its label. The check runs only while a row
 * is bound, so a change made through setPosition shows once the affected rows are rebound.
 */
package com.alvatra.open.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DateUtils;
import com.zenratro.expert.utils.DoubleUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.killer.whale.R;
import com.alvatra.open.bean.VoiceConsult;

import java.util.List;

public class ExVoiceConsultAdapter extends BaseQuickAdapter<VoiceConsult.DataBean.QlBean> {
    private Activity mContext;
    /**
     * Compared by reference in convert, so it must be the same instance the list holds; null marks
     * no item as active.
     */
    private VoiceConsult.DataBean.QlBean qlBean;//当前状态的语音

    public ExVoiceConsultAdapter(List<VoiceConsult.DataBean.QlBean> datas, Activity mContext) {
        super(R.layout.ex_yuyin_item, datas);
        this.mContext = mContext;
    }

    public void setPosition(VoiceConsult.DataBean.QlBean qlBean) {
        this.qlBean = qlBean;
    }

    @Override
    protected void convert(BaseViewHolder helper, VoiceConsult.DataBean.QlBean item) {
        if (StringUtils.isNullOrEmpty(item.u_name)) {
            helper.setText(R.id.tv_name, "");
        } else {
            helper.setText(R.id.tv_name, item.u_name);
        }
        if (StringUtils.isNullOrEmpty(item.title)) {
            helper.setText(R.id.tv_title, "");
        } else {
            helper.setText(R.id.tv_title, item.title);
        }
        // Each avatar view's tag holds the last loaded URL, so re-binding the same avatar skips
        // reloading. An empty avatar is displayed with an empty URL and clears the tag.
        if (StringUtils.isNullOrEmpty(item.u_avatar)) {
            BitmapHelp.getBitmapUtils(mContext, 4).display((RoundImageView) helper.getView(R.id.ci_header), "");
            ((RoundImageView) helper.getView(R.id.ci_header)).setTag(null);
        } else if (!item.u_avatar.equals(((RoundImageView) helper.getView(R.id.ci_header)).getTag())) {
            BitmapHelp.getBitmapUtils(mContext, 4).display((RoundImageView) helper.getView(R.id.ci_header), item.u_avatar);
            ((RoundImageView) helper.getView(R.id.ci_header)).setTag(item.u_avatar);
        }
        //老师头像
        if (StringUtils.isNullOrEmpty(item.t_avatar)) {
            BitmapHelp.getBitmapUtils(mContext, 4).display((RoundImageView) helper.getView(R.id.mRoundImageViewAnswer), "");
            ((RoundImageView) helper.getView(R.id.mRoundImageViewAnswer)).setTag(null);
        } else if (!item.t_avatar.equals(((RoundImageView) helper.getView(R.id.mRoundImageViewAnswer)).getTag())) {
            BitmapHelp.getBitmapUtils(mContext, 4).display((RoundImageView) helper.getView(R.id.mRoundImageViewAnswer), item.t_avatar);
            ((RoundImageView) helper.getView(R.id.mRoundImageViewAnswer)).setTag(item.t_avatar);
        }
        // A price of exactly 0 shows the free label; any other value is formatted with
        // DoubleUtils.dealprice.
        if (item.price == 0) {
            helper.setText(R.id.tv_price, "免费");
        } else {
            helper.setText(R.id.tv_price, "" + DoubleUtils.dealprice(item.price));
        }

        if (StringUtils.isNullOrEmpty(item.question)) {
            helper.setText(R.id.tv_content, "");
        } else {
            // The question is trimmed before StringUtils.addStringLight builds the displayed text
            // from it.
            helper.setText(R.id.tv_content, StringUtils.addStringLight(mContext, item.question.trim()));
        }
        if (StringUtils.isNullOrEmpty(item.question_at)) {
            helper.setText(R.id.tv_time, "");
        } else {
            helper.setText(R.id.tv_time, item.question_at);
        }
        // State 0 shows the first bottom area and wires its two action buttons to the adapter's
        // child-click listener. State 1 shows the second area. Any other state changes neither
        // area.
        if (item.state == 0) {//待抢答
            helper.getView(R.id.rl_bottom1).setVisibility(View.VISIBLE);
            helper.getView(R.id.rl_bottom2).setVisibility(View.GONE);
            helper.setOnClickListener(R.id.tv_agree, new BaseQuickAdapter.OnItemChildClickListener())//接听
                    .setOnClickListener(R.id.tv_refuse, new BaseQuickAdapter.OnItemChildClickListener());//拒绝
        } else if (item.state == 1) {//已抢答
            helper.getView(R.id.rl_bottom1).setVisibility(View.GONE);
            helper.getView(R.id.rl_bottom2).setVisibility(View.VISIBLE);

            // The listener count and the formatted answer duration are shown only for answered
            // items.
            helper.setText(R.id.tv_ops, "旁听人数 " + item.audit_num);
            helper.setText(R.id.mTextviewAnswerVoiceTime, DateUtils.formattime(item.duration));
            helper.setOnClickListener(R.id.mRelativeLayoutAnswerDialog, new BaseQuickAdapter.OnItemChildClickListener());

            // The image's drawable is cast to AnimationDrawable, so the layout must give this view
            // an animation-list drawable.
            ImageView imageView = (ImageView) helper.getView(R.id.mImageViewAnswerVoiceAnimation);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            // Only the active item runs its animation and shows the pause label. Every other
            // answered row is stopped and shows the play label, which also resets recycled rows
            // that were animating.
            if (qlBean == item) {
                animationDrawable.start();
                helper.setText(R.id.mTVState, "暂停播放");
            } else {
                animationDrawable.stop();
                helper.setText(R.id.mTVState, "点击播放");
            }
            if (StringUtils.isNullOrEmpty(item.answer_at)) {
                helper.setText(R.id.tv_ex_time, "");
            } else {
                helper.setText(R.id.tv_ex_time, item.answer_at);
            }
            // The like count is turned into text by concatenation before display.
            helper.setText(R.id.tv_zan_num, item.like_num + "");
        }
    }
}
