/*
 * Runs the background loop that hands queued items to idle worker slots of a DownService. While
 * pendingQueue has items, each pass polls one item per idle slot and submits a DownloadRunnable to
 * the service executor, then sleeps two seconds. When the queue is empty it waits on its own
 * monitor until addToQueue calls notifyAll. DownService reads running to decide whether to start a
 * new worker thread.
 */
package com.lanlaria.service;

import com.lanlaria.download.DownBean;
import com.lanlaria.download.DownloaderBean;

final class QueueWorker implements Runnable {
    final DownService service;
    boolean running;
    
    QueueWorker(DownService service) {
        this.service = service;
        this.running = false;
    }
    
    @Override
    public void run() {
        this.running = true;

        while(this.running) {
            if (!this.service.pendingQueue.isEmpty()) {
                for(int i = 0; i < this.service.workerSlots.length; ++i) {
                    DownloaderBean slot = this.service.workerSlots[i];
                    // If the queue empties partway through a pass, dispatchToSlot returns false
                    // and this slot stays idle until the next pass.
                    if (!slot.isRunning()) {
                        boolean dispatched = this.dispatchToSlot(slot);
                        if (this.service.listener != null && dispatched) {
                            DownBean downBean = slot.getDownBean();
                            this.service.logInfo(new StringBuilder(String.valueOf(i)).append(" 号下载空间，开始下载，下载元素为：").append(downBean.getId()).append("  ").append(downBean.getTitle()).toString());
                            // The listener gets the slot index and state 2, then removeQueued for
                            // the same slot.
                            this.service.listener.enqueue(this.service.pendingQueue, i, downBean, 2);
                            this.service.listener.removeQueued(this.service.pendingQueue, slot);
                        }
                    }
                }

                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    this.service.logError(e);
                }
            } else {
                try {
                    synchronized(this) {
                        // Woken by DownService.addToQueue after an enqueue; an item that came
                        // since the check above is taken at once.
                        if (this.service.pendingQueue.isEmpty()) {
                            this.wait();
                        }
                    }
                } catch (Exception e) {
                    this.service.logError(e);
                }
            }
        }

        this.running = false;
    }

    private boolean dispatchToSlot(DownloaderBean slot) {
        boolean dispatched = false;
        // poll returns null on an empty queue, so nothing is dispatched.
        DownBean downBean = this.service.pendingQueue.poll();
        if (downBean != null) {
            slot.setDownBean(downBean);
            // The slot is marked running before the task is submitted, so the next pass skips it.
            // Clearing the cancel flag keeps an earlier cancelAll from affecting the new item.
            slot.setRunning(true);
            slot.setCancelDown(false);
            // Only mode 1 submits a task, but the item still counts as dispatched in any mode.
            switch(this.service.downloadMode) {
                case 1:
                    this.service.logInfo(new StringBuilder(String.valueOf(slot.getDownloaderId())).append(" 号下载空间，下载为，AOUT_MD5_VERIFY " +
                            " 自动验证md5模式").toString());
                    DownloadRunnable task = new DownloadRunnable(this.service, slot);
                    this.service.executor.execute(task);
            }

            dispatched = true;
        }

        return dispatched;
    }
}
