package com.mobile.app.adflipper;

import android.view.View;

import com.mobile.app.config.AdItem;
import com.mobile.app.main.GEInstance;

class FlipperClickListener implements View.OnClickListener {
	final MiniAdFlipper activity;

	FlipperClickListener(MiniAdFlipper activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if (GEInstance.isOpenList)
			GEInstance.loadListAd();
		else {
			GEInstance.isIntegraWallOrNormalGE = true;
			((AdItem) activity.flipper.getCurrentView().getTag())
					.open(activity.context);
		}
	}
}
