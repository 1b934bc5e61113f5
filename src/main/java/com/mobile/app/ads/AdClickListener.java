/*
 * Handles taps on the ad flipper. It opens the list ad screen when GEInstance.isOpenList is set;
 * otherwise it opens the AdItem tagged on the view the flipper is currently showing.
 */
package com.mobile.app.ads;

import android.view.View;

import com.mobile.app.config.AdItem;
import com.mobile.app.main.GEInstance;

class AdClickListener implements View.OnClickListener {
	private final AdFlipperLoader thisLoader;

	AdClickListener(AdFlipperLoader loader) {
		thisLoader = loader;
	}

	@Override
	public void onClick(View view) {

		if (GEInstance.isOpenList) {
			// 展示列表广告界面
			GEInstance.loadListAd();
		} else{	
			//展示单个广告信息
			GEInstance.isIntegraWallOrNormalGE = true;
			// AdListParser sets this tag on each ImageView before the view reaches the flipper.
			AdItem adItem=(AdItem) thisLoader.flipper.getCurrentView().getTag();
			adItem.open(thisLoader.context);
		}
	}
}
