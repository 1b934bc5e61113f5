/*
 * Handles taps on the flipper: when GEInstance.isOpenList is set it loads the list ad, otherwise
 * it opens the AdItem tagged on the row currently shown.
 */
package com.mobile.app.adflipper;

import android.view.View;

import com.mobile.app.config.AdItem;
import com.mobile.app.main.GEInstance;

class FlipperClickListener implements View.OnClickListener {
	final MiniAdFlipper adFlipper;

	FlipperClickListener(MiniAdFlipper adFlipper) {
		this.adFlipper = adFlipper;
	}

	public void onClick(View view) {
		if (GEInstance.isOpenList)
			GEInstance.loadListAd();
		else {
			GEInstance.isIntegraWallOrNormalGE = true;
			((AdItem) adFlipper.flipper.getCurrentView().getTag())
					.open(adFlipper.context);
		}
	}
}
