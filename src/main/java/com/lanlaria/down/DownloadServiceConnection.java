/*
 * Keeps the activity's downService field in step with the binding. On connect it casts the binder
 * to DownloadBinder and stores its service. On disconnect it sets the field to null, so the click
 * handlers' null checks skip calls.
 */
package com.lanlaria.down;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanlaria.service.DownloadBinder;

class DownloadServiceConnection implements ServiceConnection {

	final MainActivity activity;

	DownloadServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.logMessage("下载服务绑定失败");
		activity.downService = null;

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.logMessage("服务绑定成功");
		DownloadBinder binder = (DownloadBinder) service;
		activity.downService = binder.getService();
	}

}
