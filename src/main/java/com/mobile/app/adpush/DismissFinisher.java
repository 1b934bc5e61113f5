/*
 * Finishes the GELaunchNotify activity when its info dialog is dismissed, so the loading screen
 * behind the dialog closes with it.
 */
package com.mobile.app.adpush;

import android.content.DialogInterface;

class DismissFinisher implements DialogInterface.OnDismissListener {
	final GELaunchNotify activity;

	DismissFinisher(GELaunchNotify activity) {
		this.activity = activity;
	}

	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
