/*
 * Binds one list of model objects into list rows, with the row layout and the binding rules picked
 * by the type number given to the constructor (1 to 6). getView inflates the layout for that type
 * once per recycled row and caches its child views in a ViewHolder kept as the row's tag. It then
 * casts the element at the row's index to the class that type expects and fills the cached views.
 * Setters hold extra state that binding reads: price for type 3, isMain, mName and the SendMay
 * callback for type 5, and position for type 6. Set these before the list first draws its rows.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratro.expert.data.ExpertBook;
import com.zenratro.expert.data.ExpertEntity;
import com.zenratro.expert.data.MeetingExpert;
import com.zenratro.expert.data.Product;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.data.VoiceGood;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.listener.IIsPlayingAdNow;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DoubleUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.RAnimImageView;
import com.zenratro.killer.whale.R;

import java.util.List;

public class AllProAdapter extends BaseAdapter implements IIsPlayingAdNow{
    private Context        mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference and read directly by getCount, getItem and getView. Each element's runtime
     * class must match the adapter's type, because getView casts without checking. Type 5 binding
     * also writes into the MeetingExpert elements themselves.
     */
    private List<?>        mProfresorEntities;
    /**
     * 选择条目布局的类型
     */
    private int            type;
    /**
     * 价格区试用
     */
    private String         price;
    /**
     * 区分是不是在主页面
     */
    private boolean        isMain;
    private boolean        isstart;
    private DsShareUtils mDsShareUtils;
    /**
     * Read from shared storage under the key "Userinfo" in the constructor and read again on every
     * type 4 bind. It can be null, which the type 4 owner check allows for.
     */
    private UserInfo mUserInfo;
    /**
     * Compared with MeetingExpert.speaker in type 5 by calling equals on this field. It must be
     * set before a row with isVolume and isspeak both "1" is bound.
     */
    private String mName;
    private SendMay mSendMay;
    private StopPlay mStopPlay;
    /**
     * Index at which type 6 rows change element class. Rows below it are read as ExpertBook detail
     * items and rows from it on as VoiceGood events. While it is 0, every row is read as a
     * VoiceGood event.
     */
    private int position;
    /**
     * Call before type 6 rows bind. For example, a value of 3 makes rows 0 to 2 book items and row
     * 3 onward audio goods, so the list must be ordered that way.
     */
    public void setPosition(int position) {
        this.position = position;
    }
    public void setStopPlay(StopPlay stopPlay) {
        mStopPlay = stopPlay;
    }

    /**
     * Creates the DsShareUtils helper first, because the user lookup at the end of the constructor
     * needs it.
     */
    public AllProAdapter(Context mContext, List<?> mProfresorEntities, int type) {
        super();
        this.mContext = mContext;
        this.mProfresorEntities = mProfresorEntities;
        mDsShareUtils = new DsShareUtils(mContext);
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
    }


    public void setName(String mName) {
        this.mName = mName;
    }
    /**
     * Callback that type 5 rows fire when a touch starts on an online speaker avatar.
     */
    public interface SendMay{
        void mSendMay(MeetingExpert meetingExpert);
    }
    public void setSendMay(SendMay sendMay) {
        mSendMay = sendMay;
    }
    /**
     * Read only by type 3 rows and parsed with Double.valueOf, so a non-numeric string throws
     * NumberFormatException while binding. Null or empty makes the struck-through price read "¥0"
     * and leaves the other price text as it was.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Type 5 touches reach the SendMay callback only while this is true.
     */
    public void setIsMain(boolean isMain) {
        this.isMain = isMain;
    }

    public void setIsstart(boolean isstart) {
        this.isstart = isstart;
    }

    @Override
    public int getCount() {
        // Row count is the list size at the time of the call, so change the list and then notify
        // the adapter.
        return mProfresorEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mProfresorEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id; the index stands in for one, so ids shift when items are
        // inserted or removed.
        return position;
    }
    @Override
    public void setPlayAdState(boolean play) {

    }

    /**
     * Cache of child views for one row. Only the fields for the adapter's type are filled; the
     * rest stay null.
     */
    class ViewHolder {
        ImageView mIVPro;
        TextView  mTVName;
        TextView  mTVType;
        TextView  mTVTags;
        ImageView mIVAuthor;
        TextView mIVClass;
        TextView  mTVPrice;
        TextView  mTVTitle;
        TextView  mTVAuthor;
        TextView  mTVTime;
        TextView  mTVClass;
        TextView  mTVPriceType;
        TextView tv_num;
        TextView mTVClassTitle;
        TextView mTVClassTime;
        ImageView classes_finish;
        RAnimImageView mIVMAuthor;
        TextView mTVMName;
        ImageView iv_compere;
        ZenratroImageView mImageNomal;//非主持人的喇叭
        ImageView mImageViewVideo;
        LinearLayout ll_gif_live;
        TextView tv_price;
        TextView tv_good_desc;
        ImageView iv_pic;
        View fl_top;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // A new row is inflated only when the list has none to recycle; otherwise the holder
        // stored in its tag is reused.
        if (null == convertView) {
            mViewHolder = new ViewHolder();
            switch (type) {
                case 1:
                    // Inflating with a null parent means the layout parameters on the layout's
                    // root element are not applied.
                    convertView = mInflater.inflate(R.layout.all_pro_item, null);
                    mViewHolder.mIVPro = (ImageView) convertView.findViewById(R.id.mIVPro);
                    mViewHolder.mTVName = (TextView) convertView.findViewById(R.id.mTVName);
                    mViewHolder.mTVType = (TextView) convertView.findViewById(R.id.mTVType);
                    mViewHolder.mTVTags = (TextView) convertView.findViewById(R.id.mTVTags);
                    break;
                case 2:
                    convertView = mInflater.inflate(R.layout.all_voice_item, null);
                    mViewHolder.mIVAuthor = (ImageView) convertView.findViewById(R.id.mIVAuthor);
                    mViewHolder.ll_gif_live = (LinearLayout) convertView.findViewById(R.id.ll_gif_live);
                    // This field is a TextView, and in this layout it is found by the id mTVClass.
                    mViewHolder.mIVClass = (TextView) convertView.findViewById(R.id.mTVClass);
                    mViewHolder.mTVPrice = (TextView) convertView.findViewById(R.id.mTVPrice);
                    mViewHolder.mTVTitle = (TextView) convertView.findViewById(R.id.mTVTitle);
                    mViewHolder.mTVAuthor = (TextView) convertView.findViewById(R.id.mTVAuthor);
                    mViewHolder.mTVTime = (TextView) convertView.findViewById(R.id.mTVTime);
                    mViewHolder.mImageViewVideo = (ImageView) convertView.findViewById(R.id.mImageViewVideo);
                    break;
                case 3:
                    convertView = mInflater
                            .inflate(R.layout.price_item, null);
                    mViewHolder.mTVClass = (TextView) convertView
                            .findViewById(R.id.mTVClass);
                    mViewHolder.mTVPriceType = (TextView) convertView
                            .findViewById(R.id.mTVPriceType);

                    break;

                case 4:
                    convertView = mInflater.inflate(R.layout.class_item, null);
                    mViewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                    mViewHolder.mTVClassTitle = (TextView) convertView.findViewById(R.id.mTVClassTitle);
                    mViewHolder.mTVClassTime = (TextView) convertView
                            .findViewById(R.id.mTVClassTime);
                    mViewHolder.classes_finish = (ImageView) convertView.findViewById(R.id.classes_finish);
                    break;
                case 5:
                    convertView = mInflater.inflate(R.layout.meetings_image, null);
                    mViewHolder.mTVMName = (TextView) convertView.findViewById(R.id.mTVMName);
                    mViewHolder.mIVMAuthor = (RAnimImageView) convertView.findViewById(R.id.mIVMAuthor);
                    mViewHolder.iv_compere = (ImageView) convertView.findViewById(R.id.iv_compere);
                    mViewHolder.mImageNomal = (ZenratroImageView) convertView.findViewById(R.id.mImageNomal);
                    mViewHolder.fl_top = convertView.findViewById(R.id.fl_top);
                    break;
                case 6:
                    convertView = mInflater.inflate(R.layout.good_item, null);
                    mViewHolder.tv_good_desc = (TextView) convertView.findViewById(R.id.tv_good_desc);
                    mViewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                    mViewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                    break;
                default:
                    break;
            }
            // Storing the holder here is what lets the else branch below skip the findViewById
            // calls on recycled rows.
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, writing the current element's data over the cached
        // views.
        switch (type) {
            case 1:
                ExpertEntity mProfresorEntity = (ExpertEntity) mProfresorEntities
                        .get(position);
                if (!StringUtils.isNullOrEmpty(mProfresorEntity.name)) {
                    mViewHolder.mTVName.setText(mProfresorEntity.name);
                }
                if (!StringUtils.isNullOrEmpty(mProfresorEntity.tags)) {
                    mViewHolder.mTVTags.setText(mProfresorEntity.tags);
                }
                // With no cover URL, display is still called with an empty string rather than
                // leaving the image view alone.
                if (!StringUtils.isNullOrEmpty(mProfresorEntity.cover)) {
                    BitmapHelp
                            .getBitmapUtils(mContext,
                                    1)
                            .display(mViewHolder.mIVPro, mProfresorEntity.cover);
                } else {
                    BitmapHelp.getBitmapUtils(mContext, 1).display(mViewHolder.mIVPro, "");
                }
                // Only the code "1" gives the expert label; any other non-empty code gives the
                // talent label, and an empty code leaves the text unchanged.
                if (!StringUtils.isNullOrEmpty(mProfresorEntity.expert_type)) {
                    if ("1".equals(mProfresorEntity.expert_type)) {
                        mViewHolder.mTVType.setText("认证专家");
                    } else {
                        mViewHolder.mTVType.setText("认证达人");
                    }
                }
                break;
            case 2:
                VoiceIndex mVoiceIndex = (VoiceIndex) mProfresorEntities
                        .get(position);
                if (!StringUtils.isNullOrEmpty(mVoiceIndex.title)) {
                    mViewHolder.mTVTitle.setText(mVoiceIndex.title);
                }
                if (!StringUtils.isNullOrEmpty(mVoiceIndex.expert)) {
                    mViewHolder.mTVAuthor.setText("主讲人：" + mVoiceIndex.expert);
                } else {
                    mViewHolder.mTVAuthor.setText("");
                }
                if (!StringUtils.isNullOrEmpty(mVoiceIndex.stime)) {
                    mViewHolder.mTVTime.setText("时间：" + mVoiceIndex.stime);
                }
                if (!StringUtils.isNullOrEmpty(mVoiceIndex.avatar)) {
                    BitmapHelp.getBitmapUtils(mContext,
                            1).display(mViewHolder.mIVAuthor,
                            mVoiceIndex.avatar);
                }
                //0 未开始 1 直播中 2 回放

                if (!StringUtils.isNullOrEmpty(mVoiceIndex.state)) {
                    // The price view is shown again here because the video branch further down may
                    // have hidden it on a recycled row.
                    mViewHolder.mTVPrice.setVisibility(View.VISIBLE);
                    if ("0".equals(mVoiceIndex.state)) {
                        mViewHolder.ll_gif_live.setVisibility(View.GONE);
                        mViewHolder.mImageViewVideo.setVisibility(View.GONE);
                        mViewHolder.mIVClass.setVisibility(View.VISIBLE);
                        mViewHolder.mIVClass.setText("即将开播");
                        if (!StringUtils.isNullOrEmpty(mVoiceIndex.price)) {
                            // Prices are integer strings divided by 100, so "12345" shows as
                            // "¥123.45" and "0" shows as empty text.
                            if (mVoiceIndex.price.equals("0")) {
                                mViewHolder.mTVPrice.setText("");
                            }else {
                                mViewHolder.mTVPrice.setText("¥"+Double.valueOf(mVoiceIndex.price)/100);
                            }
                        }
                    }else if ("1".equals(mVoiceIndex.state)) {
                        mViewHolder.ll_gif_live.setVisibility(View.VISIBLE);
                        mViewHolder.mImageViewVideo.setVisibility(View.GONE);
                        mViewHolder.mIVClass.setVisibility(View.GONE);
                        if (!StringUtils.isNullOrEmpty(mVoiceIndex.price)) {
                            if (mVoiceIndex.price.equals("0")) {
                                mViewHolder.mTVPrice.setText("");
                            }else {
                                mViewHolder.mTVPrice.setText("¥"+Double.valueOf(mVoiceIndex.price)/100);
                            }
                        }
                    }else if ("2".equals(mVoiceIndex.state)) {
                        mViewHolder.ll_gif_live.setVisibility(View.GONE);
                        mViewHolder.mImageViewVideo.setVisibility(View.VISIBLE);
                        mViewHolder.mIVClass.setVisibility(View.VISIBLE);
                        mViewHolder.mIVClass.setText("已结束");
                        // Replays take their price from price2 instead of price. The same scale
                        // applies, so "500" shows "¥5.0".
                        if (!StringUtils.isNullOrEmpty(mVoiceIndex.price2)) {
                            if (mVoiceIndex.price2.equals("0")) {
                                mViewHolder.mTVPrice.setText("");
                            }else {
                                mViewHolder.mTVPrice.setText("¥"+Double.valueOf(mVoiceIndex.price2)/100);
                            }
                        }

                    }
                }

                // Checked after the state block, so a "video" jump type overrides whatever
                // visibility the state chose: only the video icon stays visible.
                if (!StringUtils.isNullOrEmpty(mVoiceIndex.jumptype)) {
                    if (mVoiceIndex.jumptype.equals("video")) {
                        mViewHolder.ll_gif_live.setVisibility(View.GONE);
                        mViewHolder.mImageViewVideo.setVisibility(View.VISIBLE);
                        mViewHolder.mIVClass.setVisibility(View.GONE);
                        mViewHolder.mTVPrice.setVisibility(View.GONE);
                    }
                }


                break;
            case 3:
                final Product mProduct = (Product) mProfresorEntities.get(position);
                // Unit price times lesson count times the product's value factor, over 100. For
                // price "100", num "10" and value "0.8", that is 100*10*0.8/100 = 8.0, shown as
                // "¥8.0/10节".
                if (!StringUtils.isNullOrEmpty(price)) {
                    mViewHolder.mTVClass.setText("¥"
                            + Double.valueOf(price)
                            * Integer.valueOf(mProduct.num) * Double.valueOf(mProduct.value) / 100 + "/" + mProduct.num + "节");

                }
                if(!StringUtils.isNullOrEmpty(price)) {
                    // The same total without the value factor, shown struck through as the full
                    // price. With the numbers above it is 100*10/100 = 10.0, so "¥10.0".
                    mViewHolder.mTVPriceType.setText("¥"
                            + Double.valueOf(price)
                            * Integer.valueOf(mProduct.num) / 100);
                } else {
                    mViewHolder.mTVPriceType.setText("¥"
                            + 0);
                }
                // setFlags replaces every flag on the paint, so only strike-through and
                // anti-aliasing stay set on this view.
                mViewHolder.mTVPriceType
                        .getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
                break;

            case 4:
                final VideoClassRoom mVideoClassRoom = (VideoClassRoom) mProfresorEntities.get(position);
                // Shows the 1-based lesson number: the row at index 0 reads "1".
                mViewHolder.tv_num.setText(position + 1+"");
                if (!StringUtils.isNullOrEmpty(mVideoClassRoom.state)) {
                    if (mVideoClassRoom.state.equals("0")) {
                        mViewHolder.classes_finish.setImageResource(R.drawable.classes_wait);
                    } else if (mVideoClassRoom.state.equals("1")) {
                        mViewHolder.classes_finish.setImageResource(R.drawable.classes_live);
                    } else if (mVideoClassRoom.state.equals("2")) {
                        mViewHolder.classes_finish.setImageResource(R.drawable.classes_finish);
                    }
                }
                if (!StringUtils.isNullOrEmpty(mVideoClassRoom.title)) {
                    mViewHolder.mTVClassTitle.setText(mVideoClassRoom.title);
                } else {
                    mViewHolder.mTVClassTitle.setText("");
                }
                if (!StringUtils.isNullOrEmpty(mVideoClassRoom.stime)) {
                    mViewHolder.mTVClassTime.setText(mVideoClassRoom.stime);
                } else {
                    mViewHolder.mTVClassTime.setText("");
                }
                // Re-read on each bind so that a login or logout since construction changes the
                // owner check below.
                mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
                // Free lessons get the main color and break out of the switch here, so the owner
                // check is never reached for them. Paid lessons turn gray when neither
                // has_buy_live nor has_buy_replay is "1"-like, meaning both equal "0"; otherwise
                // they get the main color.
                if (mVideoClassRoom.price.equals("0")) {
                    mViewHolder.tv_num.setTextColor(mContext.getResources().getColor(R.color.main));
                    mViewHolder.mTVClassTitle.setTextColor(mContext.getResources().getColor(R.color.main));
                    break;
                } else {
                    //未付费
                    if (mVideoClassRoom.has_buy_live.equals("0") && mVideoClassRoom.has_buy_replay.equals("0")) {
                        mViewHolder.tv_num.setTextColor(mContext.getResources().getColor(R.color.dsa4a4a4));
                        mViewHolder.mTVClassTitle.setTextColor(mContext.getResources().getColor(R.color.dsa4a4a4));
                        mViewHolder.mTVClassTime.setTextColor(mContext.getResources().getColor(R.color.dsa4a4a4));
                    } else {//已付费
                        mViewHolder.tv_num.setTextColor(mContext.getResources().getColor(R.color.main));
                        mViewHolder.mTVClassTitle.setTextColor(mContext.getResources().getColor(R.color.main));
                    }
                }if (mUserInfo != null) {
                    //我的视频课供应
                    if (mVideoClassRoom.owner.equals(mUserInfo.user_id)) {
                        // Runs after the purchase colors, so the lesson owner sees the main color
                        // even on a lesson they did not buy.
                        mViewHolder.tv_num.setTextColor(mContext.getResources().getColor(R.color.main));
                        mViewHolder.mTVClassTitle.setTextColor(mContext.getResources().getColor(R.color.main));
                    }
                }

                break;
            case 5:
                final MeetingExpert meetingExpert = (MeetingExpert) mProfresorEntities.get(position);
                if (!StringUtils.isNullOrEmpty(meetingExpert.name)) {
                    mViewHolder.mTVMName.setText(meetingExpert.name);
                } else {
                    mViewHolder.mTVMName.setText("");
                }
                // Resets the icon image on every bind, so a recycled row starts from the same
                // image.
                mViewHolder.iv_compere.setImageResource(R.drawable.meeting_canspeak);
                if (!StringUtils.isNullOrEmpty(meetingExpert.online)) {
                    //在线
                    if (meetingExpert.online.equals("1")) {
                        // Only online members get their avatar loaded; offline or unknown members
                        // get an empty-string display call.
                        BitmapHelp
                                .getBitmapUtils(mContext,4)
                                .display(mViewHolder.mIVMAuthor, meetingExpert.avatar);
                        if (!StringUtils.isNullOrEmpty(meetingExpert.isspeak)) {
                            //是主持人
                            if (meetingExpert.isspeak.equals("1")) {
                                mViewHolder.iv_compere.setVisibility(View.VISIBLE);
                            } else if (meetingExpert.isspeak.equals("0")) {
                                mViewHolder.iv_compere.setVisibility(View.GONE);
                            }
                        } else {
                            mViewHolder.iv_compere.setVisibility(View.GONE);
                        }
                        //不在线
                    } else if (meetingExpert.online.equals("0")) {
                        // Offline members have their own isqianmai, isspeak and isClick fields
                        // forced to "0" on the shared list element, not just in the view. The
                        // animation and highlight checks further down then read "0".
                        meetingExpert.isqianmai = "0";
                        meetingExpert.isspeak = "0";
                        meetingExpert.isClick = "0";
                        mViewHolder.iv_compere.setVisibility(View.GONE);
                        BitmapHelp
                                .getBitmapUtils(mContext,4)
                                .display(mViewHolder.mIVMAuthor, "");
                    }
                } else {
                    // A missing online value is treated the same as offline, including the same
                    // writes to the element.
                    meetingExpert.isqianmai = "0";
                    meetingExpert.isspeak = "0";
                    meetingExpert.isClick = "0";
                    mViewHolder.iv_compere.setVisibility(View.GONE);
                    BitmapHelp
                            .getBitmapUtils(mContext,4)
                            .display(mViewHolder.mIVMAuthor, "");
                }
                if (!StringUtils.isNullOrEmpty(meetingExpert.isVolume)) {
                    if (meetingExpert.isVolume.equals("1")) {
                        //是主持人
                        if (!StringUtils.isNullOrEmpty(meetingExpert.isspeak)) {
                            if (meetingExpert.isspeak.equals("1")) {
                                // The speaker icon shows only when isVolume and isspeak are both
                                // "1" and this member's speaker differs from mName; every other
                                // combination hides it.
                                if (mName.equals(meetingExpert.speaker)) {
                                    mViewHolder.mImageNomal.setVisibility(View.GONE);
                                } else {
                                    mViewHolder.mImageNomal.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mViewHolder.mImageNomal.setVisibility(View.GONE);
                            }
                        } else {
                            mViewHolder.mImageNomal.setVisibility(View.GONE);
                        }
                    } else {
                        mViewHolder.mImageNomal.setVisibility(View.GONE);
                    }
                } else {
                    mViewHolder.mImageNomal.setVisibility(View.GONE);
                }
                if (!StringUtils.isNullOrEmpty(meetingExpert.isqianmai)) {
                    // The online check here is reached only when isqianmai is "1", which the
                    // resets above allow only for members whose online is "1".
                    if (meetingExpert.isqianmai.equals("1") && meetingExpert.online.equals("1")) {
                        // Checks isAnimationRunning first, so binding the same row again does not
                        // restart an animation already playing.
                        if (!mViewHolder.mIVMAuthor.isAnimationRunning()) {
                            mViewHolder.mIVMAuthor.startAnim();
                        }
                    } else {
                        mViewHolder.mIVMAuthor.stopAnim();
                    }
                } else {
                    mViewHolder.mIVMAuthor.stopAnim();
                }
                if (!StringUtils.isNullOrEmpty(meetingExpert.isClick)) {
                    if (meetingExpert.isClick.equals("1") && meetingExpert.online.equals("1")) {
                        // A member is highlighted only when isClick is "1" and they are online; in
                        // every other case the background is cleared.
                        mViewHolder.fl_top.setBackgroundResource(R.drawable.fl_top_bg);
                    } else {
                        mViewHolder.fl_top.setBackground(null);
                    }
                } else {
                    mViewHolder.fl_top.setBackground(null);
                }

                // Set again on each bind, so the listener always refers to the member currently
                // shown in this recycled row.
                mViewHolder.mIVMAuthor.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Only the start of a touch counts. The callback fires on the main
                                // page, for a member whose role is "2" and who is online; role "1"
                                // members are passed over.
                                if (isMain) {
                                    if (meetingExpert.role.equals("1")) {

                                    } else {
                                        if (!StringUtils.isNullOrEmpty(meetingExpert.online)) {
                                            if (meetingExpert.online.equals("1")) {
                                                if (meetingExpert.role.equals("2")) {
                                                    mSendMay.mSendMay(meetingExpert);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the view's other touch
                        // and click handling still runs.
                        return false;
                    }
                });

                break;
            case 6:
                // Rows before the boundary index read the element as a book detail, whose image is
                // a list; later rows read it as an audio good, whose image is a single string.
                if (position < this.position) {
                    final ExpertBook.DataBean.DetailBean mDetailBean = (ExpertBook.DataBean.DetailBean) mProfresorEntities.get(position);
                    if (!StringUtils.isNullOrEmpty(mDetailBean.name)) {
                        mViewHolder.tv_good_desc.setText(mDetailBean.name);
                    } else {
                        mViewHolder.tv_good_desc.setText("");
                    }
                    if (mDetailBean.price != 0) {
                        // Prices are in hundredths, so 1999 becomes 19.99 before DoubleUtils.round
                        // is called with 2. A price of 0 shows empty text.
                        mViewHolder.tv_price.setText("¥ " + DoubleUtils.round(mDetailBean.price / 100.0, 2));
                    } else {
                        mViewHolder.tv_price.setText("");
                    }
                    // Only the first image in the list is shown; an empty list gives an
                    // empty-string display call.
                    if (mDetailBean.image.size() != 0) {
                        BitmapHelp
                                .getBitmapUtils(mContext,
                                        8)
                                .display(mViewHolder.iv_pic, mDetailBean.image.get(0));
                    } else {
                        BitmapHelp
                                .getBitmapUtils(mContext,
                                        8)
                                .display(mViewHolder.iv_pic, "");
                    }

                } else {
                    //音频
                    final VoiceGood.DataBean.EventsBean mDetailBean = (VoiceGood.DataBean.EventsBean) mProfresorEntities.get(position);
                    // Writes each audio item's toString to the log at error level on every bind.
                    DsLogUtil.e("info","mDetailBean--"+mDetailBean.toString());
                    if (!StringUtils.isNullOrEmpty(mDetailBean.info)) {
                        mViewHolder.tv_good_desc.setText(mDetailBean.info);
                    } else {
                        mViewHolder.tv_good_desc.setText("");
                    }
                    if (mDetailBean.price != 0) {
                        mViewHolder.tv_price.setText("¥ " + DoubleUtils.round(mDetailBean.price / 100.0, 2));
                    } else {
                        mViewHolder.tv_price.setText("");
                    }
                    // A missing image string still triggers a display call with an empty string,
                    // like the other branches.
                    if (!StringUtils.isNullOrEmpty(mDetailBean.image)) {
                        BitmapHelp
                                .getBitmapUtils(mContext,
                                        8)
                                .display(mViewHolder.iv_pic, mDetailBean.image);
                    } else {
                        BitmapHelp
                                .getBitmapUtils(mContext,
                                        8)
                                .display(mViewHolder.iv_pic, "");
                    }
                }
                break;
            default:
                break;
        }
        // Returns the same row view that was passed in for recycling, or the one just inflated.
        return convertView;
    }

    /**
     * Callback type stored by setStopPlay.
     */
    public interface StopPlay{
        void stopPaly();
    }

}
