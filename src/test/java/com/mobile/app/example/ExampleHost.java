/*
 * Runs the example host app from start to end and prints what it sees, with no assertions of its
 * own. Host.start brings up the server and the DownService binding. ExampleActivity then starts
 * the SDK and fills its banner flipper, and the token, the banner titles and the long-press toast
 * are printed. GEInstance.loadListAd only queues an Intent, so GEList is built from that Intent,
 * and its title, score and rows with their button texts are printed. The run ends with the events
 * that ExampleActivity's listener heard.
 */
package com.mobile.app.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanlaria.down.R;
import com.mobile.app.adlist.AdItem;
import com.mobile.app.adlist.GEList;
import com.mobile.app.main.GEInstance;
import com.mobile.app.utils.TokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/**
 * Start of the SDK's example (README): runs ExampleActivity, waits for its banner ad, opens the
 * list screen with GEInstance.loadListAd() and prints what the host got.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		Host.start();
		// ExampleActivity's onCreate initialises the SDK and runs its own AdFlipperLoader, so
		// nothing else needs starting here.
		final ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Waits up to 30 seconds until the flipper has been added to the layout and holds at least
		// one ad.
		Host.waitUntil(() -> host.adLayout.getChildCount() > 0
				&& ((ViewFlipper) host.adLayout.getChildAt(0)).getChildCount() > 0, 30000);
		Host.run(2000);
		ViewFlipper flipper = (ViewFlipper) host.adLayout.getChildAt(0);
		System.out.println("token: " + TokenStore.init(host, "").getToken());
		for (int i = 0; i < flipper.getChildCount(); i++) {
			System.out.println("banner ad: "
					+ ((com.mobile.app.config.AdItem) flipper.getChildAt(i).getTag()).getTitle());
		}

		flipper.performLongClick();
		System.out.println("long press: " + ShadowToast.getTextOfLatestToast());

		GEInstance.loadListAd();
		// Robolectric records the Intent that loadListAd started without launching it, so the
		// activity is built from that Intent here.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final GEList list = Robolectric.buildActivity(GEList.class, intent).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.gelistscreenList);
		Host.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1, 30000);
		Host.run(1000);
		System.out.println("list screen: "
				+ ((TextView) list.findViewById(R.id.gelistscreenTitle)).getText() + ", score "
				+ ((TextView) list.findViewById(R.id.gelistscreenEgg)).getText());
		ListAdapter adapter = rows.getAdapter();
		// Footer rows are left out of the count, so only ad rows are cast to AdItem.
		for (int i = 0; i < adapter.getCount() - rows.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, rows);
			System.out.println("  " + ((AdItem) adapter.getItem(i)).getTitle() + "  ["
					+ ((Button) row.findViewById(R.id.gelistmessageDownButton)).getText() + "]");
		}
		System.out.println("listener heard: " + host.heard);
	}
}
