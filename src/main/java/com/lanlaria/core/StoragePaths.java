/*
 * Fixed paths under the external storage root, read once when the class loads. downloadDir ends
 * with a slash so file names can be appended to it.
 */
package com.lanlaria.core;

import android.os.Environment;

public class StoragePaths {
	public static final String externalDir = Environment
			.getExternalStorageDirectory().toString();
	public static final String downloadDir = Environment
			.getExternalStorageDirectory() + "/" + "mumayi_dwon/";

}
