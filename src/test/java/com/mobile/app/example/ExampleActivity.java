package com.mobile.app.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.mobile.app.adinfo.GESingleInfo;
import com.mobile.app.ads.AdFlipperLoader;
import com.mobile.app.main.GEInstance;
import com.mobile.app.main.GEListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A host app as it uses the SDK: it starts the SDK with its id, hands in its listener and shows a
 * banner ad in its own layout.
 */
public class ExampleActivity extends Activity implements GEListener {

	final List<String> heard = new ArrayList<String>();
	LinearLayout adLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adLayout = new LinearLayout(this);
		setContentView(adLayout);
		GEInstance.init(this, "example-host");
		GEInstance.listenerManager = this;
		GEInstance.isOpenIntegralWallScore = true;
		new AdFlipperLoader(this, 0, 1, adLayout).execute();
	}

	public void onSingleInfoLoaded(GESingleInfo info) {
		heard.add("info " + info.getSoftName());
	}

	public void onInfosLoaded(List infos) {
		heard.add(infos.size() + " infos");
	}

	public void onScoreAdded(int score) {
		heard.add("score +" + score);
	}

	public void onScoreFailed(String message) {
		heard.add("no score: " + message);
	}
}
