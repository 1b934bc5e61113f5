/*
 * Bookkeeping for one worker of a multi-threaded download: its thread id, a status code, the
 * DownloadThread doing the work, the range bounds it covers and a retry count. Only the id is
 * fixed; every other field has a setter.
 */
package com.lanlaria.download;

import com.lanlaria.core.DownloadThread;

/**
 *  类描述：下载线程数据格式
 */
public class ThreadBean {
    private int status;
    private DownloadThread worker;
    /**
     * Both bounds start at 0 and change only through their setters, and nothing here checks that
     * start does not exceed end.
     */
    private long rangeStart = 0;
    private long rangeEnd = 0;
    /**
     * Starts at 0; the bean only stores the count, so callers must raise it and enforce any limit
     * themselves.
     */
    private int retryCount = 0;
    /**
     * Taken from the constructor's first argument and never changed, since there is no setter.
     */
    private int threadId;

    public ThreadBean(int i, int status, DownloadThread workerThread) {
        this.threadId = i;
        this.status = status;
        this.worker = workerThread;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DownloadThread getWorker() {
        return worker;
    }

    public void setWorker(DownloadThread worker) {
        this.worker = worker;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
    }

    public long getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
