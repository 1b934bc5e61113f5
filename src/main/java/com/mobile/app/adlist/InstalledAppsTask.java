package com.mobile.app.adlist;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import java.util.List;

/**
 * Fills activity.installedPackages in the background. parseAdList reads that list to mark items as
 * installed.
 */
class InstalledAppsTask extends AsyncTask<Void, Void, Boolean> {

	final GEList activity;

	InstalledAppsTask(GEList geList) {
		activity = geList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Boolean collectInstalledPackages(Void[] paramArrayOfVoid) {
		List packageInfos = activity.getPackageManager().getInstalledPackages(
				0);
		PackageInfo pi;
		for (int i = 0; i < packageInfos.size(); i++) {
			// The flag bit tested next, 1, is ApplicationInfo.FLAG_SYSTEM.
			pi = (PackageInfo) packageInfos.get(i);
			// 只记录非系统应用
			if ((pi.applicationInfo.flags & 1) == 0) {
				activity.installedPackages.add(pi.packageName);
			}
		}
		// Always reports success, and this class never reads the result.
		return Boolean.valueOf(true);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return collectInstalledPackages(params);
	}
}
