/*
 * Checks DownService's queue rules on a service that Robolectric creates. The DownloadCallback
 * records each insertQueue, enqueue and onStateChanged call as text in events, so a test can
 * compare the exact sequence of calls. bean builds a minimal task with a title, a save path and a
 * file name.
 */
package com.lanlaria.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlaria.callback.DownloadCallback;
import com.lanlaria.download.DownBean;
import com.lanlaria.download.DownloaderBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The queue rules that the demo's Start, duplicate and Stop rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {

	private DownService service;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void create() {
		service = Robolectric.buildService(DownService.class).create().get();
		service.setListener(new DownloadCallback() {
			public void insertQueue(Queue<DownBean> q, DownBean b, int state) {
				events.add("insert " + b.getTitle() + " " + state);
			}

			public void enqueue(Queue<DownBean> q, int slot, DownBean b, int state) {
				events.add("enqueue " + b.getTitle() + " " + slot + " " + state);
			}

			public void removeQueued(Queue<DownBean> q, DownloaderBean d) {
			}

			public void onComplete(DownBean b) {
			}

			public void onStateChanged(DownloaderBean d, int state) {
				events.add("state " + d.getDownloaderId() + " " + d.getDownBean().getTitle() + " " + state);
			}

			public void onProgress(DownBean b, int speed, int done, int total) {
			}

			public void onGoldenEggsFound(DownloaderBean d) {
			}

			public void onError(DownBean b, int error) {
			}

			public void onVerifying(DownBean b) {
			}
		});
	}

	private static DownBean bean(String title) {
		DownBean b = new DownBean();
		b.setTitle(title);
		b.setSavePath("/sdcard/x/");
		b.setSaveFileName(title + ".apk");
		return b;
	}

	@Test
	public void addToQueueTellsRunningQueuedAndNewApart() {
		// Every slot busy, so the queue worker leaves new tasks queued.
		for (DownloaderBean slot : service.workerSlots) {
			slot.setDownBean(bean("slot" + slot.getDownloaderId()));
			slot.setRunning(true);
		}
		// A new title returns 4 and is enqueued with slot -1 and state 1. The same title while it
		// is queued returns 2 (insert state 2), and a title that a running slot holds returns 1
		// (insert state 1).
		assertEquals(4, service.addToQueue(bean("a")));
		assertEquals(2, service.addToQueue(bean("a")));
		assertEquals(1, service.addToQueue(bean("slot1")));
		// The two duplicates are refused, so only the first a sits in pendingQueue.
		assertEquals(1, service.pendingQueue.size());
		assertEquals("[enqueue a -1 1, insert a 2, insert slot1 1]", events.toString());
		assertTrue(service.hasPendingTasks());
	}

	@Test
	public void cancelAllEmptiesTheQueueAndFlagsOccupiedSlots() {
		service.pendingQueue.offer(bean("a"));
		service.pendingQueue.offer(bean("b"));
		// Slot 0 holds a task but isn't marked running, so holding a task is enough for cancelAll
		// to flag a slot.
		service.workerSlots[0].setDownBean(bean("running"));
		service.cancelAll();
		assertTrue(service.pendingQueue.isEmpty());
		// Each queued task gets state 7 with slot -1, in queue order.
		assertEquals("[state -1 a 7, state -1 b 7]", events.toString());
		assertTrue(service.workerSlots[0].isCancelDown());
		assertFalse(service.workerSlots[1].isCancelDown());
		// With the queue empty and no slot running, hasPendingTasks is false even though slot 0
		// still holds its task.
		assertFalse(service.hasPendingTasks());
	}

	@Test
	public void onlyApkFilesAreAccepted() {
		assertTrue(service.isAllowedExtension("http://apka.market.example/soft/a.apk"));
		// The check looks at the extension and ignores case, so Game.APK passes and an .html
		// address fails.
		assertTrue(service.isAllowedExtension("Game.APK"));
		assertFalse(service.isAllowedExtension("http://down.market.example/404.html"));
	}
}
