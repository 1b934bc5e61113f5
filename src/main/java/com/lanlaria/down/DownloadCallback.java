/*
 * Receives the download service's events for the demo screen. Most of them append a text line to
 * the activity's logBuilder and post message 1 so the handler refreshes the screen. Progress is
 * posted as a ProgressUpdater runnable instead. The onVerifying and onGoldenEggsFound callbacks do
 * nothing.
 */
package com.lanlaria.down;

import java.util.Queue;

import com.lanlaria.download.DownBean;
import com.lanlaria.download.DownloaderBean;

class DownloadCallback implements com.lanlaria.callback.DownloadCallback {

	final MainActivity activity;

	DownloadCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(final DownBean task, final int speed,
			final int progress, final int total) {
		// Posting to the activity's handler moves the UI update onto that handler's thread. Only
		// speed, progress and total are passed on, not the task.
		activity.handler.post(new ProgressUpdater(this, speed, progress,
				total));

	}

	@Override
	public void onVerifying(DownBean down) {
	}

	@Override
	public void onStateChanged(DownloaderBean d, int state) {

		// The state argument is not read, so the line always uses the pause wording. It also asks
		// the bound service whether tasks remain.
		activity.logBuilder
				.append(d.getDownloaderId()
						+ " 号下载空间，暂停下载元素："
						+ d.getDownBean().getTitle()
						+ "\n   下载服务还有下载任务："
						+ activity.downService.hasPendingTasks() + "\n");
		activity.postMessage(1);
	}

	@Override
	public void onComplete(DownBean down) {
		activity.logBuilder.append(down.getTitle() + " 下载完成\n");
		activity.postMessage(1);
	}

	@Override
	public void onError(DownBean down, int stateCode) {
		activity.logBuilder.append(down.getTitle() + " 下失败，错误类型为: "
				+ stateCode + "\n");
		activity.postMessage(1);
	}

	@Override
	public void onGoldenEggsFound(DownloaderBean downloaderBean) {

	}

	@Override
	public void insertQueue(Queue<DownBean> started, DownBean down,
			int status) {
		// Status 1 (downloading) and 2 (queued) produce a line; other statuses are ignored.
		switch (status) {
		case 1:
		case 2:
			activity.logBuilder.append(down.getTitle() + "  正在下载，无须添加\n");
			activity.postMessage(1);
			break;
		}
	}

	@Override
	public void removeQueued(Queue<DownBean> started,
			DownloaderBean downloaderBean) {
		DownBean dBean = downloaderBean.getDownBean();
		activity.logBuilder.append(downloaderBean.getDownloaderId()
				+ " 号下载空间，下载元素 : " + dBean.getTitle() + " 开始！\n");
		activity.postMessage(1);
	}

	@Override
	public void enqueue(Queue<DownBean> started, int downloaderId, DownBean down,
			int status) {
		// Status 1 logs that the task was queued, and status 2 logs which downloader id took it.
		// Any other status is ignored.
		switch (status) {
		case 1:
			activity.logBuilder.append(down.getTitle() + " 成功加入下载队列\n");
			activity.postMessage(1);
			break;
		case 2:
			activity.logBuilder.append(down.getTitle() + " 被分配到到 "
					+ downloaderId + " 下载空间\n");
			activity.postMessage(1);
			break;
		}
	}

}
