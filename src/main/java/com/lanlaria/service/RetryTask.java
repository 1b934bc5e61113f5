/*
 * Runs as a Timer task for a DownloadRunnable. When it fires and the owner still has no
 * connection, it marks the owner as timed out. It then either reports the error to the listener
 * and frees the slot, or raises the slot's retry count and submits a fresh DownloadRunnable to the
 * service executor. The Timer is cancelled once retryDownload returns.
 */
package com.lanlaria.service;

import com.lanlaria.download.DownBean;
import com.lanlaria.download.DownloaderBean;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs when the download request has not connected in time; restarts the
 * download until the retry limit is reached, then reports an error.
 */
 class RetryTask extends TimerTask {
    final DownloadRunnable owner;
    private final DownloaderBean slot;
    private final Timer timer;

    RetryTask(DownloadRunnable owner, DownloaderBean slot, Timer timer) {
        this.owner = owner;
        this.slot = slot;
        this.timer = timer;
    }

    @Override
    public void run() {
        try {
            this.retryDownload(this.slot);
        } catch (Exception e) {
            this.owner.service.logError(e);
        }


    }
    
    private void retryDownload(DownloaderBean slot) {
        // If a connection already exists, nothing is retried and only the timer is cancelled.
        if (this.owner.connection == null) {
            this.owner.setTimedOut(true);
            // Priority serves as the attempt count. For example, with threadCount 3, timeouts at
            // priority 0, 1 and 2 retry, and the one at 3 fails. A cancelled slot fails at once.
            if (this.owner.threadCount <= slot.getPriority() || slot.isCancelDown()) {
                this.owner.service.logInfo(new StringBuilder(String.valueOf(slot.getDownloaderId())).append(" 号下载空间，下载为，AOUT_MD5_VERIFY " +
                        " 自动验证md5模式,因down 请求超时，而且已经超过了最大的错误次数,提示错误吧").toString());
                DownBean failedBean = slot.getDownBean();
                if (this.owner.service.listener != null) {
                    this.owner.service.listener.onError(failedBean, 5);
                }

                // Clearing the slot lets QueueWorker see it as idle and dispatch the next item,
                // with the count reset to 0.
                slot.setDownBean(null);
                slot.setPriority(0);
                slot.setRunning(false);
                slot.setCancelDown(true);
            } else {
                slot.setPriority(slot.getPriority() + 1);
                slot.setRunning(true);
                DownBean downBean = slot.getDownBean();
                switch(this.owner.service.downloadMode) {
                    case 1:
                        this.owner.service.logInfo(new StringBuilder(String.valueOf(slot.getDownloaderId())).append(" 号下载空间，下载为，AOUT_MD5_VERIFY " +
                                " 自动验证md5模式,因down 请求超时，重新开启").toString());
                        DownloadRunnable task;
                        // A non-empty remark and note are passed on to the new task; otherwise the
                        // plain constructor is used.
                        if (downBean != null && downBean.getNote() != null && downBean.getRemark() != null && downBean.getNote().length() > 0 && downBean.getRemark().length() > 0) {
                            task = new DownloadRunnable(this.owner.service, slot, downBean.getRemark(), downBean.getNote());
                        } else {
                            task = new DownloadRunnable(this.owner.service, slot);
                        }

                        this.owner.service.executor.execute(task);
                }
            }
        }

        // Cancelling the Timer stops any further runs of this task.
        this.timer.cancel();
    }
}
