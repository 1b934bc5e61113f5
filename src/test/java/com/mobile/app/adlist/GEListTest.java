/*
 * Opens GEList through Robolectric after Host starts the SDK and installs com.example.weather on
 * the device. loaded waits until at least four items exist and every one has its icon, and rows
 * then reads each row's name and button text. The first test turns on the score wall and a red
 * theme and opens the screen through GEInstance.loadListAd. The second test sets only a custom
 * title.
 */
package com.mobile.app.adlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaria.down.R;
import com.mobile.app.main.GEInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** The recommended-apps screen. */
@RunWith(RobolectricTestRunner.class)
public class GEListTest {

	@Before
	public void setUp() throws Exception {
		Host.startSdk("host-6", true);
		Host.installApp("com.example.weather");
	}

	private static GEList loaded(Intent intent) {
		final GEList list = Robolectric.buildActivity(GEList.class, intent).setup().get();
		Host.waitUntil(() -> {
			if (list.items.size() < 4) {
				return false;
			}
			// Icons are set on the items after they arrive, so the wait also covers every icon.
			for (Object item : list.items) {
				if (((AdItem) item).getIcon() == null) {
					return false;
				}
			}
			return true;
		}, 20000);
		Host.run(100);
		return list;
	}

	private static List<String> rows(GEList list) {
		List<String> rows = new ArrayList<String>();
		ListView listView = (ListView) list.findViewById(R.id.gelistscreenList);
		for (int i = 0; i < list.adapter.getCount(); i++) {
			// A null convertView makes the adapter build each row fresh, which reflects the
			// current items.
			View row = list.adapter.getView(i, null, listView);
			rows.add(((TextView) row.findViewById(R.id.gelistmessageName)).getText() + " "
					+ ((Button) row.findViewById(R.id.gelistmessageDownButton)).getText());
		}
		return rows;
	}

	@Test
	public void rowsWithInstalledAppsLastAndTheirButtonsDownloadOrLaunch() {
		GEInstance.isOpenIntegralWallScore = true;
		GEList.themeColor = "red";
		GEInstance.loadListAd();
		// loadListAd started the screen from the application context, so the started intent is
		// taken from the application and used to build the activity.
		GEList list = loaded(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		assertEquals("热门应用推荐", ((TextView) list.findViewById(R.id.gelistscreenTitle)).getText());
		assertEquals(R.drawable.ge_red, shadowOf(list.findViewById(R.id.gelistscreenHeadLinear)
				.getBackground()).getCreatedFromResId());
		// With the score wall on, the score starts at 0 and its views are visible.
		assertEquals("0", ((TextView) list.findViewById(R.id.gelistscreenEgg)).getText());
		assertEquals(View.VISIBLE, list.findViewById(R.id.geEgg).getVisibility());
		assertTrue(((ListView) list.findViewById(R.id.gelistscreenList)).getAdapter() != null);
		// 悦读 is installed by the server's word, 天天天气 on this device.
		assertEquals("[好歌 安装送30金币, 随手记 下载送15金币, 天天天气 已安装, 悦读 已安装]",
				rows(list).toString());

		ListView listView = (ListView) list.findViewById(R.id.gelistscreenList);
		// The first row's button requests the download of its app, 103.
		list.adapter.getView(0, null, listView).findViewById(R.id.gelistmessageDownButton).performClick();
		Host.waitUntil(() -> Host.served("/v4/down.php?appid=103&"), 10000);
		// The third row is the app installed on the device, and tapping it launches that package
		// instead of downloading.
		list.adapter.getView(2, null, listView).findViewById(R.id.gelistmessageLinear).performClick();
		assertEquals("com.example.weather", shadowOf(list).getNextStartedActivity().getComponent().getPackageName());

		list.findViewById(R.id.gelistscreenBackButton).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void withoutTheScoreWallTheScoreIsHiddenAndButtonsJustDownload() {
		GEList.title = "精品推荐";
		GEList list = loaded(null);
		assertEquals("精品推荐", ((TextView) list.findViewById(R.id.gelistscreenTitle)).getText());
		// Without the score wall, both score views are gone and the button reads only 立即下载.
		assertEquals(View.GONE, list.findViewById(R.id.gelistscreenEgg).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.geEgg).getVisibility());
		assertEquals("好歌 立即下载", rows(list).get(0));
		// The back key finishes the screen, just as the back button did in the first test.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
	}
}
