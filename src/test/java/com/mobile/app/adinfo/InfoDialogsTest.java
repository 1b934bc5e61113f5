/*
 * Exercises GESingleInfo and GEDumutipleInfo after Host starts the SDK, with a Host.Heard listener
 * set as GEInstance.listenerManager, so each listener callback's argument lands in heard.events.
 * The loading tests wait for the dialog. They then check what reached the listener and the
 * dialog's fields, and that tapping a button or a row requests that app's download. The last two
 * tests cover an image type with no pair and answers that yield nothing.
 */
package com.mobile.app.adinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaria.down.R;
import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;

/** The single and multiple info dialogs. */
@RunWith(RobolectricTestRunner.class)
public class InfoDialogsTest {

	private Activity host;
	private Host.Heard heard;

	@Before
	public void setUp() throws Exception {
		host = Host.startSdk("host-4", true);
		heard = new Host.Heard();
		// The listener is installed before any load, so the callbacks from this test's tasks reach
		// heard.
		GEInstance.listenerManager = heard;
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void singleInfoReachesTheListenerAndItsDialogDownloadsTheApp() {
		new GESingleInfo(host).useNormalScreen(true).openImageLoader(true).execute();
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
		// onSingleInfoLoaded hands over the GESingleInfo itself, with its fields filled from the
		// answer.
		GESingleInfo info = (GESingleInfo) heard.events.get(0);
		assertEquals("随手记", info.getSoftName());
		assertNotNull(info.getSoftImage());

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The name field shows the soft name, then " V", then the version.
		assertEquals("随手记 V2.1.0", text(dialog, R.id.geInfoScreenName));
		assertEquals("0.3M", text(dialog, R.id.geInfoScreenSize));
		assertEquals("记账从未如此简单", text(dialog, R.id.geInfoScreenTitle));
		assertEquals("一个简单好用的记账本。", text(dialog, R.id.geInfoScreenDescription));
		assertNotNull(((ImageView) dialog.findViewById(R.id.geInfoScreenIcon)).getDrawable());
		// imgtype 1: the horizontal pair shows the two images, the vertical pair stays hidden.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.geInfoHorizontalImage2).getVisibility());
		assertNotNull(dialog.findViewById(R.id.geInfoHorizontalImage1).getBackground());
		assertEquals(View.GONE, dialog.findViewById(R.id.geInfoVerticalImage1).getVisibility());

		dialog.findViewById(R.id.geInfoScreenButton).performClick();
		// The dialog's button requests the download of app 101, the shown app.
		Host.waitUntil(() -> Host.served("/v4/down.php?appid=101&"), 10000);
	}

	@Test
	public void atMostNInfosReachTheListenerAndARowTapDownloadsThatApp() {
		// The count 2 caps how many entries reach the listener and the list.
		new GEDumutipleInfo(host, 2).useNormalScreen(true).execute();
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
		// onInfosLoaded delivers all entries as a single list, so it is the first event.
		List infos = (List) heard.events.get(0);
		assertEquals(2, infos.size());
		assertEquals("天天天气", ((GEDumutipleInfo) infos.get(1)).getSoftName());

		// The dialog's ListView is the first child of its custom content view.
		ListView list = (ListView) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(android.R.id.custom)).getChildAt(0);
		assertEquals(2, list.getAdapter().getCount());
		// getView with a null convertView builds the second row fresh, for app 102.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("十五天天气预报", ((TextView) row.findViewById(R.id.geInfoMultipleComm)).getText());
		row.performClick();
		Host.waitUntil(() -> Host.served("/v4/down.php?appid=102&"), 10000);
	}

	@Test
	public void anotherImageTypeShowsTheDialogWithNeitherPair() {
		// No load happens here: the fields are set by hand and showSingleScreen builds the dialog
		// straight away.
		GESingleInfo info = new GESingleInfo(host);
		info.setSoftName("悦读");
		info.setSoftVersion("1.0");
		info.setImageType("3");
		info.showSingleScreen(info);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("悦读 V1.0", text(dialog, R.id.geInfoScreenName));
		assertEquals(View.GONE, dialog.findViewById(R.id.geInfoHorizontalImage1).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.geInfoVerticalImage1).getVisibility());
	}

	@Test
	public void aNullAnswerOrNoEntriesShowNothing() {
		// A count of 0 lets no entries through, so nothing reaches the listener and no dialog
		// opens.
		final GEDumutipleInfo none = new GEDumutipleInfo(host, 0).useNormalScreen(true);
		none.execute();
		Host.waitUntil(() -> none.getStatus() == AsyncTask.Status.FINISHED, 10000);
		// The server address is switched to one whose answer is null for the single info.
		Config.serverUrl = "http://api.example/none/";
		final GESingleInfo single = new GESingleInfo(host).useNormalScreen(true);
		single.execute();
		Host.waitUntil(() -> single.getStatus() == AsyncTask.Status.FINISHED, 10000);
		// Neither case reached the listener or opened a dialog.
		assertTrue(heard.events.isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
