/*
 * Carries one progress report to MainActivity's views. The speed and byte counts are fixed when
 * the object is built, and run writes them to the bar and the speed text, so it must run on the
 * thread that owns those views.
 */
package com.lanlaria.down;

import com.lanlaria.core.SpeedFormatter;

/**
 * Posted by DownloadCallback.onProgress: moves the progress bar and the speed text.
 */
class ProgressUpdater implements Runnable {

	final DownloadCallback callback;
	private final int speed;
	private final int downloaded;
	private final int total;

	ProgressUpdater(DownloadCallback callback, int speed, int downloaded, int total) {
		this.callback = callback;
		this.speed = speed;
		this.downloaded = downloaded;
		this.total = total;
	}

	@Override
	public void run() {
		MainActivity activity = callback.activity;
		// The maximum is set before the progress because a ProgressBar clamps progress to its
		// current maximum, and a stale maximum would cut the value.
		activity.progressBar.setMax(total);
		activity.progressBar.setProgress(downloaded);
		activity.speedView.setText(SpeedFormatter.formatSpeed(speed) + "  "
				+ MainActivity.formatSize(downloaded) + "/" + MainActivity.formatSize(total));
	}

}
