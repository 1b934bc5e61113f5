/*
 * Starts an AppDownloadTask when the single-ad dialog's download button is clicked. The context
 * comes from the owner task, the icon is the bitmap captured when the dialog was built, and the
 * other fields come from the loaded info.
 */
package com.mobile.app.adinfo;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;

import com.mobile.app.main.GEInstance;
import com.mobile.app.utils.AppDownloadTask;

class SingleInfoClickListener implements OnClickListener {
	final GESingleInfo owner;

	private final GESingleInfo info;
	private final Bitmap icon;

	SingleInfoClickListener(GESingleInfo owner,Bitmap icon,GESingleInfo info) {
		
		this.owner=owner;
		this.icon=icon;
		this.info=info;
		
	}

	@Override
	public void onClick(View v) {
		// Set before the download starts, matching the item-click path for list entries.
		GEInstance.isIntegraWallOrNormalGE=true;
		new AppDownloadTask(owner.context, icon, info.getSoftName(), 
				info.getSoftComment(),info.getSoftDownUrl() , info.getSoftPackageName(), info.getSoftID()).execute();
		
	}

}
