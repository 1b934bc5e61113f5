package com.mobile.app.adlist;

import android.widget.AdapterView;

/**
 * List item click handler, which only logs. Rows handle clicks through their own listeners set in
 * getView.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	final GEList activity;

	ItemClickListener(GEList geList) {
		activity = geList;
	}

	public void onItemClick(android.widget.AdapterView paramAdapterView,
			android.view.View paramView, int paramInt, long paramLong) {
		activity.logDebug("moreButton--itemClick");
	}
}
