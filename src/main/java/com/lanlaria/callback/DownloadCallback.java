package com.lanlaria.callback;

import com.lanlaria.download.DownBean;
import com.lanlaria.download.DownloaderBean;

import java.util.Queue;

/**
 * 类名称：DownloadCallback.java 类描述：下载状态相关回调方法
 */
public interface DownloadCallback {

	void insertQueue(Queue<DownBean> downQueue, DownBean downBean, int priority);
    void enqueue(Queue<DownloaderBean> thread, int id, DownBean downBean, int priority);
	void removeQueued(Queue<DownloaderBean> thread, DownloaderBean downloaderBean);
	
	void onStart(final DownBean downBean);
	
	void onStateChanged(DownloaderBean downloaderBean, int curState);
    /**
     * progress, total and speed are int while DownBean keeps size and progress as long, so larger
     * values must be narrowed before calling.
     */
    void onProgress(final DownBean downBean, final int progress, final int total, final int speed);
    void onDownloaderFinished(DownloaderBean downloaderId);
	void onError(final DownBean downBean, final int errorCode);
	void onFinish(final DownBean downBean);
}
