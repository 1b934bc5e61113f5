/*
 * Runs on the main thread, posted by DownloadEventListener.onProgress, and updates one job's
 * notification with a percentage and a progress bar. It takes the job from the task's tag, and the
 * context and NotificationManager from the listener's owner.
 */
package com.mobile.app.utils;

import android.app.Notification;

import com.lanlaria.download.DownBean;

class ProgressUpdater implements Runnable
{
	final DownloadEventListener listener;
	private final DownBean task;
	private final int downloaded;
	private final int total;
	private final int speed;

	ProgressUpdater(DownloadEventListener listener, DownBean task, int downloaded,
			int total, int speed)
	{
		this.listener = listener;
		this.task = task;
		this.downloaded = downloaded;
		this.total = total;
		this.speed = speed;
	}

	public void run()
	{
		DownloadJob job = (DownloadJob) task.getTag();
		// Fraction of bytes received: 2,621,440 of 10,485,760 gives 0.25, shown as 25%.
		float pre = downloaded / (float) total;

		// Integer division by 1024, so 1500 bytes per second shows as "1KB/S".
		String speedStr = speed / 1024 + "KB/S";

		String sizeStr = DownloadJob.formatSize(downloaded) + "/" + DownloadJob.formatSize(total);

		listener.owner.logDebug(job.title + "\t" + pre + "\t" + speedStr + "\t" + sizeStr + "\t"
				+ task.getId());
		Notification n = job.notification;
		// The notification is null until the enqueue callback has called showNotification, so
		// earlier progress is only logged.
		if (n != null)
		{
			
			n.contentView.setTextViewText(
					IoUtils.getResourceId(listener.owner.context, "id", "genotidownTitle"),
					job.title + " " + (int) (pre * 100) + "%");
			n.contentView.setProgressBar(
					IoUtils.getResourceId(listener.owner.context, "id", "genotidownProgress"), 100,
					(int) (pre * 100), false);
			listener.owner.notificationManager.notify(job.downloadId, n);
		}
	}
}
