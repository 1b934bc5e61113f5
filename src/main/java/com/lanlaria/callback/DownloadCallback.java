package com.lanlaria.callback;

import com.lanlaria.download.DownBean;
import com.lanlaria.download.DownloaderBean;

import java.util.Queue;

/**
 * 类名称：DownloadCallback.java 类描述：下载状态相关回调方法
 */
public interface DownloadCallback {

	void insertQueue(Queue<DownBean> downQueue, DownBean downBean, int state);
    void enqueue(Queue<DownBean> downQueue, int downloaderId, DownBean downBean, int state);
	void removeQueued(Queue<DownBean> downQueue, DownloaderBean downloaderBean);
	
	void onComplete(final DownBean downBean);
	
	void onStateChanged(DownloaderBean downloaderBean, int curState);
    /**
     * speed, progress and total are int while DownBean keeps size and progress as long, so larger
     * values must be narrowed before calling.
     */
    void onProgress(final DownBean downBean, final int speed, final int progress, final int total);
    void onGoldenEggsFound(DownloaderBean downloaderBean);
	void onError(final DownBean downBean, final int errorCode);
	void onVerifying(final DownBean downBean);
}
