/*
 * Places a MiniAdFlipper with a black background and yellow text in a host activity's layout. It
 * waits until the flipper holds two rows, then checks the first row's text, colours and left icon.
 * Finally it checks that a tap requests the ad's download and a long tap toasts the SDK version
 * and the uid.
 */
package com.mobile.app.adflipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** The text flipper. */
@RunWith(RobolectricTestRunner.class)
public class MiniAdFlipperTest {

	@Test
	public void rowsShowIconAndTextInTheGivenColoursAndATapOpensTheAd() throws Exception {
		Activity host = Host.startSdk("host-3", true);
		LinearLayout layout = new LinearLayout(host);
		host.setContentView(layout);

		final MiniAdFlipper mini = new MiniAdFlipper(host, 0, 1, layout, Color.BLACK, Color.YELLOW);
		mini.execute();
		// Rows are added only after the ads load off the main thread, so the test waits for both
		// rows.
		Host.waitUntil(() -> mini.flipper.getChildCount() == 2, 20000);
		TextView row = (TextView) ((LinearLayout) mini.flipper.getChildAt(0)).getChildAt(0);
		// The row text starts with a space that separates it from the left icon.
		assertEquals(" 记账从未如此简单", row.getText().toString());
		assertEquals(Color.YELLOW, row.getCurrentTextColor());
		assertEquals(Color.BLACK, ((ColorDrawable) row.getBackground()).getColor());
		assertNotNull(row.getCompoundDrawables()[0]);

		mini.flipper.performClick();
		// A tap on the flipper opens the current ad, which requests the download of app 101.
		Host.waitUntil(() -> Host.served("/v4/down.php?appid=101&"), 10000);
		mini.flipper.performLongClick();
		// The toast starts with v: and Config.sdkVersion, a tab, then u: and the uid given to
		// startSdk.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("v:1.3.0\tu:host-3"));
	}
}
