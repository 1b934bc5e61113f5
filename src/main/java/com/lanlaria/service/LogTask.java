package com.lanlaria.service;

import com.lanlaria.download.DownBean;

 /**
  * Wraps one fetchMd5FromServer call for an item so it can run as a Runnable.
  */
 class LogTask implements Runnable {
    final DownloadRunnable owner;
    private final DownBean item;
    private final String message;

    LogTask(DownloadRunnable owner, DownBean item, String message) {
        this.owner = owner;
        this.item = item;
        this.message = message;
    }

    @Override
    public void run() {
        this.owner.fetchMd5FromServer(this.item, this.message);
    }
}
