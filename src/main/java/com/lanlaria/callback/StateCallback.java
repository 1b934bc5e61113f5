package com.lanlaria.callback;

import com.lanlaria.download.DownloaderBean;

/**
 * 类名称：StateCallback.java 类描述：下载状态相关回调方法
 */
public interface StateCallback {

	/**
	 * Implementations must define all seventeen methods. onAllStopped, onIdle and onQueueEmpty are
	 * the only ones that take no DownloaderBean.
	 */
	void onPending(DownloaderBean downloaderBean);
    void onRunning(DownloaderBean downloaderBean);
    void onPaused(DownloaderBean downloaderBean);
	void onResumed(DownloaderBean downloaderBean);
    void onCancelled(DownloaderBean downloaderBean);
    void onAllStopped();
    void onRetry(DownloaderBean downloaderBean);
    void onSuccess(DownloaderBean downloaderBean);
    void onIdle();
    void onFailed(DownloaderBean downloaderBean);
    void onTimeout(DownloaderBean downloaderBean);
    void onNetworkLost(DownloaderBean downloaderBean);
    void onQueueEmpty();
    void onVerifying(DownloaderBean downloaderBean);
    void onVerified(DownloaderBean downloaderBean);
    void onInstalled(DownloaderBean downloaderBean);
    void onDeleted(DownloaderBean downloaderBean);
}
