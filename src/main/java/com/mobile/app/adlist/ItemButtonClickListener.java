/*
 * Handles the row button. For an installed item it launches the app through the package's launch
 * intent; otherwise it starts AppDownloadTask with the item's icon bitmap, title, recommend text,
 * download URL, package name and app id. The item is looked up by position when the click happens,
 * so the adapter's current list decides which item is used.
 */
package com.mobile.app.adlist;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.mobile.app.main.GEInstance;
import com.mobile.app.utils.IoUtils;

class ItemButtonClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	private final int position;

	ItemButtonClickListener(AppListAdapter adapter, int pos) {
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
				// Any exception thrown while getting or starting the launch intent is printed and
				// otherwise ignored, so the tap just does nothing.
				e.printStackTrace();
			}
		} else { // install
			GEInstance.isIntegraWallOrNormalGE = false;
			new com.mobile.app.utils.AppDownloadTask(adapter.activity,IoUtils.toBitmap(adapter.getAdItem(position).getIcon()), adapter.getAdItem(position).getTitle(), adapter
					.getAdItem(position).getRecommend(), adapter.getAdItem(position)
					.getDownload(), adapter.getAdItem(position).getPackageName(),adapter.getAdItem(position).getAppId()).execute();
		}
	}
}
