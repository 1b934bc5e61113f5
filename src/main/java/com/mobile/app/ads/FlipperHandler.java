/*
 * Receives each ImageView that AdListParser sends with what = 100 and appends it to the flipper.
 * It then clears the container, restarts flipping and re-adds the flipper, so the container ends
 * up holding only the flipper.
 */
package com.mobile.app.ads;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.mobile.app.config.AdItem;

class FlipperHandler extends Handler {

	final private AdFlipperLoader thisLoader;

	FlipperHandler(AdFlipperLoader loader) {
		thisLoader = loader;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 100 :
				
				ImageView imgView = (ImageView) msg.obj;
				thisLoader.flipper.addView(imgView);
				thisLoader.container.removeAllViews();
				thisLoader.flipper.startFlipping();
				thisLoader.container.addView(thisLoader.flipper);
				thisLoader.logMessage("interViewFlipper.getChildCount()="+ thisLoader.flipper.getChildCount()+"\t"+((AdItem)imgView.getTag()).getTitle());
				break;
		}
	}
}
