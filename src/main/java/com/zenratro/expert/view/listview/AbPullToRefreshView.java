/*
 * Drives both indicators by moving one value, the header's top margin. The children are stacked
 * vertically, so raising the margin above its resting value of −mHeaderHeight reveals the header,
 * and lowering it shifts everything up toward the footer. onInterceptTouchEvent takes over a
 * gesture only when isRefreshViewScroll agrees. onTouchEvent then moves the margin with friction
 * and, on release, either calls the listener or snaps back. The mRefreshing and mLoading flags
 * block new pulls until the matching finish method runs.
 */
package com.zenratro.expert.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Vertical container for one list (AdapterView) or ScrollView, with a header shown when the
 * content is pulled down at its top (refresh) and a footer shown when it is pulled up at its end
 * (load more). The listener is called when a pull is released far enough; the indicator stays
 * until onHeaderRefreshFinish / onFooterLoadFinish.
 */
public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	/**
	 * Set by isRefreshViewScroll just before mDragging becomes true, so the default value is never
	 * read on its own.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;
	/**
	 * The margin moves 0.4 px per px of finger travel. With 50 dp indicators at density 2 (100
	 * px), reaching a release point takes 100 / 0.4 = 250 px of drag.
	 */
	private static final float FRICTION = 0.4f;

	private LinearLayout mHeaderView;
	private LinearLayout mFooterView;
	private TextView mHeaderText;
	private TextView mFooterText;
	private ProgressBar mHeaderProgress;
	private ProgressBar mFooterProgress;
	private int mHeaderHeight;
	private int mFooterHeight;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private float mLastMotionY;
	private int mPullState;
	/**
	 * True from the moment a pull is accepted until ACTION_UP or ACTION_CANCEL; it lets
	 * onTouchEvent skip the threshold check on later moves.
	 */
	private boolean mDragging = false;
	/**
	 * Either flag blocks both kinds of pull in isRefreshViewScroll.
	 */
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private boolean mEnablePullRefresh = true;
	private boolean mEnableLoadMore = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	public AbPullToRefreshView(Context context) {
		super(context);
		init();
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (50 * density);
		mFooterHeight = (int) (50 * density);
		mHeaderProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		mHeaderText = new TextView(getContext());
		mHeaderView = indicator(mHeaderProgress, mHeaderText, "下拉刷新");
		mFooterProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		mFooterText = new TextView(getContext());
		mFooterView = indicator(mFooterProgress, mFooterText, "上拉加载更多");
	}

	private LinearLayout indicator(ProgressBar progress, TextView text, String hint) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		progress.setVisibility(View.GONE);
		layout.addView(progress);
		text.setText(hint);
		text.setTextColor(Color.GRAY);
		text.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
		layout.addView(text);
		return layout;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header is inserted first with a negative top margin equal to its height, which keeps
		// it just out of view. Every later drag changes this margin.
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		headerParams.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, headerParams);
		// The scan also meets the header just added, which is neither kind. With several lists the
		// last one wins. Finding none leaves both fields null, so isAtTop and isAtBottom return
		// false.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) child;
			} else if (child instanceof ScrollView) {
				mScrollView = (ScrollView) child;
			}
		}
		// Header and footer join the layout only here, after inflation, and the margin helpers
		// rely on the header's LinearLayout params set above.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setLoadMoreEnable(boolean enable) {
		mEnableLoadMore = enable;
		// GONE removes the footer's height from the layout, while mEnableLoadMore separately stops
		// pull-ups from starting.
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = e.getRawY() - mLastMotionY;
			// More than 10 px of travel is needed before a pull is claimed. Returning true takes
			// the rest of the gesture from the child, and resetting mLastMotionY makes
			// onTouchEvent measure from here rather than from the down point.
			if (Math.abs(deltaY) > 10 && isRefreshViewScroll(deltaY)) {
				mLastMotionY = e.getRawY();
				mDragging = true;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/** 内容已在顶部且向下拉，或已在底部且向上拉时由本控件处理手势 */
	private boolean isRefreshViewScroll(float deltaY) {
		if (mRefreshing || mLoading) {
			return false;
		}
		// A pull needs its feature enabled, a listener set (headerRefreshing and footerLoading
		// call it without a check) and the content at the matching edge.
		if (deltaY > 0 && mEnablePullRefresh && mOnHeaderRefreshListener != null && isAtTop()) {
			mPullState = PULL_DOWN_STATE;
			return true;
		}
		if (deltaY < 0 && mEnableLoadMore && mOnFooterLoadListener != null && isAtBottom()) {
			mPullState = PULL_UP_STATE;
			return true;
		}
		return false;
	}

	private boolean isAtTop() {
		if (mAdapterView != null) {
			View first = mAdapterView.getChildAt(0);
			// An empty list counts as being at the top. Otherwise the first item must be position
			// 0, with its top not above the list's top padding.
			return first == null || (mAdapterView.getFirstVisiblePosition() == 0 && first.getTop() >= mAdapterView.getPaddingTop());
		}
		return mScrollView != null && mScrollView.getScrollY() == 0;
	}

	private boolean isAtBottom() {
		if (mAdapterView != null) {
			// An empty list is never at the bottom, so it can be pulled down but not up.
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			return last != null && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// For example, content 1500 px tall in a 1000 px ScrollView is at its end once scrollY
			// reaches 500.
			return child != null && child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getRawY() - mLastMotionY;
			// Until a drag is accepted, mLastMotionY stays at the down point, so deltaY builds up
			// across moves until it passes 10 px.
			if (!mDragging) {
				// 内容没有处理的触摸（例如空白处）也可以拉出头部或底部
				if (Math.abs(deltaY) > 10 && isRefreshViewScroll(deltaY)) {
					mDragging = true;
				} else {
					break;
				}
			}
			mLastMotionY = event.getRawY();
			// deltaY is the travel since the last handled move, so the margin accumulates step by
			// step: a 20 px move adds 8 px.
			int topMargin = getHeaderTopMargin() + (int) (deltaY * FRICTION);
			if (mPullState == PULL_DOWN_STATE) {
				// Clamped so the header never sits higher than hidden. The hint switches once the
				// header is fully shown at margin 0.
				topMargin = Math.max(topMargin, -mHeaderHeight);
				mHeaderText.setText(topMargin >= 0 ? "松开刷新" : "下拉刷新");
			} else {
				// With 100 px indicators, the hint switches at −200, where everything has moved up
				// by the whole footer height.
				topMargin = Math.min(topMargin, -mHeaderHeight);
				mFooterText.setText(topMargin <= -(mHeaderHeight + mFooterHeight) ? "松开加载" : "上拉加载更多");
			}
			setHeaderTopMargin(topMargin);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				break;
			}
			mDragging = false;
			int margin = getHeaderTopMargin();
			// The same thresholds as the hint text decide the release. Anything short of them
			// jumps straight back to −mHeaderHeight, with no animation.
			if (mPullState == PULL_DOWN_STATE && margin >= 0) {
				headerRefreshing();
			} else if (mPullState == PULL_UP_STATE && margin <= -(mHeaderHeight + mFooterHeight)) {
				footerLoading();
			} else {
				setHeaderTopMargin(-mHeaderHeight);
			}
			break;
		default:
			break;
		}
		// Returning true for ACTION_DOWN is what keeps the following moves arriving here.
		return true;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// setLayoutParams requests a new layout; changing the field alone would not move anything
		// on screen.
		mHeaderView.setLayoutParams(params);
	}

	private void headerRefreshing() {
		mRefreshing = true;
		setHeaderTopMargin(0);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText("正在刷新...");
		mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void footerLoading() {
		mLoading = true;
		// Holds the content shifted up by the footer height, so the footer stays in view while
		// loading.
		setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText("正在加载...");
		mOnFooterLoadListener.onFooterLoad(this);
	}

	public void onHeaderRefreshFinish() {
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText("下拉刷新");
	}

	public void onFooterLoadFinish() {
		mLoading = false;
		// Both finish methods return to the same resting margin, since that one margin positions
		// header and footer alike.
		setHeaderTopMargin(-mHeaderHeight);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("上拉加载更多");
	}
}
