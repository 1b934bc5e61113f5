/*
 * Handles item clicks on a list of GEDumutipleInfo entries. It sets
 * GEInstance.isIntegraWallOrNormalGE and starts an AppDownloadTask for the entry at the clicked
 * position, using the owner's context.
 */
package com.mobile.app.adinfo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.mobile.app.main.GEInstance;
import com.mobile.app.utils.AppDownloadTask;

import java.util.List;

class MultipleItemClickListener implements OnItemClickListener {

	private final List items;
	final GEDumutipleInfo info;

	MultipleItemClickListener(GEDumutipleInfo geDumutipleInfo, List items) {
		
		this.info = geDumutipleInfo;
		this.items = items;
		
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		GEInstance.isIntegraWallOrNormalGE=true;
		// Each argument reads items.get(position) again and casts it, so every element must be a
		// GEDumutipleInfo and the list must not change during the click.
		new AppDownloadTask(info.context,
				((GEDumutipleInfo) items.get(position)).getSoftIcon(),
				((GEDumutipleInfo) items.get(position)).getSoftName(), 
				((GEDumutipleInfo) items.get(position)).getSoftComment(),
				((GEDumutipleInfo) items.get(position)).getSoftDownUrl(),
				((GEDumutipleInfo) items.get(position)).getSoftPackageName(), 
				((GEDumutipleInfo) items.get(position)).getSoftID()).execute();
		
	}

}
