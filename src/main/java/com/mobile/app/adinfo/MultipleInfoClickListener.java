/*
 * Starts an AppDownloadTask for one list entry when its row layout is clicked, passing the
 * adapter's context and the entry's icon, name, comment, download URL, package name and ID.
 */
package com.mobile.app.adinfo;

import android.view.View;
import android.view.View.OnClickListener;

import com.mobile.app.utils.AppDownloadTask;

class MultipleInfoClickListener implements OnClickListener {
	final MultipleInfoAdapter adapter;
	private final GEDumutipleInfo info;

	MultipleInfoClickListener(MultipleInfoAdapter multipleInfoAdapter,GEDumutipleInfo info) {
		
		this.adapter = multipleInfoAdapter;
		this.info=info;
		
	}

	@Override
	public void onClick(View v) {
		new AppDownloadTask(adapter.context, info.getSoftIcon(),info.getSoftName()
				, info.getSoftComment(), info.getSoftDownUrl(),info.getSoftPackageName(), info.getSoftID()).execute();
		
	}

}
