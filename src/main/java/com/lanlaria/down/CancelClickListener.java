package com.lanlaria.down;

import android.view.View;
import android.view.View.OnClickListener;

class CancelClickListener implements OnClickListener {

	final MainActivity activity;

	CancelClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Hands the stop request to the service's cancelAll once it is bound.
		if (activity.downService != null) {
			activity.downService.cancelAll();
		}
	}

}
