package com.mobile.app.adflipper;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.mobile.app.config.AdItem;

class FlipperHandler extends Handler {
	final MiniAdFlipper activity;

	FlipperHandler(MiniAdFlipper activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 200:
			LinearLayout adItemView = (LinearLayout) msg.obj;
			activity.flipper.addView(adItemView);
			activity.container.removeAllViews();
			activity.flipper.startFlipping();
			activity.container.addView(activity.flipper);
			activity.logDebug("miniViewFlipper.getChildCount()="
			+ activity.flipper.getChildCount() + "\t"
			+ ((AdItem) adItemView.getTag()).getTitle());
			break;
		}
	}
}
