/*
 * Shows the "my" tab. On view creation it reads the cached user and version entries from
 * DsShareUtils and renders either the logged-in profile or the logged-out placeholder. For a
 * logged-in user it posts to the fansnum endpoint. fillData shows the fan count and stores
 * data.version under "download", and setNewSms merges data.badges into that entry. Menu clicks go
 * through startJump, which sends a logged-out user to LoginActivity with the target's request
 * code. onActivityResult then reloads the user, redraws the profile and replays the jump that
 * matches that code.
 */
package com.zenratro.expert.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.activity.FocusActionActivity;
import com.zenratro.expert.activity.FocusPostActivity;
import com.zenratro.expert.activity.FocusProfressorActivity;
import com.zenratro.expert.activity.FocusTreeActivity;
import com.zenratro.expert.activity.IncomeOrPayListActivity;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.MyInformationActivity;
import com.zenratro.expert.activity.PersonInfomationActivity;
import com.zenratro.expert.activity.ProfessorActivity;
import com.zenratro.expert.activity.SettingActivity;
import com.zenratro.expert.activity.VideoClassHistroyActivity;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.Fans;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class FragmentPage5 extends Fragment {
	@ViewInject(R.id.mViewHeader)
	private View mViewHeader;
	@ViewInject(R.id.mCircleImage)
	private RoundImageView mCircleImage;
	@ViewInject(R.id.mImageViewNew)
	private ImageView mImageViewNew;
	/**
	 * Fan count label; fillData writes the styled text into it.
	 */
	@ViewInject(R.id.imageview)
	private TextView mTextViewFans;
	@ViewInject(R.id.mTextViewzixun)
	private TextView mTextViewzixun;
	@ViewInject(R.id.mTextViewpay)
	private TextView mTextViewpay;
	@ViewInject(R.id.mTextViewKeCheng)
	private TextView mTextViewKeCheng;
	@ViewInject(R.id.mImageViewNewPost)
	private ImageView mImageViewNewPost;
	@ViewInject(R.id.mImageViewNewZixun)
	private ImageView mImageViewNewZixun;
	@ViewInject(R.id.mImageViewNewLiuyan)
	private ImageView mImageViewNewLiuyan;
	@ViewInject(R.id.mImageViewBac)
	private ImageView mImageViewBac;
	@ViewInject(R.id.mTextViewUserType)
	private TextView mTextViewUserType;
	@ViewInject(R.id.mTextViewName)
	private TextView mTextViewName;
	@ViewInject(R.id.mRelativeLayoutHuati)
	private RelativeLayout mRelativeLayoutHuati;
	@ViewInject(R.id.mRelativeLayoutHuodong)
	private RelativeLayout mRelativeLayoutHuodong;
	@ViewInject(R.id.mRelativeLayoutZenratro)
	private RelativeLayout mRelativeLayoutZenratro;
	@ViewInject(R.id.mRelativeLayoutZixun)
	private RelativeLayout mRelativeLayoutZixun;
	@ViewInject(R.id.mRelativeLayoutLiuYan)
	private RelativeLayout mRelativeLayoutLiuYan;
	@ViewInject(R.id.rl_video)
	private RelativeLayout rl_video;

	@ViewInject(R.id.mRelativeLayoutPay)
	private RelativeLayout mRelativeLayoutPay;
	private View mInclude;

	@ViewInject(R.id.mRelativeLayoutZhuanjia)
	private RelativeLayout mRelativeLayoutZhuanjia;
	private DsHttpUtils http;
	private DsShareUtils mDsShareUtils;// 配置文件
	private VersionDownLoad mVersion;// 版本信息类
	/**
	 * Cached logged-in user, null when logged out. It is re-read from the "Userinfo" entry in
	 * onCreateView, getFans and onActivityResult, and every login check in this class reads this
	 * field.
	 */
	private UserInfo mUserInfo;
	private Badges mBadges;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment_5, container,
				false);
		ViewUtils.inject(this, layoutView);
		// The title and right icon belong to the host activity, so this tab overwrites whatever
		// another tab set there.
		TextView mTVtitle = (TextView) getActivity().findViewById(
				R.id.mTVtitle);
		mTVtitle.setText("我的");
		ImageView mTVRight = (ImageView) getActivity()
				.findViewById(R.id.mTVRight);
		mTVRight.setVisibility(View.GONE);
		http = new DsHttpUtils(getActivity());
		mDsShareUtils = new DsShareUtils(getActivity());
		mVersion = mDsShareUtils.getEntryForShare("download",
				VersionDownLoad.class);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		// Hides the shared include that FragmentPage2 makes visible.
		mInclude = getActivity().findViewById(R.id.mInclude);
		mInclude.setVisibility(View.GONE);
		setversion(mImageViewNew);
		// The UI choice rests only on whether a "Userinfo" entry is cached, not on any server
		// check.
		if (mUserInfo != null) {
			setData();
		} else {
			setUnLogin();
		}
		return layoutView;
	}

	/**
	 * Shows the new-version marker only when a cached version exists and its string differs from
	 * the installed version name. For example, cached "2.1" against installed "2.0" shows it,
	 * while a missing entry, a null version or equal strings hide it.
	 */
	private void setversion(ImageView mMainXiaoiTiaoshu) {
		String onlyVersion = StringUtils.getVersionName(getActivity());
		if (mVersion == null || mVersion.version == null
				|| onlyVersion.equals(mVersion.version)) {
			mMainXiaoiTiaoshu.setVisibility(View.GONE);
		} else {
			mMainXiaoiTiaoshu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Re-reads the user because a login or logout may have changed the cached entry since
	 * onCreateView. No request is sent when logged out. A failure is only logged, so the fan label
	 * keeps its previous text.
	 */
	private void getFans() {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		if (mUserInfo != null) {
			http.send(
					HttpRequest.HttpMethod.POST,
					"http://api.example/user/" + mUserInfo.user_id
							+ "/fansnum", new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							LogUtils.e("onLoading---");
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							LogUtils.e("onSuccess---fans"
									+ responseInfo.result);
							fillData(responseInfo.result);
						}

						@Override
						public void onStart() {
							LogUtils.e("onStart---");
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							LogUtils.e("onFailure-----msg--" + msg);
						}
					});
		}
	}

	/**
	 * Parses the data object as Fans and, when fans_num is non-empty, styles the label plus count
	 * using the label's length and the total length. Any exception, such as a null Fans, is
	 * printed and skips everything after it, including the version store and the badge merge.
	 */
	protected void fillData(String result) {
		try {
			ArrayList<String> listso = new ArrayList<String>();
			listso.add("data");
			Fans mFans = JsonUtils.getBean(result, listso, "", Fans.class);
			String fans_num = mFans.fans_num;
			if (!StringUtils.isNullOrEmpty(fans_num)) {
				int color = getActivity().getResources().getColor(
						R.color.dsa4a4a4);
				String start = "我的粉丝    ";
				mTextViewFans.setText(StringUtils.getMoreStyle(getActivity(),
						start + fans_num, 1, start.length(),
						(start + fans_num).length(), color, 0));
			}
			// Extends the same path to data.version. The order of the adds matters because the
			// second parse reuses listso. setNewSms then reads this stored entry back.
			listso.add("version");
			mDsShareUtils.setShareForEntry("download", JsonUtils.getBean(result, listso, "", VersionDownLoad.class));
			setNewSms(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads data.badges and copies its five counters into the cached "download" entry, then
	 * notifies listeners of "login_success". The entry is the one fillData stored from data.version;
	 * without it mVersion is null: the exception is caught, nothing is saved and nothing is sent.
	 */
	private void setNewSms(String json) {
		try {
			mVersion = mDsShareUtils.getEntryForShare("download",
					VersionDownLoad.class);
			List<String> listso1 = new ArrayList<String>();
			listso1.add("data");
			listso1.add("badges");
			Badges mBadges = JsonUtils.getBean(json, listso1, "", Badges.class);

			mVersion.dialog_badge = mBadges.dialog_badge;
			mVersion.sns_badge = mBadges.sns_badge;
			mVersion.consult2_badge = mBadges.consult2_badge;
			mVersion.message_badge = mBadges.message_badge;
			mVersion.consult_badge = mBadges.consult_badge;
			mDsShareUtils.setShareForEntry("download", mVersion);
			// 刷新发现信息
			Intent mIntent = new Intent("login_success");
			getActivity().sendBroadcast(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reveals the profile sections and starts the asynchronous fan request before filling in the
	 * images, name and role labels. The fan count therefore arrives later through fillData.
	 */
	private void setData() {

		mViewHeader.setVisibility(View.VISIBLE);
		mRelativeLayoutZixun.setVisibility(View.VISIBLE);
		mRelativeLayoutPay.setVisibility(View.VISIBLE);
		// 得到粉丝数
		getFans();

		if ("1".equals(mUserInfo.is_pro) || "1".equals(mUserInfo.is_expert)) {
			mRelativeLayoutLiuYan.setVisibility(View.GONE);
		} else {
			mRelativeLayoutLiuYan.setVisibility(View.GONE);
		}

		// 设置头像
		BitmapHelp.getBitmapUtils(getActivity(),4).display(mCircleImage, mUserInfo.avatar);
		BitmapHelp.getBitmapUtils(getActivity(),5).display(mImageViewBac, mUserInfo.background);
		// 设置名字
		mTextViewName.setText(mUserInfo.name);
		rl_video.setVisibility(View.VISIBLE);
		// is_pro is tested before is_expert, so a user with both flags gets the pro branch; the
		// two branches set the same labels.
		if ("1".equals(mUserInfo.is_pro)) {// 达人
			mTextViewUserType.setBackgroundResource(R.drawable.renzheng);
			mTextViewUserType.setText("认证达人");
			mTextViewzixun.setText("家长提问");
			mTextViewKeCheng.setText("往期课程");
			mTextViewpay.setText("收入详情");
		} else if ("1".equals(mUserInfo.is_expert)) {// 专家
			mTextViewUserType.setText("认证专家");
			mTextViewUserType.setBackgroundResource(R.drawable.renzheng);
			mTextViewKeCheng.setText("往期课程");
			mTextViewzixun.setText("家长提问");
			mTextViewpay.setText("收入详情");
		} else {// 普通注册用户
			// 将背景清了
			mTextViewzixun.setText("课前提问");
			// View.setBackground exists from API 16, so on older devices the previous background
			// stays.
			if (Build.VERSION.SDK_INT >= 16) {
				mTextViewUserType.setBackground(null);
			}
			mTextViewUserType.setText("");

			mTextViewKeCheng.setText("收听记录");
			mTextViewpay.setText("支付详情");
		}
	}

	/**
	 * Clicks on the listed ids arrive here; ids without a case fall to default and open nothing.
	 */
	@OnClick({ R.id.mImageViewBac, R.id.mRelativeLayoutPay, R.id.rl_video, R.id.mRelativeLayoutZenratro, R.id.mRelativeLayoutHuati,
			R.id.mRelativeLayoutHuodong, R.id.mRelativeLayoutShezhi, 2131558993, 2131558986, 2131558983 })
	private void onclick(View layoutView) {
		Intent mIntent = null;
		switch (layoutView.getId()) {
		case R.id.mImageViewBac:
			startJump(MyInformationActivity.class, true, 100);
			break;
		// Nothing opens when logged out. Pro or expert users get type 2, and all others get type
		// 1.
		case R.id.mRelativeLayoutPay:
			if (mUserInfo != null) {
				if ("1".equals(mUserInfo.is_pro)) {
					startActivity(
							new Intent(getActivity(),
									IncomeOrPayListActivity.class).putExtra(
									"type", 2));
				} else if ("1".equals(mUserInfo.is_expert)) {
					startActivity(
							new Intent(getActivity(),
									IncomeOrPayListActivity.class).putExtra(
									"type", 2));
				} else {
					startActivity(
							new Intent(getActivity(),
									IncomeOrPayListActivity.class).putExtra(
									"type", 1));
				}
			}
			break;
		case R.id.rl_video:// 课程
			startActivity(new Intent(getActivity(),
					VideoClassHistroyActivity.class));
			break;
		// Acts only for logged-out users or users who are neither pro nor expert. A logged-out
		// user goes to login with code 600, and the jump is replayed after login.
		case R.id.mRelativeLayoutZenratro:
			if (mUserInfo == null
					|| (!"1".equals(mUserInfo.is_pro) && !"1".equals(mUserInfo.is_expert))) {
				startJump(PersonInfomationActivity.class, true, 600);
			}
			break;
		case R.id.mRelativeLayoutHuati:// 话题
			startJump(FocusPostActivity.class, true, 200);
			break;
		case R.id.mRelativeLayoutHuodong:// 活动
			startJump(FocusActionActivity.class, true, 300);
			break;
		// Settings is started for result with code 700, so onActivityResult can react to its
		// result 100. The cached version is passed along when present.
		case R.id.mRelativeLayoutShezhi:// 设置
			mIntent = new Intent();
			if (mVersion != null) {
				mIntent.putExtra("version", mVersion);
			}
			mIntent.setClass(getActivity(), SettingActivity.class);
			startActivityForResult(mIntent, 700);
			break;
		default:
			break;
		}
	}

	/**
	 * When logged out, requestCode becomes the login request code, so
	 * onActivityResult can replay the jump after login. It is also sent as the "type" extra, e.g.
	 * "200".
	 */
	private void startJump(Class<?> cls, boolean isLogin, int requestCode) {
		// Logged-in path: the target is started with request code 0, so the later onActivityResult
		// redraws the profile but matches no replay branch.
		if (isLogin) {
			if (mUserInfo == null) {
				toLogin(requestCode);
			} else {
				Intent mIntent = new Intent();
				mIntent.putExtra("type", "" + requestCode);
				if (cls == MyInformationActivity.class) {
					mIntent.putExtra("isThrid", false);
				}
				// Code 600 adds the user's id and name. The class is set here only for users who
				// are neither pro nor expert.
				if (requestCode == 600) {
					mIntent.putExtra("userid", mUserInfo.user_id);
					// 将别人用名字传过去
					mIntent.putExtra("username", mUserInfo.name);
					if (!"1".equals(mUserInfo.is_pro) && !"1".equals(mUserInfo.is_expert)) {
						cls = PersonInfomationActivity.class;
						mIntent.setClass(getActivity(), cls);
					}
				} else {
					mIntent.setClass(getActivity(), cls);
				}

				startActivityForResult(mIntent, 0);
			}
		} else {
			// Used by onActivityResult to replay a jump after login, with no login check.
			Intent mIntent = new Intent();
			if (cls == MyInformationActivity.class) {
				mIntent.putExtra("isThrid", false);
			}
			// For code 600 the passed class is replaced by a class chosen by role:
			// ProfessorActivity for pro or expert users, PersonInfomationActivity otherwise.
			if (requestCode == 600) {// 专家的ID
				mIntent.putExtra("userid", mUserInfo.user_id);
				// 将别人用名字传过去
				mIntent.putExtra("username", mUserInfo.name);
				if ("1".equals(mUserInfo.is_pro) || "1".equals(mUserInfo.is_expert)) {
					cls = ProfessorActivity.class;
				} else {
					cls = PersonInfomationActivity.class;
				}
			}
			mIntent.setClass(getActivity(), cls);
			mIntent.putExtra("type", "" + requestCode);
			startActivityForResult(mIntent, 0);
		}
	}

	/**
	 * The request code carries the intended target through the login screen. "isFromMy" marks the
	 * login as started from this tab.
	 */
	public void toLogin(int requestCode) {
		startActivityForResult(
				new Intent(getActivity(), LoginActivity.class).putExtra(
						"isFromMy", true), requestCode);
	}

	/**
	 * The user is re-read first so that the redraw and any replayed jump see the state the
	 * finished activity left.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		if (mUserInfo != null) {
			// Codes 900 and 1000 return before the redraw, the replay and the call to super.
			if (requestCode == 900 || requestCode == 1000) {
				return;
			}
			setData();
		} else {
			setUnLogin();
		}
		// A cancelled login opens nothing.
		if (resultCode != Activity.RESULT_CANCELED) {
			// A result of 100 from the information page suppresses reopening it; any other
			// non-cancelled result opens it again.
			if (requestCode == 100) {// 我的信息页
				if (resultCode != 100) {
					startJump(MyInformationActivity.class, false, 0);
				}
			} else if (requestCode == 200) {// 话题
				startJump(FocusPostActivity.class, false, 0);
			} else if (requestCode == 300) {// 活动
				startJump(FocusActionActivity.class, false, 0);
			} else if (requestCode == 400) {
				startJump(FocusProfressorActivity.class, false, 400);
			} else if (requestCode == 500) {
				startJump(FocusTreeActivity.class, false, 0);
			} else if (requestCode == 600) {// 专家
				startJump(ProfessorActivity.class, false, 600);
			} else if (requestCode == 800) {
				startJump(FocusProfressorActivity.class, false, 800);
			} else if (requestCode == 700) {// 设置页
				// Settings returning 100 starts LoginActivity and finishes the host activity, so
				// the user restarts from login.
				if (resultCode == 100) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
					getActivity().finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resets the profile to its logged-out look: images cleared, header and most sections hidden,
	 * a "not logged in" name and a login hint.
	 */
	private void setUnLogin() {
		mRelativeLayoutZixun.setVisibility(View.GONE);
		BitmapHelp.getBitmapUtils(getActivity(), 4).display(mCircleImage, "");
		BitmapHelp.getBitmapUtils(getActivity(), 5).display(mImageViewBac, "");
		// 隐藏星星和等级
		mViewHeader.setVisibility(View.GONE);
		// 设置名字
		mTextViewName.setText("未登录");
		// 隐藏下面的栏目
		mRelativeLayoutLiuYan.setVisibility(View.GONE);
		mRelativeLayoutPay.setVisibility(View.GONE);
		rl_video.setVisibility(View.GONE);
		// setBackground is guarded by the API level check and wrapped in a try block; any
		// exception is printed and the hint text is still set.
		try {
			if (Build.VERSION.SDK_INT >= 16) {
				mTextViewUserType.setBackground(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mTextViewUserType.setText("登录后可享受更多的服务哦");
	}
}
