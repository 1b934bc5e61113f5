package com.lanlaria.service;

import android.os.Binder;

/**
 * What DownService.onBind returns; clients in the same process reach the service through it.
 */
public class DownloadBinder extends Binder {

	private final DownService service;

	DownloadBinder(DownService service) {
		this.service = service;
	}

	public DownService getService() {
		return service;
	}

}
