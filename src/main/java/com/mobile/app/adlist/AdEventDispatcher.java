/*
 * Keeps a list of install listeners in the order they were added, and calls each one with the
 * package name whenever notifyListeners runs.
 */
package com.mobile.app.adlist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdEventDispatcher {

	private List listeners = new ArrayList();

	public void addListener(PackageInstallListener listener) {
		listeners.add(listener);
	}

	public void notifyListeners(String packageName) {
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			((PackageInstallListener) it.next()).onPackageInstalled(packageName);
		}
	}
}
