package com.lanlaria.down;

import android.os.Handler;
import android.os.Message;

/**
 * MainActivity's handler: message 1 shows the log text in the status view.
 */
class UiHandler extends Handler {

	final MainActivity activity;

	UiHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.statusView.setText(activity.logBuilder.toString());
		}
	}

}
