/*
 * Exercises the download button on MainActivity's exam rows against a local HttpServer that serves
 * 12000 random bytes. Each test points an exam's URLs at that server, clicks the row's button and
 * idles the main looper. It then checks the saved files in books storage, the notifications, the
 * requests the server logged, or a toast. The tests cover a full download, the offline refusal,
 * resuming a partial file with a Range header, cleanup after a 404, and the three buttons of the
 * delete dialog.
 */
package com.eldatec.nytestprep.nav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.eldatec.nytestprep.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The body returned for every path except /missing.pdf. At 12000 bytes it is larger than the
	 * 3000-byte partial file used in the resume test.
	 */
	private final byte[] content = new byte[12000];
	/**
	 * Logs each request as its path and its Range header, with "null" when there is none. For
	 * example, "/k1.pdf bytes=3000-" proves resumption, and an empty list proves nothing was
	 * fetched.
	 */
	private final List<String> requests = new ArrayList<>();
	private HttpServer server;
	private String url;

	/** Serves content at every path but /missing.pdf, answering a Range request with 206. */
	@Before
	public void setUp() throws Exception {
		// The fixed seed 7 gives the same bytes on every run, and saved files are compared to them
		// byte for byte.
		new Random(7).nextBytes(content);
		// Port 0 lets the system pick a free port, and url reads the chosen port back after start.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			requests.add(exchange.getRequestURI().getPath() + " " + range);
			if (exchange.getRequestURI().getPath().equals("/missing.pdf")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			// Every non-digit in the header is removed, so "bytes=3000-" becomes the offset 3000.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			if (range != null)
				exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
			// The declared length is the remaining bytes. A request starting at 3000 gets 12000 -
			// 3000 = 9000 bytes with status 206.
			exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(content, from, content.length - from);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Running AsyncTask bodies inline means a download has completed by the time the main
		// looper has been idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Every test starts on a connected Wi-Fi network.
		online(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void online(NetworkInfo wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Passing null as wifi leaves neither Wi-Fi nor mobile data, so the app sees no
		// connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/** The row of exam i pointed at this machine's server, with its key URLs. */
	private View row(MainActivity activity, int i, String keys) {
		// This edits the shared static examList entry in place. Because the row is then built
		// afresh from the adapter, it picks up the new URLs.
		Exam exam = MainActivity.PlaceholderFragment.examList.get(i);
		exam.Exam = url + "exam.pdf";
		exam.Key = keys;
		// Only an exam that already has a reference gets one here, pointed at reference.pdf.
		if (exam.refrence != null)
			exam.refrence = url + "reference.pdf";
		ListView list = activity.findViewById(R.id.listView1);
		return list.getAdapter().getView(i, null, list);
	}

	private static File file(MainActivity activity, String name) {
		return new File(MainActivity.getBooksStoragePath(activity) + name);
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.button1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void downloadsExamBothKeysAndReferenceThenTheRowShowsStart() throws Exception {
		MainActivity activity = MainActivityTest.start();
		// Row 4 is English Language Arts June 2019. Its two key URLs are given as one
		// comma-separated string.
		View row = row(activity, 4, url + "k0.pdf," + url + "k1.pdf");
		assertEquals(R.drawable.down, icon(row));
		row.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Saved names join subject, year and month, then "Exam" or "Key" with the key's index in
		// the comma-separated list.
		for (String name : new String[]{"Exam.pdf", "Key0.pdf", "Key1.pdf"})
			assertArrayEquals(content, Files.readAllBytes(file(activity, "English Language Arts2019June" + name).toPath()));
		// The reference is saved under its URL's last path segment instead of the exam-based name.
		assertArrayEquals(content, Files.readAllBytes(file(activity, "reference.pdf").toPath()));
		List<Notification> notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Four notifications match the four files fetched: the exam, two keys and the reference.
		assertEquals(4, notifications.size());
		assertEquals("Regents Download", notifications.get(0).getChannelId());
		assertEquals(R.drawable.icon, notifications.get(0).getSmallIcon().getResId());
		// Once every file exists, a freshly built row shows the start icon instead of the download
		// icon.
		assertEquals(R.drawable.start, icon(row(activity, 4, url + "k0.pdf," + url + "k1.pdf")));
	}

	@Test
	public void offlineNothingIsFetched() {
		MainActivity activity = MainActivityTest.start();
		// The activity has already started when the network is switched off, so only the click
		// sees no connection.
		online(null);
		row(activity, 0, url + "k0.pdf").findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
		// The server logged no request and no exam file was created.
		assertTrue(requests.isEmpty());
		assertFalse(file(activity, "Algebra I2019JuneExam.pdf").exists());
	}

	@Test
	public void partialFileIsResumedAndFailedDownloadLeavesNoFile() throws Exception {
		MainActivity activity = MainActivityTest.start();
		File exam = file(activity, "Chemistry2019JanuaryExam.pdf");
		File key1 = file(activity, "Chemistry2019JanuaryKey1.pdf");
		// The exam is already complete, and Key1 holds only the first 3000 bytes.
		Files.write(exam.toPath(), content);
		Files.write(key1.toPath(), Arrays.copyOf(content, 3000));
		row(activity, 2, url + "k0.pdf," + url + "k1.pdf").findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The request for Key1 asks for bytes from 3000 on. The finished file must equal the whole
		// content, so the new bytes are appended after the existing 3000.
		assertTrue(requests.contains("/k1.pdf bytes=3000-"));
		assertArrayEquals(content, Files.readAllBytes(key1.toPath()));

		// In the second pass, Key0 is deleted so it is fetched again, and Key1 is cut back to 3000
		// bytes. Key1's URL now leads to the 404 path.
		file(activity, "Chemistry2019JanuaryKey0.pdf").delete();
		Files.write(key1.toPath(), Arrays.copyOf(content, 3000));
		row(activity, 2, url + "k0.pdf," + url + "missing.pdf").findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the 404, the partial Key1 file is removed rather than left half-written.
		assertFalse(key1.exists());
	}

	@Test
	public void deleteButtonsRemoveWhatTheySay() throws Exception {
		MainActivity activity = MainActivityTest.start();
		File exam = file(activity, "English Language Arts2019JuneExam.pdf");
		File key = file(activity, "English Language Arts2019JuneKey0.pdf");
		// The row is not repointed here, so the reference keeps the file name taken from the
		// exam's own reference URL.
		File reference = file(activity, "hsela62019-reading.pdf");
		for (File f : new File[]{exam, key, reference})
			Files.write(f.toPath(), content);
		ListView list = activity.findViewById(R.id.listView1);
		View title = list.getAdapter().getView(4, null, list).findViewById(R.id.text);

		// Long-clicking the row's title opens the delete dialog, whose title is "Delete ".
		title.performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Delete ", shadowOf(dialog).getTitle().toString());
		// The negative button deletes nothing.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exam.exists() && key.exists() && reference.exists());

		title.performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exam.exists() && key.exists());
		assertFalse(reference.exists());

		Files.write(reference.toPath(), content);
		title.performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exam.exists() || key.exists() || reference.exists());
	}
}
