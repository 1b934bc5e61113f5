/*
 * Applies GEList's list updates on the handler's thread, chosen by the message's what value. 3
 * appends an item and 4 prepends one, and each starts an icon download. 5 copies a downloaded icon
 * onto entries with that package and asks for a refresh; 1 and 2 hide and show the progress bar. 0
 * attaches the adapter once and redraws; other values are ignored.
 */
package com.mobile.app.adlist;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ListHandler extends Handler {
	final GEList activity;

	ListHandler(GEList geList) {
		activity = geList;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			if (activity.items != null) {
				AdItem adItem = (AdItem) msg.obj;
				activity.items.add(adItem);
				// Adding an item does not redraw the list; the new row appears when a later what 0
				// arrives from an icon load or the finished task.
				new IconLoaderThread(activity, adItem).start();
			}
			break;
		case 4:
			if (activity.items != null) {
				AdItem adItem = (AdItem) msg.obj;
				activity.items.add(0, adItem);
				new IconLoaderThread(activity, adItem).start();
			}
			break;
		case 1:
			if (activity.progressBar != null)
				activity.progressBar.setVisibility(View.GONE);
			break;
		case 2:
			if (activity.progressBar != null)
				activity.progressBar.setVisibility(View.VISIBLE);
			break;
		case 5: // download icon
			if (activity.items != null) {
				AdItem adItem = (AdItem) msg.obj;
				for (int i = 0; i < activity.items.size(); i++) {
					if (((AdItem) activity.items.get(i)).getPackageName()
							.equals(adItem.getPackageName())) {
						((AdItem) activity.items.get(i)).setIcon(adItem
								.getIcon());
					}
				}
				// A refresh is requested after every icon arrives, even when no entry matched.
				activity.sendWhat(0);
			}
			break;
		case 0: 
			// The adapter is set only on the first refresh, so the list stays empty until items
			// have been added or parsing has finished.
			if (activity.adapterPending) {
				activity.adapterPending = false;
				if (activity.listView != null && activity.adapter != null) {
					activity.listView.setAdapter(activity.adapter);
				}
			}
			if (activity.adapter != null)
				activity.adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

}
