/*
 * Drives PushNotificationTask against the local HTTP server that Host.startSdk starts, and checks
 * the custom notification it posts. It then checks GELaunchNotify, the screen that the
 * notification's content intent opens, which shows the app's details in an AlertDialog. The first
 * test follows the whole path from the notification to the dialog's button, which asks down.php
 * for app 101. startSdk is called with markDownloading true, so the ad packages are already in
 * Config.adList before that tap. The other two tests build GELaunchNotify straight from extras to
 * cover image type 2, an image type that matches neither layout, and a picture host that never
 * answers.
 */
package com.mobile.app.adpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaria.down.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;

/** The push notification and the screen that it opens. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTaskTest {

	private Activity host;

	@Before
	public void setUp() throws Exception {
		// Before each test, resets the SDK's static state and initialises it with uid host-7, so
		// flags and Config.adList entries from another test do not carry over.
		host = Host.startSdk("host-7", true);
	}

	/**
	 * Casts whatever the id finds to TextView. An id that names another kind of view fails with
	 * ClassCastException, and an id that is absent under this view fails with
	 * NullPointerException.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void notificationOpensTheInfoScreenWhoseButtonDownloads() {
		final NotificationManager manager = (NotificationManager) host
				.getSystemService(Context.NOTIFICATION_SERVICE);
		new PushNotificationTask(host).execute();
		// The task works off the main thread. waitUntil idles the main looper every 20 ms so that
		// the task's posted result can reach the NotificationManager, and it fails after 20
		// seconds.
		Host.waitUntil(() -> shadowOf(manager).size() == 1, 20000);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("记账从未如此简单", notification.tickerText);
		// The notification carries RemoteViews, so its layout is inflated into a throwaway
		// FrameLayout to read the fields that the task set.
		View content = notification.contentView.apply(host, new FrameLayout(host));
		assertEquals("随手记", text(content, R.id.genotiwatchTitle));
		assertEquals("(蓝鲸下载推荐)", text(content, R.id.genotiwatchNotice));
		assertEquals("记账从未如此简单", text(content, R.id.genotiwatchComm));
		assertNotNull(((ImageView) content.findViewById(R.id.genotiwatchIcon)).getDrawable());

		// getSavedIntent returns the Intent wrapped by the PendingIntent, which starts the screen
		// below just as a tap on the notification would.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(GELaunchNotify.class.getName(), intent.getComponent().getClassName());
		GELaunchNotify screen = Robolectric.buildActivity(GELaunchNotify.class, intent).setup().get();
		// The dialog appears only after the screen finishes its own loading, so the code waits for
		// it instead of checking right after setup.
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("随手记 V2.1.0", text(dialog.getWindow().getDecorView(), R.id.geInfoScreenName));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.geInfoHorizontalImage1).getVisibility());
		dialog.findViewById(R.id.geInfoScreenButton).performClick();
		// The click is confirmed through the server's request log, where a line for down.php with
		// appid 101 must appear, not through any change on screen.
		Host.waitUntil(() -> Host.served("/v4/down.php?appid=101&"), 10000);

		// Dismissing the dialog should finish the screen. The 100 ms of looper time lets the
		// dismiss callback run before isFinishing is checked.
		dialog.dismiss();
		Host.run(100);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void imageTypeTwoShowsTheVerticalPair() {
		Intent intent = new Intent(host, GELaunchNotify.class);
		intent.putExtra("softName", "天天天气");
		intent.putExtra("softVersion", "3.4");
		intent.putExtra("imageType", "2");
		intent.putExtra("softImageUrl1", "http://api.example/v4/pic/102-img1.png");
		intent.putExtra("softImageUrl2", "http://api.example/v4/pic/102-img2.png");
		Robolectric.buildActivity(GELaunchNotify.class, intent).setup();
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// With imageType 2 the vertical image views are shown and given a background from the
		// loaded picture, while the horizontal pair stays hidden.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.geInfoVerticalImage2).getVisibility());
		assertNotNull(dialog.findViewById(R.id.geInfoVerticalImage2).getBackground());
		assertEquals(View.GONE, dialog.findViewById(R.id.geInfoHorizontalImage1).getVisibility());
	}

	@Test
	public void aSilentPictureHostHoldsNoScreenUpAndAnotherImageTypeShowsNoPair() throws Exception {
		Intent intent = new Intent(host, GELaunchNotify.class);
		intent.putExtra("softName", "悦读");
		intent.putExtra("softVersion", "1.0");
		intent.putExtra("imageType", "0");
		// The ServerSocket is bound to a free loopback port with a backlog of 1. It never calls
		// accept, so a picture request to it connects but gets no answer, and the socket closes
		// when the try block ends.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			intent.putExtra("softImageUrl1", "http://127.0.0.1:" + silent.getLocalPort() + "/img1.png");
			long start = System.currentTimeMillis();
			Robolectric.buildActivity(GELaunchNotify.class, intent).setup();
			// Setup must return within 5 seconds, so loading the picture cannot hold the main
			// thread while waiting on the silent socket.
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("悦读 V1.0", text(dialog.getWindow().getDecorView(), R.id.geInfoScreenName));
		// imageType 0 matches neither layout, so the first horizontal image and the first vertical
		// image both stay GONE.
		assertEquals(View.GONE, dialog.findViewById(R.id.geInfoHorizontalImage1).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.geInfoVerticalImage1).getVisibility());
	}
}
