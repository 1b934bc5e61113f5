/*
 * Tests AdFlipperLoader, which loads banner ads in the background, puts them in a ViewFlipper
 * added to the host's layout, and handles taps and long presses on that flipper. setUp gives the
 * host Activity an empty LinearLayout as its content view, and the loader adds its flipper there.
 * The second test checks that an offset past the end of the list, or a server path with no answer,
 * leaves the flipper empty.
 */
package com.mobile.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.mobile.app.adlist.GEList;
import com.mobile.app.config.AdItem;
import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** The banner flipper in the host's layout. */
@RunWith(RobolectricTestRunner.class)
public class AdFlipperLoaderTest {

	private Activity host;
	private LinearLayout layout;

	@Before
	public void setUp() throws Exception {
		host = Host.startSdk("host-2", true);
		layout = new LinearLayout(host);
		host.setContentView(layout);
	}

	@Test
	public void adsFlipInTheHostLayoutAndATapOpensTheShownAd() {
		// Builds one loader for each flip type from 0 to 4 without running it, so that every
		// constructor path runs at least once without throwing.
		for (int type = 0; type <= 4; type++) {
			new AdFlipperLoader(host, 0, type, new LinearLayout(host));
		}
		final AdFlipperLoader loader = new AdFlipperLoader(host, 0, 1, layout);
		assertNotNull(loader.flipper.getOutAnimation());
		loader.execute();
		// Each flipper child carries its config AdItem as its tag, in the order the server sent
		// the ads.
		Host.waitUntil(() -> loader.flipper.getChildCount() == 2, 20000);
		assertSame(loader.flipper, layout.getChildAt(0));
		assertEquals("随手记", ((AdItem) loader.flipper.getChildAt(0).getTag()).getTitle());
		assertEquals("天天天气", ((AdItem) loader.flipper.getChildAt(1).getTag()).getTitle());
		loader.setFlipAnimation(3);
		assertNotNull(loader.flipper.getInAnimation());

		loader.flipper.performClick();
		Host.waitUntil(() -> Host.served("/v4/down.php?appid=101&"), 10000);
		// The tap asks down.php for the ad on show. Its package is already in Config.adList from
		// startSdk.
		assertTrue(GEInstance.isIntegraWallOrNormalGE);

		// With isOpenList set, the same tap opens the GEList screen instead of asking for a
		// download.
		GEInstance.isOpenList = true;
		loader.flipper.performClick();
		assertEquals(GEList.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());

		loader.flipper.performLongClick();
		// The long-press toast joins the version, the uid and a third field with tabs.
		assertEquals("v:1.3.0\tu:host-2\ti:v4", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyOrNullAnswersAddNoAds() {
		// With 5 where the other loaders pass 0, the request asks beyond the banners the server
		// has, and the server answers status 0 when no app falls in the range.
		final AdFlipperLoader pastTheEnd = new AdFlipperLoader(host, 5, 0, layout);
		pastTheEnd.execute();
		Host.waitUntil(() -> pastTheEnd.getStatus() == AsyncTask.Status.FINISHED, 10000);
		// A path outside the handled prefix gets a 404 with an empty body from the server, and the
		// loader records that answer as the text Null.
		Config.serverUrl = "http://api.example/none/";
		final AdFlipperLoader nothing = new AdFlipperLoader(host, 0, 0, new LinearLayout(host));
		nothing.execute();
		Host.waitUntil(() -> nothing.getStatus() == AsyncTask.Status.FINISHED, 10000);
		assertEquals("Null", nothing.responseJson);
		// Gives the main looper 500 ms more, so that any late UI update would have landed before
		// the child counts are checked.
		Host.run(500);
		assertEquals(0, pastTheEnd.flipper.getChildCount());
		assertEquals(0, nothing.flipper.getChildCount());
	}
}
