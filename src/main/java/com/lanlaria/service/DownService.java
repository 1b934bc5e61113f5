/*
 * Runs an Android service that queues download items and runs up to three of them at once in fixed
 * worker slots. addToQueue rejects an item that equals one already in a slot or in pendingQueue.
 * Otherwise it appends the item and starts or wakes a QueueWorker thread, which moves queued items
 * into idle slots and runs them on the executor. cancelAll empties the queue and flags busy slots
 * as cancelled. onCreate must run first, since it builds the queue, slots, executor, ThreadDao and
 * handler that the other methods use.
 */
package com.lanlaria.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanlaria.callback.DownloadCallback;
import com.lanlaria.callback.StateCallback;
import com.lanlaria.core.Logger;
import com.lanlaria.db.ThreadDao;
import com.lanlaria.download.DownBean;
import com.lanlaria.download.DownloaderBean;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownService extends Service {

	/**
	 * Returned by checkState and addToQueue, and passed to the listener, when an equal item
	 * already occupies a worker slot.
	 */
	private final int runningState = 1;

	/**
	 * Returned when an equal item is already waiting in pendingQueue.
	 */
	private final int queuedState = 2;

	String[] mirrorHosts = new String[] { "http://apka.market.example",
			"http://apkb.market.example", "http://apkc.market.example",
			"http://apkd.market.example", "http://apk.market.example" };
	String fallbackHost = "http://apke.market.example";

	/**
	 * A plain LinkedList that addToQueue and cancelAll write and the QueueWorker thread polls.
	 */
	Queue<DownBean> pendingQueue = null;

	/**
	 * One entry per concurrent download; each array index equals the id given to its
	 * DownloaderBean in onCreate.
	 */
	DownloaderBean[] workerSlots = null;

	/**
	 * isAllowedExtension compares the lowercased file extension against these entries.
	 */
	private String[] allowedExtensions = null;

	// 1 = automatic MD5 verification mode
	int downloadMode = 1;

	/**
	 * Because its work queue is unbounded, the pool never grows past its 10 core threads.
	 */
	ThreadPoolExecutor executor = null;
	private Object lock = null;

	private QueueWorker queueWorker = null;
	DownloadCallback listener = null;
	StateCallback callback = null;
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	public ThreadDao downloadHelper = null;

	/**
	 * Starts with a fixed header; logInfo and logError append every logged line to it for the life
	 * of the service.
	 */
	private StringBuilder logBuffer = new StringBuilder(
			" * * * * * 蓝鲸电子市场下载日志  * * * * * \n下载过程遇到问题，可查看下载日志, 本功能记录相关下载的信息，主要解决不能成功下载的问题。如果您的下载还有问题的话，就截个异常信息图片告诉我们吧(*^__^*) ，  世界因你精彩，蓝鲸点亮移动生活!\n主站: http://www.market.example  \n论坛 : http://bbs.market.example  \n技术QQ: 100000000 \n(注：下载日志是用来让我们帮助您解决问题的，不提倡经常查看.不然会卡死(*^__^*) 嘻嘻……)\n");

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder that wraps this service instance.
		return new DownloadBinder(this);
	}

	@Override
	public void onCreate() {
		logInfo("创建下载服务，资源开始初始化...");
		pendingQueue = new LinkedList<DownBean>();

		// The slot count set here is the number of downloads QueueWorker can run at once.
		workerSlots = new DownloaderBean[3];
		for (int i = 0; i < 3; i++) {
			DownloaderBean downloaderBean = new DownloaderBean(i);
			workerSlots[i] = downloaderBean;
		}

		downloadMode = 1;
		allowedExtensions = new String[] { "apk" };
		executor = new ThreadPoolExecutor(10, 20, 0L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		downloadHelper = new ThreadDao(this);
		downloadHelper.open();

		handler = new DownloadHandler(this, getMainLooper());
		super.onCreate();
		logInfo("资源开始初始化成功，并发下载任务数为：" + this.workerSlots.length + "   " + "线程池维护最小线程数：" + this.executor.getCorePoolSize()
				+ "   最大线程数: " + this.executor.getMaximumPoolSize());
	}

	/**
	 * Returns 1 if the same item is downloading, 2 if it is already queued,
	 * 4 if it was queued now and 5 if queuing failed.
	 */
	public int addToQueue(final DownBean downBean) {
		// Slots are checked before the queue, so an item found in both reports runningState.
		int checkState = checkState(downBean);
		switch (checkState) {
		case runningState:
			logInfo(downBean.getId() + "  " + downBean.getTitle()
					+ "因为相同的元素正在下载！！ 加入下载队列失败！！");
			if (listener != null) {
				listener.insertQueue(pendingQueue, downBean, runningState);
			}
			break;
		case queuedState:
			logInfo(downBean.getId() + "  " + downBean.getTitle()
					+ "因为相同的元素已存在队列中！！ 加入下载队列失败！！");
			if (listener != null) {
				listener.insertQueue(pendingQueue, downBean, queuedState);
			}
			break;
		default:
			boolean offerState = pendingQueue.offer(downBean);
			// 4 means the item was queued and 5 means offer failed, matching the codes listed
			// above.
			checkState = offerState ? 4 : 5;
			logInfo(downBean.getId() + "  " + downBean.getTitle()
					+ "加入下载队列，结果为：" + offerState);
			if (offerState && listener != null) {
				// Slot index -1 tells the listener that the item has no worker slot yet.
				listener.enqueue(pendingQueue, -1, downBean,
						runningState);
			}
			if (!offerState) {
				listener.insertQueue(pendingQueue, downBean, 5);
			}
			// A new worker thread starts when none exists or the last one has stopped. Otherwise
			// notifyAll, which must hold the worker's monitor, wakes it from its empty-queue wait.
			if (queueWorker == null || !queueWorker.running) {
				queueWorker = new QueueWorker(this);
				new Thread(queueWorker).start();
			} else {
				synchronized (queueWorker) {
					queueWorker.notifyAll();
				}
			}
			break;
		}
		return checkState;
	}

	public void cancelAll() {
		try {
			Iterator<DownBean> iterator = pendingQueue.iterator();
			while (iterator.hasNext()) {
				DownBean downBean = iterator.next();
				if (downBean != null) {
					iterator.remove();
					if (listener != null) {
						// A throwaway bean with id -1 carries each removed item to the listener,
						// together with state 7.
						DownloaderBean downloaderBean = new DownloaderBean(-1);
						downloaderBean.setDownBean(downBean);
						listener.onStateChanged(downloaderBean, 7);
					}
				}
			}
		} catch (Exception e) {
			logError(e);
		}
		// Running slots are only flagged; code that reads isCancelDown, such as RetryTask, acts on
		// the flag.
		for (DownloaderBean downloaderBean : workerSlots) {
			if (downloaderBean.getDownBean() != null) {
				downloaderBean.setCancelDown(true);
			}
		}
	}

	public boolean hasPendingTasks() {
		// True while any item is waiting or any slot is running.
		return !pendingQueue.isEmpty() || hasBusySlot();
	}

	private boolean hasBusySlot() {
		for (DownloaderBean downloaderBean : workerSlots) {
			if (downloaderBean.isRunning()) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Returns 1 or 2 for a duplicate and 3 when none is found; if an exception occurs it is logged
	 * and 3 is returned, so the item is treated as new.
	 */
	private int checkState(DownBean downBean) {
		try {
			for (DownloaderBean downloaderBean : workerSlots) {
				DownBean slotBean = downloaderBean.getDownBean();
				if (slotBean != null && downBean.equals(slotBean)) {
					return runningState;
				}
			}
			Iterator<DownBean> iterator = pendingQueue.iterator();
			while (iterator.hasNext()) {
				DownBean element = iterator.next();
				if (element.equals(downBean)) {
					return queuedState;
				}
			}
		} catch (Exception e) {
			logError(e);
		}
		return 3;
	}

	public void setListener(DownloadCallback listener) {
		this.listener = listener;
	}

	private DownloadHandler handler = null;

	@Override
	public void onDestroy() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
		if (downloadHelper != null) {
			downloadHelper.close();
		}
		super.onDestroy();
	}

	public boolean isAllowedExtension(String fileName) {
		// The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and the
		// whole name is used. For example, "Game.APK" gives "apk" and is allowed, while "readme"
		// is not.
		int i = fileName.lastIndexOf(".");
		String extension = fileName.substring(i + 1, fileName.length());
		extension = extension.toLowerCase();
		boolean isAllowed = false;
		for (i = 0; i < allowedExtensions.length; i++) {
			if (extension.equals(allowedExtensions[i])) {
				isAllowed = true;
				break;
			}
		}
		return isAllowed;
	}

	void logInfo(String str) {
		logBuffer.append(str + "\n");
		Logger.info(getClass().toString(), str);
	}

	void logError(Throwable t) {
		// String.valueOf turns a null message into the text "null".
		logBuffer.append(new StringBuilder(String.valueOf(t.getMessage())).append("\n")
				.toString());
		Logger.logThrowable(getClass().toString(), t);
	}

}
