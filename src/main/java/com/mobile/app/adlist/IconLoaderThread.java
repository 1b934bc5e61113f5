/*
 * Downloads one ad item's logo on its own thread, then posts the item with what 5 so ListHandler
 * copies the icon onto matching list entries. The download happens only if some entry in the
 * shared items list has the same package name, compared without regard to case.
 */
package com.mobile.app.adlist;

import com.mobile.app.utils.IoUtils;

class IconLoaderThread extends Thread {
	final GEList activity;
	private AdItem adItem = null;

	public IconLoaderThread(GEList geList, AdItem adItem) {
		activity = geList;
		this.adItem = adItem;
	}

	@Override
	public void run() {
		if (activity.items != null) {
			for (int i = 0; i < activity.items.size(); i++) {
				if (adItem != null
						&& ((AdItem) activity.items.get(i)).getPackageName()
								.equalsIgnoreCase(adItem.getPackageName())) {
					adItem.setIcon(IoUtils.downloadDrawable(adItem.getLogo()));
					activity.sendWhatObj(5, adItem);
					break;
				}
			}
		}
	}
}
