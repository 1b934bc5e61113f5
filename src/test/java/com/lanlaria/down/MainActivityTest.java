/*
 * Drives MainActivity through Robolectric the way a user would, against StandInServer, which
 * records every request it serves. launch starts Host and clears that record before it builds the
 * activity, so each test sees only its own requests. start fills both inputs and presses Start,
 * and waitForStatus polls the status text. The tests then compare the saved files byte for byte,
 * read each mirror's range requests, and read the thread offsets saved through the bound service.
 */
package com.lanlaria.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlaria.core.SpeedFormatter;
import com.lanlaria.core.StoragePaths;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import host.Host;
import standin.StandInServer;

/** The demo screen, as a user runs it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		Host.start();
		StandInServer.requests.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		Host.run(100);
	}

	private void start(String name, String path) {
		activity.appNameInput.setText(name);
		activity.pathInput.setText(path);
		activity.findViewById(R.id.start_button).performClick();
	}

	private String status() {
		return activity.statusView.getText().toString();
	}

	private void waitForStatus(final String text, long millis) {
		Host.waitUntil(() -> status().contains(text), millis);
	}

	/** Range requests that the mirrors served for a file: "host bytes=a-b". */
	private List<String> ranges(String name) {
		List<String> out = new ArrayList<String>();
		// The loop runs over a copy of the request list, so requests added in the meantime can't
		// disturb the iteration.
		for (String r : new ArrayList<String>(StandInServer.requests)) {
			if (r.contains("/soft/" + name + ".apk bytes=")) {
				// Only the path is cut out, so each entry reads as the host followed by its range,
				// for example the host then bytes=0-524288.
				out.add(r.replace(" /soft/" + name + ".apk", ""));
			}
		}
		return out;
	}

	private byte[] saved(String name, String path) throws Exception {
		// The saved file is named name, underscore, path, name, .apk inside the download folder.
		// For medium in d2 that is medium_d2medium.apk.
		return Files.readAllBytes(new File(StoragePaths.downloadDir, name + "_" + path + name + ".apk").toPath());
	}

	@Test
	public void screenOpensWithItsViewsAndBindsTheService() {
		assertTrue(activity.findViewById(R.id.app_name_input) instanceof EditText);
		assertTrue(activity.findViewById(R.id.path_input) instanceof EditText);
		assertTrue(activity.findViewById(R.id.start_button) instanceof Button);
		assertTrue(activity.findViewById(R.id.stop_button) instanceof Button);
		assertTrue(activity.findViewById(R.id.progress_bar) instanceof ProgressBar);
		assertTrue(activity.findViewById(R.id.speed_view) instanceof TextView);
		assertTrue(activity.findViewById(R.id.status) instanceof TextView);
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
		assertNotNull(activity.downService);
		boolean bound = false;
		// Binding counts only when a log line under the sdk_down tag ends with the
		// bound-successfully text, not merely because downService is set.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sdk_down")) {
			bound |= item.msg.endsWith("服务绑定成功");
		}
		assertTrue(bound);
	}

	@Test
	public void downloadsInRangesFromTheMirrorsAndVerifies() throws Exception {
		start("medium", "d2");
		waitForStatus("d2medium 下载完成", 60000);
		// A new task logs in this order: queued, assigned to slot 0, then started in slot 0.
		assertTrue(status().contains("d2medium 成功加入下载队列\nd2medium 被分配到到 0 下载空间\n"
				+ "0 号下载空间，下载元素 : d2medium 开始！\n"));
		assertArrayEquals(StandInServer.bytes("medium"), saved("medium", "d2"));
		// 1572864 is 1.5 × 1048576, so at the end the bar is full at the file's size, and the text
		// shows 1.50M on both sides.
		assertEquals(1572864, activity.progressBar.getMax());
		assertEquals(1572864, activity.progressBar.getProgress());
		assertTrue(activity.speedView.getText().toString().endsWith("1.50M/1.50M"));
		// 1.5 MB takes three threads, each from its own mirror.
		List<String> ranges = ranges("medium");
		assertEquals(3, ranges.size());
		Set<String> hosts = new HashSet<String>();
		for (String r : ranges) {
			hosts.add(r.split(" ")[0]);
		}
		assertEquals(3, hosts.size());
		// 1572864 / 3 = 524288, so the first thread's range runs from 0 up to offset 524288.
		assertTrue(ranges.contains("apka.market.example bytes=0-524288"));
		// Below a kilobyte a second the speed shows its bytes.
		assertEquals("512 bit/S", SpeedFormatter.formatSpeed(512));
		// A verified download clears its record.
		assertArrayEquals(new long[11], activity.downService.downloadHelper.getThreadOffsets("medium"));
	}

	@Test
	public void secondStartWhileDownloadingIsRefused() {
		start("large", "d3");
		waitForStatus("d3large 开始！", 10000);
		// The same name and path a second time, while the first is still running, is only logged
		// as already downloading.
		start("large", "d3");
		Host.run(100);
		assertTrue(status().contains("d3large  正在下载，无须添加"));
		// Turning the screen makes it anew; the process that downloads stays.
		controller.recreate();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// Stop ends the large download, so nothing keeps running after this test.
		activity.findViewById(R.id.stop_button).performClick();
	}

	@Test
	public void stopRemovesQueuedTasksAndStopsRunningOnes() {
		start("large", "d4");
		waitForStatus("d4large 开始！", 10000);
		// The queue worker takes new tasks every 2 s, so this one is still queued at Stop.
		start("huge", "d4");
		activity.findViewById(R.id.stop_button).performClick();
		Host.run(100);
		// A task still in the queue is reported with slot -1, the same slot number that
		// DownServiceTest's enqueue events carry.
		assertTrue(status().contains("-1 号下载空间，暂停下载元素：d4huge"));
		// The running task is reported as paused in slot 0 only once its thread notices the stop,
		// hence the longer wait.
		waitForStatus("0 号下载空间，暂停下载元素：d4large", 15000);
		// The queued task was removed before the queue worker reached it, so it never started.
		assertTrue(!status().contains("d4huge 开始！"));
		// Once the service has gone, Stop has nothing to stop.
		new DownloadServiceConnection(activity).onServiceDisconnected(null);
		activity.findViewById(R.id.stop_button).performClick();
	}

	@Test
	public void unknownFileIsRetriedThenReportedAndBadMd5IsErrorTwo() {
		start("nosuch", "d5");
		waitForStatus("d5nosuch 开始！", 10000);
		// Between its retries the unknown file keeps its slot, so the next task takes another.
		Host.run(2500);
		start("broken", "d5");
		// broken is assigned slot 1 because nosuch still holds slot 0 between its retries.
		waitForStatus("d5broken 被分配到到 1 下载空间", 10000);
		// A file whose md5 doesn't match ends with error type 2.
		waitForStatus("d5broken 下失败，错误类型为: 2", 30000);
		// The unknown file reports error type 5 only after its retries run out, which is why this
		// wait is the longest.
		waitForStatus("d5nosuch 下失败，错误类型为: 5", 60000);
		assertTrue(!status().contains("下载完成"));
	}

	@Test
	public void interruptedDownloadContinuesFromSavedPositions() throws Exception {
		start("large", "d6");
		waitForStatus("d6large 开始！", 10000);
		// Two seconds of downloading before Stop gives every thread bytes to save.
		Host.run(2000);
		activity.findViewById(R.id.stop_button).performClick();
		waitForStatus("暂停下载元素：d6large", 15000);
		long[] positions = activity.downService.downloadHelper.getThreadOffsets("large");
		// 6291456 / 3 = 2097152 bytes per thread, so threads 1 and 2 start at 2097153 and 4194305.
		// Each saved position has to lie past its thread's start.
		assertTrue(positions[0] > 0 && positions[1] > 2097153 && positions[2] > 4194305);
		assertTrue(saved("large", "d6").length < 6291456);

		// The request record is cleared so that ranges() below sees only the resumed run's
		// requests.
		StandInServer.requests.clear();
		start("large", "d6");
		waitForStatus("d6large 下载完成", 60000);
		assertArrayEquals(StandInServer.bytes("large"), saved("large", "d6"));
		List<String> ranges = ranges("large");
		assertTrue(ranges.toString(),
				ranges.contains("apka.market.example bytes=" + positions[0] + "-2097152"));
		assertArrayEquals(new long[11], activity.downService.downloadHelper.getThreadOffsets("large"));
	}
}
