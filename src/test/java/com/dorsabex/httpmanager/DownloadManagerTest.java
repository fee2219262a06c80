/*
 * Tests of DownloadManager against the local EchoServer. The delegate records each callback as a
 * string in events, and records each progress report as a {received, total} pair. These are
 * copy-on-write lists so the test can iterate them while callbacks append. Tests poll with
 * Host.await until the queue-empty event or an error shows up, then check the order of events, the
 * saved file and the byte counts.
 */
package com.dorsabex.httpmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalbelia.prontotour.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	EchoServer server = new EchoServer();
	List<String> events = new CopyOnWriteArrayList<String>();
	List<int[]> progress = new CopyOnWriteArrayList<int[]>();

	@After
	public void stopServer() {
		// stop(0) closes the server without waiting for exchanges still in progress.
		server.server.stop(0);
	}

	DownloadManagerInterface delegate = new DownloadManagerInterface() {
		public void downloadManagerDownloadStarted(String url) { events.add("started " + url); }
		public void downloadManagerDownloadCompleted(String url, String path) { events.add("completed " + url + " " + path); }
		public void downloadManagerDownloadQueueEmpty() { events.add("empty"); }
		public void downloadManagerBytesReceived(String url, int total, int received) { events.add("progress"); progress.add(new int[] {received, total}); }
		public void downloadManagerErrorOccured(String url, String code, String description) { events.add("error " + url + " " + code); }
	};

	@Test
	public void downloadsIntoTheDownloadFolderTellingStartProgressCompletionAndTheEmptyQueue() throws Exception {
		String url = server.url("/big");
		// The file is named after the last path segment of the URL and saved under the download
		// folder.
		assertTrue(new DownloadManager().downloadFile(delegate, url));
		Host.await(() -> events.contains("empty"));
		String path = DownloadManager.getDownloadDirPath() + "/big";
		assertEquals("started " + url, events.get(0));
		assertTrue(events.contains("progress"));
		// Completion comes second to last and the empty-queue event last, after every progress
		// report.
		assertEquals("completed " + url + " " + path, events.get(events.size() - 2));
		assertEquals("empty", events.get(events.size() - 1));
		assertEquals(EchoServer.BIG, new File(path).length());
	}

	@Test
	public void aFailingAddressOrOneWithNoFileNameReachesTheErrorCallback() {
		String url = server.url("/missing.bin");
		new DownloadManager().downloadFile(delegate, url);
		Host.await(() -> events.size() > 1);
		// events[1] is the event right after "started". A 404 on the missing file reports
		// HttpConnectionError.
		assertEquals("error " + url + " HttpConnectionError", events.get(1));

		// An address that ends with a slash names no file to save.
		events.clear();
		// A trailing slash leaves no file name, which reports FileSystemError.
		url = server.url("/big/");
		new DownloadManager().downloadFile(delegate, url);
		Host.await(() -> events.get(events.size() - 1).startsWith("error"));
		assertEquals("error " + url + " FileSystemError", events.get(events.size() - 1));
	}

	@Test
	public void downloadingAgainAfterACancelRunsReplacesTheFileAndReportsRealByteCounts() {
		String url = server.url("/big");
		DownloadManager manager = new DownloadManager();
		manager.downloadFile(delegate, url);
		Host.await(() -> events.contains("empty"));
		// Cancel is called after the first download has finished. A second download on the same
		// manager must still complete and overwrite the file.
		manager.cancel();
		events.clear();
		progress.clear();
		manager.downloadFile(delegate, url);
		Host.await(() -> events.contains("empty"));
		assertTrue(events.toString(), events.get(events.size() - 2).startsWith("completed " + url));
		assertEquals(EchoServer.BIG, new File(DownloadManager.getDownloadDirPath(), "big").length());
		assertTrue(progress.size() > 0);
		for (int[] report : progress) {
			// Every report gives the total as 65536 and a received count between 1 and 65536.
			assertEquals(EchoServer.BIG, report[1]);
			assertTrue(report[0] > 0 && report[0] <= EchoServer.BIG);
		}
	}
}
