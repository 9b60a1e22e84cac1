/*
 * Callback that reports a click by the clicked item's position only.
 */
package com.alvatra.open.listener;

public interface OnItemClickListener {
	void onItemClick(int position);
}
