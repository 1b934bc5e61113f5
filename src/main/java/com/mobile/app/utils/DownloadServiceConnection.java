/*
 * Receives the DownService binder for one DownloadJob and stores the service on the job. If the
 * package is not yet in Config.adList, it adds the package and starts the download; otherwise it
 * only shows a toast. It unbinds at once afterwards.
 */
package com.mobile.app.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mobile.app.config.Config;
import com.lanlaria.service.DownloadBinder;

class DownloadServiceConnection implements ServiceConnection
{

	final DownloadJob owner;

	DownloadServiceConnection(DownloadJob downloadJob)
	{
		owner = downloadJob;
	}

	public void onServiceDisconnected(ComponentName comp)
	{
		owner.logDebug("下载服务绑定失败");
		// With service null, beginDownload does nothing until a new binding arrives.
		owner.service = null;

	}

	public void onServiceConnected(ComponentName comp, IBinder binder)
	{

		owner.logDebug("服务绑定成功");
		DownloadBinder b = (DownloadBinder) binder;
		owner.service = b.getService();

		// 开始下载操作

		if (Config.adList.contains(owner.packageName))
		{
			IoUtils.showToast(owner.context, owner.title + "正在下载中。。");
		}
		else
		{
			// 显示提醒
			IoUtils.showToast(owner.context, "恭喜你此次下载可以获得积分");
			// The package stays in adList while its download and install are in progress, so a
			// repeat request only toasts; GESoftInspector removes it after the install.
			Config.adList.add(owner.packageName);
			owner.beginDownload();
		}
		// The service was also started, so it goes on downloading once this binding is dropped.
		owner.context.unbindService(this);

	}

}
