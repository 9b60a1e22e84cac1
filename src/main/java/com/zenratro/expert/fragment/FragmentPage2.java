/*
 * Shows the discovery tab: it inflates fragment_2 and binds its fields and click handler with
 * xUtils. It then shows the host activity's shared include and sets the activity title. Clicks on
 * the listed layouts each open one activity through an explicit Intent.
 */
package com.zenratro.expert.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.activity.NearByActionActivity;
import com.zenratro.expert.activity.NearByTreeActivity;
import com.zenratro.expert.activity.TreeActivity;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class FragmentPage2 extends Fragment {
	@ViewInject(R.id.mIRelativeLayoutAction)
	private RelativeLayout mIRelativeLayoutAction;
	@ViewInject(R.id.mRelativeLayoutLocationTree)
	private RelativeLayout mRelativeLayoutLocationTree;
	@ViewInject(R.id.mRelativeLayoutLocationAction)
	private RelativeLayout mRelativeLayoutLocationAction;
	private View mInclude;

	@ViewInject(R.id.mRelativeLayoutZenratroDaren)
	private RelativeLayout mRelativeLayoutZenratroDaren;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment_2, container,
				false);
		// Binds the @ViewInject fields and the @OnClick handler against the inflated layout;
		// without this call no click reaches onclick.
		ViewUtils.inject(this, layoutView);
		initView();
		return layoutView;
	}

	@OnClick({ R.id.mIRelativeLayoutAction, R.id.mRelativeLayoutZenratroDaren,
			R.id.mRelativeLayoutLocationTree,R.id.mRelativeLayoutLocationAction })
	private void onclick(View view) {
		Intent mIntent = null;
		// Each case builds an explicit Intent to one activity class, and ids without a case do
		// nothing.
		switch (view.getId()) {
		case R.id.mIRelativeLayoutAction:// 大树班
			mIntent = new Intent();
			mIntent.setClass(getActivity(), TreeActivity.class);
			startActivity(mIntent);
			break;
		case R.id.mRelativeLayoutLocationTree:
			mIntent = new Intent();
			mIntent.setClass(getActivity(), NearByTreeActivity.class);
			startActivity(mIntent);
			break;
		case R.id.mRelativeLayoutLocationAction:// 周边行动
			mIntent = new Intent();
			mIntent.setClass(getActivity(), NearByActionActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}

	}

	private void initView() {
		// Both views are looked up in the host activity, not in this fragment's layout, so the
		// activity's layout must contain them. FragmentPage5 hides the same include, so this tab
		// shows it again each time its view is created.
		mInclude = getActivity().findViewById(R.id.mInclude);
		mInclude.setVisibility(View.VISIBLE);
		TextView mTVtitle = (TextView) getActivity().findViewById(
				R.id.mTVtitle);
		mTVtitle.setText("发现");
	}

}
