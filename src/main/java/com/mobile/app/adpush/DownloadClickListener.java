/*
 * Starts an AppDownloadTask for the app shown in GELaunchNotify when the download button is
 * tapped. It passes the icon bitmap captured at construction plus the activity's app fields, after
 * setting the GEInstance flag.
 */
package com.mobile.app.adpush;

import android.graphics.Bitmap;
import android.view.View;

import com.mobile.app.main.GEInstance;
import com.mobile.app.utils.AppDownloadTask;

class DownloadClickListener implements View.OnClickListener {
	final GELaunchNotify activity;
	private final Bitmap bitmap;

	DownloadClickListener(GELaunchNotify activity, Bitmap iconBitmap) {
		this.activity = activity;
		this.bitmap = iconBitmap;
	}

	public void onClick(View view) {
		GEInstance.isIntegraWallOrNormalGE = true;
		new AppDownloadTask(activity,bitmap,activity.softName,activity.softComm,activity.softUrl,activity.packageName,activity.softId).execute();
	}
}
