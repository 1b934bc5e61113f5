/*
 * Declares the listener a downloader reports its lifecycle to: preparing, requests to the default,
 * backup or special source with their success or connect failure, source rejection, request
 * failure, cancellation, finish, successful verification, a fallback host match and an invalid
 * cache.
 */
package com.lanlaria.callback;

import com.lanlaria.download.DownloaderBean;

/**
 * 类名称：StateCallback.java 类描述：下载状态相关回调方法
 */
public interface StateCallback {

	/**
	 * Implementations must define all seventeen methods. The three connect failures are the only
	 * ones that take no DownloaderBean.
	 */
	void onPrepare(DownloaderBean downloaderBean);
    void onRequesting(DownloaderBean downloaderBean);
    void onSourceRejected(DownloaderBean downloaderBean);
	void onBackupRequesting(DownloaderBean downloaderBean);
    void onDownloadCancelled(DownloaderBean downloaderBean);
    /**
     * Like the other two connect failures it takes no argument, so an implementation shared by
     * several downloaders cannot tell from the call which one failed.
     */
    void onDefaultConnectFailed();
    void onBackupRequestSucceeded(DownloaderBean downloaderBean);
    void onRequestSucceeded(DownloaderBean downloaderBean);
    void onBackupConnectFailed();
    void onRequestFailed(DownloaderBean downloaderBean);
    void onSpecialRequesting(DownloaderBean downloaderBean);
    void onSpecialRequestSucceeded(DownloaderBean downloaderBean);
    void onSpecialConnectFailed();
    void onDownloadFinished(DownloaderBean downloaderBean);
    void onVerifySucceeded(DownloaderBean downloaderBean);
    void onFallbackHostMatched(DownloaderBean downloaderBean);
    void onCacheInvalid(DownloaderBean downloaderBean);
}
