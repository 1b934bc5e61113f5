/*
 * Tests AppDownloadTask's path through DownService to the package installer, the reward that a
 * later PACKAGE_ADDED broadcast earns for a pending app, the server's refusals, and ScoreStore's
 * arithmetic. startSdk is called with markDownloading false, so Config.adList starts empty and a
 * real download can run. The Heard listener records what the SDK reports to the host. Rewards go
 * through success.php, which pays a download id once and only when do=1 is sent, so the second
 * broadcast in the install test earns nothing.
 */
package com.mobile.app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanlaria.down.R;
import com.mobile.app.adlist.AdItem;
import com.mobile.app.adlist.GEList;
import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import standin.StandInServer;

/** App downloads through DownService, the install reward and the score. */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTaskTest {

	private Activity host;
	private Host.Heard heard;

	@Before
	public void setUp() throws Exception {
		// With markDownloading false, Config.adList starts empty, so the weather app is not yet
		// counted as downloading.
		host = Host.startSdk("host-8", false);
		heard = new Host.Heard();
		GEInstance.listenerManager = heard;
	}

	/**
	 * Delivers PACKAGE_ADDED to the receivers that the manifest declares for it, as the device
	 * does (Robolectric registers manifest receivers without their data scheme).
	 */
	private void sendPackageAdded(String packageName) throws Exception {
		// The package name travels in the Intent's data as a package: URI.
		Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		List<ResolveInfo> receivers = host.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one manifest receiver must match. It is instantiated by class name, and
		// onReceive is called directly with the application context.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance())
				.onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	private int progressShown(Notification notification) {
		// Inflates the notification's RemoteViews into a throwaway FrameLayout to read the
		// progress bar's current value.
		return ((ProgressBar) notification.contentView.apply(host, new FrameLayout(host))
				.findViewById(R.id.genotidownProgress)).getProgress();
	}

	@Test
	public void downloadRunsThroughTheServiceToTheInstaller() throws Exception {
		final NotificationManager manager = (NotificationManager) host
				.getSystemService(Context.NOTIFICATION_SERVICE);
		new AppDownloadTask(host, null, "天天天气", "十五天天气预报", "http://down.market.example/medium",
				"com.example.weather", 102).execute();
		Host.waitUntil(() -> shadowOf(manager).size() == 1, 20000);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("恭喜你此次下载可以获得积分", ShadowToast.getTextOfLatestToast());
		// The package is in Config.adList once the download has started, and a second request for
		// it is checked against that list.
		assertTrue(Config.adList.contains("com.example.weather"));

		// Asked again while it downloads.
		new AppDownloadTask(host, null, "天天天气", "十五天天气预报", "http://down.market.example/medium",
				"com.example.weather", 102).execute();
		// The duplicate request ends in an already-downloading toast for the same app rather than
		// a second notification.
		Host.waitUntil(() -> "天天天气正在下载中。。".equals(ShadowToast.getTextOfLatestToast()), 10000);

		final Intent[] started = new Intent[1];
		// Looks through started activities until an ACTION_VIEW Intent turns up, for up to 60
		// seconds. The mirror sends 16384-byte chunks with 25 ms pauses between them, so the
		// download takes a while.
		Host.waitUntil(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				started[0] = next;
			}
			return started[0] != null;
		}, 60000);
		// The last progress was posted to the main looper before the installer opened.
		shadowOf(Looper.getMainLooper()).idle();
		// The notification captured before the download finished now shows its progress at 100.
		assertEquals(100, progressShown(shown));
		Intent installer = started[0];
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installed file must match, byte for byte, the good copy that the server builds for
		// the name medium.
		assertArrayEquals(StandInServer.bytes("medium"),
				Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		IntStringPair pending = (IntStringPair) GESoftInspector.pendingApps.get(0);
		assertEquals(1, GESoftInspector.pendingApps.size());
		assertEquals("com.example.weather", pending.getText());
		// The file sits in a download folder and is named after the pending entry's id and the app
		// title.
		assertTrue(installer.getData().getPath().endsWith("/download/" + pending.getId() + "_天天天气.apk"));
	}

	@Test
	public void installOfAPendingAppEarnsPointsOnceAndRefreshesTheList() throws Exception {
		// Turns on the integral-wall score and sets the score factor to 1.5 before the install is
		// rewarded.
		GEInstance.isOpenIntegralWallScore = true;
		new ScoreStore(host).setScoreParam(1.5f);
		// Asks down.php directly for app 101 to get a download id that the server knows. The
		// server hands out ids counting up from 1000.
		int did = new JSONObject(IoUtils.postForm(host,
				Config.serverUrl + "down.php?appid=101&" + Config.commonParams, null, null)).getInt("did");
		GESoftInspector.pendingApps.add(new IntStringPair(did, "com.example.notes"));
		Config.adList.add("com.example.notes");
		final GEList list = Robolectric.buildActivity(GEList.class).setup().get();
		Host.waitUntil(() -> ((android.widget.ListView) list.findViewById(R.id.gelistscreenList))
				.getAdapter() != null, 20000);

		// The app is given a launcher activity first, so that the SDK can open it after the
		// reward.
		Host.installApp("com.example.notes");
		sendPackageAdded("com.example.notes");
		Host.waitUntil(() -> heard.events.contains("added 22"), 10000);
		// The reward request carries the did and do=1, which is the only case in which the server
		// pays.
		assertTrue(Host.served("/v4/success.php?did=" + did + "&do=1&"));
		assertEquals("com.example.notes", shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getPackage());
		assertEquals(22, new ScoreStore(host).loadScore());
		// After the reward the package leaves Config.adList, and the list screen refreshes its
		// score text and its installed flags.
		assertFalse(Config.adList.contains("com.example.notes"));
		assertEquals("22", ((android.widget.TextView) list.findViewById(R.id.gelistscreenEgg)).getText());
		android.widget.ListAdapter rows = ((android.widget.ListView) list.findViewById(R.id.gelistscreenList)).getAdapter();
		// Every row but the last is checked, and only the notes and reader apps must show as
		// installed.
		for (int i = 0; i < rows.getCount() - 1; i++) {
			AdItem item = (AdItem) rows.getItem(i);
			assertEquals(item.getPackageName(), item.getPackageName().equals("com.example.notes")
					|| item.getPackageName().equals("com.example.reader"), item.isInstalled());
		}

		// A second broadcast for the same package must add no event and no score, so exactly one
		// listener event remains.
		sendPackageAdded("com.example.notes");
		Host.run(1000);
		assertEquals(1, heard.events.size());
		assertEquals(22, new ScoreStore(host).loadScore());
	}

	@Test
	public void refusalsReachTheHost() throws Exception {
		// A download id the server does not know earns nothing.
		GESoftInspector.pendingApps.add(new IntStringPair(424242, "com.example.music"));
		Host.installApp("com.example.music");
		sendPackageAdded("com.example.music");
		// Id 424242 was never issued by down.php, so success.php answers status 0 and its message
		// reaches onScoreFailed.
		Host.waitUntil(() -> heard.events.contains("failed 此次下载已奖励或不存在"), 10000);

		// An app the server does not have is not downloaded.
		final AppDownloadTask task = new AppDownloadTask(host, null, "x", "y",
				"http://down.market.example/small", "com.example.none", 999);
		task.execute();
		// Appid 999 is not among the server's apps, so down.php answers status 0, and the package
		// must not be added to Config.adList.
		Host.waitUntil(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED, 10000);
		Host.run(200);
		assertEquals("此设备已安装过此应用", ShadowToast.getTextOfLatestToast());
		assertFalse(Config.adList.contains("com.example.none"));
	}

	@Test
	public void scoreCountsOnlyWithAScoreFlagAndNeverGoesBelowZero() {
		ScoreStore store = new ScoreStore(host);
		// A new ScoreStore starts with a score factor of 1.0.
		assertEquals(1.0f, store.getScoreParam(), 0f);
		assertEquals("金币", store.getButtonUnit());
		// While isIntegraWallOrNormalGE is unset, addScore adds nothing and returns 0.
		assertEquals(0, store.addScore(10));
		GEInstance.isIntegraWallOrNormalGE = true;
		assertEquals(10, store.addScore(10));
		// Subtracting 25 from 10 stops at 0 instead of going negative, and the following 7 gives
		// 7.
		assertEquals(0, store.addScore(-25));
		assertEquals(7, store.addScore(7));
		// The backup file keeps the score when the preferences are gone.
		host.getSharedPreferences("spname", 0).edit().clear().commit();
		assertEquals(7, new ScoreStore(host).loadScore());
	}
}
