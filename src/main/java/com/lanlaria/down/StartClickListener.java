/*
 * Builds a DownBean from the two text inputs and adds it to the download service's queue.
 */
package com.lanlaria.down;

import android.view.View;
import android.view.View.OnClickListener;

import com.lanlaria.download.DownBean;
import com.lanlaria.core.StoragePaths;

class StartClickListener implements OnClickListener {

	final MainActivity activity;

	StartClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.registerListener();
		if (activity.downService != null) {
			String name = activity.appNameInput.getText().toString();
			activity.currentTask = new DownBean();
			// The name input is used as the task id, the end of the link and the start of the file
			// name. For name "a" and path text "b", the title is "ba" and the file name is
			// "a_ba.apk".
			activity.currentTask.setId(name);

			activity.currentTask.setPackageName("com.mumayi.market.ui");
			activity.currentTask.setPostfix(".apk");
			activity.currentTask.setSavePath(StoragePaths.downloadDir);

			activity.currentTask.setTitle(activity.pathInput
					.getText().toString() + name);
			activity.currentTask.setLink("http://down.market.example/"
					+ activity.currentTask.getId());

			activity.currentTask.setSaveFileName(activity.currentTask.getId()
					+ "_" + activity.currentTask.getTitle()
					+ activity.currentTask.getPostfix());
			// The callback is registered again just before queueing, so the events for this task
			// reach the screen.
			activity.registerListener();
			activity.downService.addToQueue(activity.currentTask);
		}
	}

}
