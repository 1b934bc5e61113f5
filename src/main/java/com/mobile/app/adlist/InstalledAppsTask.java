/*
 * Collects the package names of installed apps that lack the system flag into
 * GEList.installedPackages, working off the main thread. parseAdList later checks this list to
 * decide whether a server item counts as installed.
 */
package com.mobile.app.adlist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import java.util.List;

class InstalledAppsTask extends AsyncTask<Void, Void, Boolean> {

	final GEList activity;

	InstalledAppsTask(GEList geList) {
		activity = geList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Boolean collectInstalledPackages(Void[] params) {
		List packageInfos = activity.getPackageManager().getInstalledPackages(
				0);
		PackageInfo pi;
		for (int i = 0; i < packageInfos.size(); i++) {
			pi = (PackageInfo) packageInfos.get(i);
			// 只记录非系统应用
			if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				// A package is recorded only when the FLAG_SYSTEM bit is clear in its application
				// flags.
				activity.installedPackages.add(pi.packageName);
			}
		}
		return true;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return collectInstalledPackages(params);
	}
}
