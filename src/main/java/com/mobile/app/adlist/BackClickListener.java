/*
 * Finishes the owning list activity when the back view is clicked.
 */
package com.mobile.app.adlist;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final GEList activity;

	BackClickListener(GEList geList) {
		activity = geList;
	}

	public void onClick(View view) {
		activity.finish();
	}
}
