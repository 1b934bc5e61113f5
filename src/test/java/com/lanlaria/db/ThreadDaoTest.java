/*
 * Checks ThreadDao's per-download position record with Robolectric's application context. Reading
 * an unknown id returns eleven zeros and creates the record. updateProgress stores a position only
 * for a thread that isn't paused and whose number is within the ten thread columns. updateStatus
 * fills the last slot, and deleteCache resets the record to zeros.
 */
package com.lanlaria.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlaria.core.DownloadThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved thread positions that a resumed download starts from. */
@RunWith(RobolectricTestRunner.class)
public class ThreadDaoTest {

	@Test
	public void positionsAreKeptPerThreadUntilTheRecordIsReset() {
		ThreadDao dao = new ThreadDao(RuntimeEnvironment.getApplication());
		dao.open();
		assertFalse(dao.isValidId("7"));
		assertArrayEquals(new long[11], dao.getThreadOffsets("7"));
		// The earlier getThreadOffsets call created the record, so the id now counts as valid.
		assertTrue(dao.isValidId("7"));

		DownloadThread running = new DownloadThread(null, null, 0, null, null, 0, 0, 0);
		assertTrue(dao.updateProgress(1000, "7", 0, running));
		assertTrue(dao.updateProgress(5000, "7", 2, running));
		assertTrue(dao.updateStatus(1, "7"));
		// A paused thread and a thread number past the ten columns store nothing.
		DownloadThread paused = new DownloadThread(null, null, 1, null, null, 0, 0, 0);
		paused.setPaused(true);
		assertFalse(dao.updateProgress(3000, "7", 1, paused));
		assertFalse(dao.updateProgress(3000, "7", 10, running));
		// Slots 0 to 9 hold the thread positions and slot 10 the status, so updateStatus(1) shows
		// up as the trailing 1, and id 8 stays untouched.
		assertArrayEquals(new long[] { 1000, 0, 5000, 0, 0, 0, 0, 0, 0, 0, 1 }, dao.getThreadOffsets("7"));
		assertArrayEquals(new long[11], dao.getThreadOffsets("8"));

		dao.deleteCache("7");
		assertArrayEquals(new long[11], dao.getThreadOffsets("7"));
		dao.close();
	}
}
