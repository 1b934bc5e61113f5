package com.mobile.app.adlist;

import android.widget.AdapterView;

/**
 * Handles list item clicks by writing a debug line, which appears only when test mode is on.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	final GEList activity;

	ItemClickListener(GEList geList) {
		activity = geList;
	}

	public void onItemClick(android.widget.AdapterView parent,
			android.view.View view, int position, long id) {
		activity.logDebug("moreButton--itemClick");
	}
}
