// Stand-in for BaseRecyclerViewAdapterHelper 1.x BaseQuickAdapter: inflates one item layout per row and calls convert; footer, load-more and click listeners.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
	private static final int LOADING_VIEW = 0x222;
	private static final int FOOTER_VIEW = 0x333;

	protected int mLayoutResId;
	protected List<T> mData;
	private View mFooterView;
	private int pageSize = -1;
	private boolean mNextLoadEnable;
	private boolean mLoadingMoreEnable;
	private RequestLoadMoreListener mRequestLoadMoreListener;
	private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
	private OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener;
	private OnRecyclerViewItemChildClickListener mChildClickListener;

	public BaseQuickAdapter(int layoutResId, List<T> data) {
		this.mData = data == null ? new ArrayList<T>() : data;
		this.mLayoutResId = layoutResId;
	}

	protected abstract void convert(BaseViewHolder helper, T item);

	public interface RequestLoadMoreListener {
		void onLoadMoreRequested();
	}

	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int position);
	}

	public interface OnRecyclerViewItemLongClickListener {
		boolean onItemLongClick(View view, int position);
	}

	public interface OnRecyclerViewItemChildClickListener {
		void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
	}

	/** Set on a row's child view by BaseViewHolder.setOnClickListener; relays the tap to the child click listener. */
	public class OnItemChildClickListener implements View.OnClickListener {
		public RecyclerView.ViewHolder mViewHolder;

		@Override
		public void onClick(View v) {
			if (mChildClickListener != null) {
				mChildClickListener.onItemChildClick(BaseQuickAdapter.this, v, mViewHolder.getLayoutPosition());
			}
		}
	}

	public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
		mRequestLoadMoreListener = listener;
	}

	public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
		onRecyclerViewItemClickListener = listener;
	}

	public void setOnRecyclerViewItemLongClickListener(OnRecyclerViewItemLongClickListener listener) {
		onRecyclerViewItemLongClickListener = listener;
	}

	public void setOnRecyclerViewItemChildClickListener(OnRecyclerViewItemChildClickListener listener) {
		mChildClickListener = listener;
	}

	public void openLoadMore(int pageSize, boolean isLoadMore) {
		this.pageSize = pageSize;
		mNextLoadEnable = isLoadMore;
	}

	public void notifyDataChangedAfterLoadMore(boolean isNextLoad) {
		mNextLoadEnable = isNextLoad;
		mLoadingMoreEnable = false;
		notifyDataSetChanged();
	}

	/** Ends loading more; a non-null view is shown after the last row. */
	public void addFooterView(View footer) {
		mNextLoadEnable = false;
		mFooterView = footer;
		notifyDataSetChanged();
	}

	public void setNewData(List<T> data) {
		mData = data == null ? new ArrayList<T>() : data;
		if (mRequestLoadMoreListener != null) {
			mNextLoadEnable = true;
			mFooterView = null;
		}
		mLoadingMoreEnable = false;
		notifyDataSetChanged();
	}

	public void addData(List<T> data) {
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		mData.remove(position);
		notifyItemRemoved(position);
	}

	public List<T> getData() {
		return mData;
	}

	public T getItem(int position) {
		return mData.get(position);
	}

	private boolean isLoadMore() {
		return mNextLoadEnable && pageSize != -1 && mRequestLoadMoreListener != null && mData.size() >= pageSize;
	}

	@Override
	public int getItemCount() {
		// Counts only data rows, one loading row and one footer; the library's adapter also
		// supports header and empty views, which this stub does not have.
		return mData.size() + (isLoadMore() ? 1 : 0) + (mFooterView != null ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		if (position < mData.size()) {
			return 0;
		}
		return position == mData.size() && isLoadMore() ? LOADING_VIEW : FOOTER_VIEW;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		if (viewType == LOADING_VIEW) {
			FrameLayout box = new FrameLayout(parent.getContext());
			box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			box.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
			view = box;
		} else if (viewType == FOOTER_VIEW) {
			view = mFooterView;
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
		}
		return new BaseViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final BaseViewHolder holder, int position) {
		int type = getItemViewType(position);
		if (type == LOADING_VIEW) {
			if (isLoadMore() && !mLoadingMoreEnable) {
				mLoadingMoreEnable = true;
				mRequestLoadMoreListener.onLoadMoreRequested();
			}
		} else if (type != FOOTER_VIEW) {
			if (onRecyclerViewItemClickListener != null) {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onRecyclerViewItemClickListener.onItemClick(v, holder.getLayoutPosition());
					}
				});
			}
			if (onRecyclerViewItemLongClickListener != null) {
				holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return onRecyclerViewItemLongClickListener.onItemLongClick(v, holder.getLayoutPosition());
					}
				});
			}
			convert(holder, mData.get(position));
		}
	}
}
