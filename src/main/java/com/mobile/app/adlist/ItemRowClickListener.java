package com.mobile.app.adlist;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.mobile.app.main.GEInstance;
import com.mobile.app.utils.IoUtils;

/**
 * Handles taps on a whole row with the same rule as the button: launch the app when the item is
 * installed, otherwise start AppDownloadTask with the item's details. The item is read by position
 * when the tap happens, from the adapter's current list.
 */
class ItemRowClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	private final int position;

	ItemRowClickListener(AppListAdapter adapter, int pos) {
		this.adapter = adapter;
		position = pos;
	}

	public void onClick(View view) {
		if (adapter.getAdItem(position).isInstalled()) { // launch
			try {
				PackageManager pm = adapter.activity.getPackageManager();
				Intent intent = pm.getLaunchIntentForPackage(adapter
						.getAdItem(position).getPackageName());
				adapter.activity.startActivity(intent);

			} catch (Exception e) {
				// Any exception thrown while resolving or starting the launch intent is printed,
				// and the tap has no other effect.
				e.printStackTrace();
			}
		} else { // install
			// Set to false on each row-triggered download, just before the task starts.
			GEInstance.isIntegraWallOrNormalGE = false;
			new com.mobile.app.utils.AppDownloadTask(adapter.activity,IoUtils.toBitmap(adapter.getAdItem(position).getIcon()), adapter.getAdItem(position).getTitle(), adapter
					.getAdItem(position).getRecommend(), adapter.getAdItem(position)
					.getDownload(), adapter.getAdItem(position).getPackageName(),adapter.getAdItem(position).getAppId()).execute();
		}
	}
}
