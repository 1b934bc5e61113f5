/*
 * Receives finished rows from AdLoaderRunnable under code 200 and appends each one to the flipper
 * on the thread whose looper this handler was created on.
 */
package com.mobile.app.adflipper;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.mobile.app.config.AdItem;

class FlipperHandler extends Handler {
	final MiniAdFlipper adFlipper;

	FlipperHandler(MiniAdFlipper adFlipper) {
		this.adFlipper = adFlipper;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 200:
			LinearLayout adItemView = (LinearLayout) msg.obj;
			adFlipper.flipper.addView(adItemView);
			// The container is cleared and the flipper re-added for each row, so the container
			// holds only the flipper; without the removal, addView would throw because the flipper
			// already has that parent.
			adFlipper.container.removeAllViews();
			adFlipper.flipper.startFlipping();
			adFlipper.container.addView(adFlipper.flipper);
			adFlipper.logDebug("miniViewFlipper.getChildCount()="
			+ adFlipper.flipper.getChildCount() + "\t"
			+ ((AdItem) adItemView.getTag()).getTitle());
			break;
		}
	}
}
