package com.mobile.app.main;

import com.mobile.app.adinfo.GESingleInfo;

import java.util.List;

/**
 * Implemented by the host app and handed in as GEInstance.listenerManager.
 */
public interface GEListener {

	/** The single info ad that GESingleInfo loaded. */
	void onSingleInfoLoaded(GESingleInfo info);

	/** The GEDumutipleInfo entries that GEDumutipleInfo loaded. */
	void onInfosLoaded(List infos);

	/** Points added after an installed app was reported. */
	void onScoreAdded(int score);

	/** The server's message when an install earned no points. */
	void onScoreFailed(String message);
}
