/*
 * Holds a DownloadRunnable, an item and a download URL, and when run calls the owner's
 * fetchMd5FromServer with them, so that call can run on another thread.
 */
package com.lanlaria.service;

import com.lanlaria.download.DownBean;

 class LogTask implements Runnable {
    final DownloadRunnable owner;
    private final DownBean item;
    private final String downUrl;

    LogTask(DownloadRunnable owner, DownBean item, String downUrl) {
        this.owner = owner;
        this.item = item;
        this.downUrl = downUrl;
    }

    @Override
    public void run() {
        this.owner.fetchMd5FromServer(this.item, this.downUrl);
    }
}
