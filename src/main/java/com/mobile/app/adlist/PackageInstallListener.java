/*
 * Callback interface for reporting that a package with the given name was installed.
 */
package com.mobile.app.adlist;

public interface PackageInstallListener {
	void onPackageInstalled(String packageName);
}
