/*
 * Mutable slot for one downloader. Its id is fixed at construction, and it tracks whether the
 * downloader is running, whether cancellation was requested, its priority and the DownBean it
 * currently handles.
 */
package com.lanlaria.download;

/**
 * 类描述：下载线程数据格式
 */
public class DownloaderBean {

	private int downloaderId;
	/**
	 * These are plain fields with unsynchronized accessors, so threads sharing one instance need
	 * their own synchronization to see each other's changes.
	 */
	private boolean running=false;
	private boolean cancelDown=false;
	/**
	 * Null until setDownBean is called, in which case toString prints downBean=null.
	 */
	private DownBean downBean = null;
    private int priority=0;

    public DownloaderBean(int downloaderId) {
        this.downloaderId = downloaderId;
    }

    public int getDownloaderId() {
		return downloaderId;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public DownBean getDownBean() {
		return downBean;
	}

	public void setDownBean(DownBean downBean) {
		this.downBean = downBean;
	}

	public boolean isCancelDown() {
		return cancelDown;
	}

	public void setCancelDown(boolean cancelDown) {
		this.cancelDown = cancelDown;
	}

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
	public String toString() {
		return "DownloaderBean [id=" + downloaderId + ", isRunning="
				+ running + ", isCancelDown=" + cancelDown + ", downBean="
				+ downBean + "]";
	}
}
