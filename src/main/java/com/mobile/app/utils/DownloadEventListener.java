/*
 * Receives the download service's callbacks and routes them back to the DownloadJob that
 * registered it. Queue entry shows the job's notification. Progress is posted to the job's
 * main-looper handler as a ProgressUpdater. Error or completion cancels the notification, and
 * completion also opens the package installer. Other callbacks log through the job, show a toast
 * or do nothing; the job's logging runs only while GEInstance.isOpenTest is true.
 */
package com.mobile.app.utils;

import android.widget.Toast;

import com.lanlaria.callback.DownloadCallback;
import com.lanlaria.download.DownBean;
import com.lanlaria.download.DownloaderBean;

import java.io.File;
import java.util.Queue;

class DownloadEventListener implements DownloadCallback
{

	final DownloadJob owner;

	DownloadEventListener(DownloadJob downloadJob)
	{
		owner = downloadJob;
	}

	@Override
	public void onVerifying(DownBean task)
	{
	}

	@Override
	public void onStateChanged(DownloaderBean bean, int downType)
	{
		owner.logDebug(bean.getDownloaderId() + " 号下载空间，暂停下载元素："
				+ bean.getDownBean().getTitle() + "\n");

	}

	@Override
	public void onError(DownBean task, int errorType)
	{

		owner.logDebug(task.getTitle() + " 下载失败，错误类型为: " + errorType + "\n");

		// cancelNotification reads the job from the task's tag, so the notification removed is the
		// one keyed by that task's download id.
		owner.cancelNotification(task);
	}

	@Override
	public void onGoldenEggsFound(final DownloaderBean bean)
	{
		
		
	}

	@Override
	public void onComplete(DownBean task)
	{
		owner.logDebug(task.getTitle() + " 下载完成\n");

		owner.cancelNotification(task);
		// 下载完毕
		String fileName = task.getTitle() + task.getPostfix();
		owner.logDebug("finish--" + fileName);
		File f = new File(owner.downloadDir, fileName);
		// 开始安装
		owner.openInstaller(f, task);
	}

	@Override
	public void onProgress(DownBean task, int speed, int downloadSize, int totalSize)
	{
		
		// Posting to the handler built on the main looper moves the RemoteViews and
		// NotificationManager updates onto the UI thread.
		owner.handler.post(new ProgressUpdater(this, task,
				downloadSize, totalSize, speed));

	}


	@Override
	public void enqueue(Queue<DownBean> downloadQueue, int downId, DownBean task, int downType)
	{
		switch (downType)
		{
			// Type 1 is when the task first enters the queue, so the notification is created here;
			// ProgressUpdater skips notification updates until it exists.
			case 1:
				owner.logDebug(task.getTitle() + " 成功加入下载队列\n");
				// 显示状态栏通知
				owner.showNotification();
				break;
			case 2:
				owner.logDebug(task.getTitle() + " 被分配到到 " + downId + " 下载空间\n");
				break;
		}
	}

	@Override
	public void insertQueue(Queue<DownBean> downloadQueue, DownBean task, int type)
	{
		switch (type)
		{
			// Type 1 reports a task that is already downloading and type 2 one added to the wait
			// queue; both only toast, and other types are ignored.
			case 1:
				owner.logDebug(task.getTitle() + "  正在下载，无须添加\n");
				Toast.makeText(owner.context, task.getTitle() + " 正在下载", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(owner.context, task.getTitle() + " 已加入下载队列", Toast.LENGTH_SHORT)
						.show();
				break;
		}
	}

	@Override
	public void removeQueued(Queue<DownBean> downloadQueue, DownloaderBean downloaderBean)
	{
		
		DownBean downBean = downloaderBean.getDownBean();

		owner.logDebug(downloaderBean.getDownloaderId() + " 号下载空间，下载元素 : " + downBean.getTitle() + " 开始！\n");

	}

}
