/*
 * On a long press, shows a short toast with a fixed version string, GEInstance.GEUID and a label
 * picked by comparing Config.serverUrl with two known endpoints: "vtest", "v4", or "null" for any
 * other URL. It returns false, so the long click is reported as not consumed.
 */
package com.mobile.app.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;

public class VersionToastListener implements View.OnLongClickListener {
	private Context context;

	public VersionToastListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onLongClick(View view) {
		// Exact string comparison, so the URL must match to the trailing slash.
		if (Config.serverUrl.equals("http://api.example/vtest/")) {
			Toast.makeText(context,
					"v:1.3.0" + "\tu:" + GEInstance.GEUID + "\t"
							+ "i:vtest", Toast.LENGTH_SHORT).show();
		} else if (Config.serverUrl.equals("http://api.example/v4/")) {
			Toast.makeText(context,
					"v:1.3.0" + "\tu:" + GEInstance.GEUID + "\t" + "i:v4",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					context,
					"v:1.3.0" + "\tu:" + GEInstance.GEUID + "\t"
							+ "i:null", Toast.LENGTH_SHORT).show();
		}

		return false;
	}

}
