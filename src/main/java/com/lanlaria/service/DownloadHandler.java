package com.lanlaria.service;

import android.os.Handler;
import android.os.Looper;

/**
 * DownService's handler on the main looper.
 */
class DownloadHandler extends Handler {

	final DownService service;

	DownloadHandler(DownService service, Looper looper) {
		super(looper);
		this.service = service;
	}

}
