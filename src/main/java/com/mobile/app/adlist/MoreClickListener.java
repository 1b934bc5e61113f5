package com.mobile.app.adlist;

import android.view.View;

/**
 * Handles clicks on the list footer by writing a debug line, which appears only when test mode is
 * on.
 */
class MoreClickListener implements View.OnClickListener {
	final GEList activity;

	MoreClickListener(GEList geList) {
		activity = geList;
	}

	public void onClick(View view) {
		activity.logDebug("moreButton");
	}
}
