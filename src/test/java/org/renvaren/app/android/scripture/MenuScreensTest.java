/*
 * Tests three screens of the menu: About, Contents and Downloads. choose() opens an item by id and
 * title and returns its fragment by tag, and tap() follows a link in that fragment's web view.
 * Downloads run against Robolectric's shadow DownloadManager. startDownload taps the audio link
 * and returns the recorded request; download() then completes it by writing its destination file
 * and setting its status. The result comes back as a toast from the download task's own thread, so
 * download() polls for it with waitFor.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.android.scripture.UserActions.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

// The About, Contents and Downloads items of the menu
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
	@Test
	public void aboutShowsTheCopyrightOpensLinksAndCloses() {
		MainActivity activity = start();
		Fragment about = choose(activity, 12, "About", "about");
		WebView page = webView(about.getView());
		String html = html(page);
		assertTrue(html.contains("<h2>Scripture App</h2>"));
		assertTrue(html.contains("<div class=\"about-text\">Sample text, copyright 2024 Renvaren.</div>"));
		assertTrue(html.contains("Licensed under Creative Commons Attribution 4.0."));
		assertTrue(html.contains("<a href=\"https://example.org/audio-licence\">"));

		// A web link starts an ACTION_VIEW intent carrying the link; a tel: link starts
		// ACTION_DIAL.
		tap(page, "https://example.org/audio-licence");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/audio-licence", intent.getDataString());
		tap(page, "tel:+15550100");
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

		// OK removes the About fragment.
		about.getView().findViewById(R.id.btnOK).performClick();
		idle();
		assertNull(fragment(activity, "about"));
	}

	// A project whose body style has no colour: About opens, its close button in black
	@Test
	public void aboutOpensWhenTheBodyStyleHasNoColour() {
		// The colour is removed from the loaded project before start, so About is built without
		// it.
		loadProject().getProject().getStyleSheet().getRule("body").getDeclarations().removeProperty("color");
		MainActivity activity = start();
		Fragment about = choose(activity, 12, "About", "about");
		assertEquals(Color.BLACK, ((TextView) about.getView().findViewById(R.id.btnOK)).getCurrentTextColor());
	}

	@Test
	public void aContentsItemOpensItsPassage() {
		MainActivity activity = start();
		WebView page = webView(choose(activity, 13, "Contents", "contents").getView());
		String html = html(page);
		assertTrue(html.contains("<img class=\"contents-image\" src=\"file:///android_asset/illustrations/placeholder.png\"/>"));
		// Contents items link as "I-n"; the page resolves them against the asset folder, which is
		// why the tap uses the full asset path.
		assertTrue(html.contains("<a href=\"I-1\" class=\"contents-link contents-link-ref\""));
		assertTrue(html.contains("<div class=\"contents-title\">The Lesson on the Hill</div>"));
		assertTrue(html.contains("<div class=\"contents-subtitle\">Be kind to one another</div>"));
		assertTrue(html.contains("<div class=\"contents-ref\">Matthew 2:2</div>"));

		tap(page, "file:///android_asset/I-1");
		// Following an item closes Contents and shows its chapter, scrolled to verse 2 by script.
		assertNull(fragment(activity, "contents"));
		String chapter = shownHtml(activity);
		assertTrue(chapter.contains("The Lesson on the Hill"));
		assertTrue(chapter.contains("document.getElementById('V-2')"));
	}

	// The downloads page of the current book; its audio link starts a download (with the progress dialog) on the
	// shadow DownloadManager, which stands in for the system's
	private ShadowDownloadManager.ShadowRequest startDownload(MainActivity activity) {
		WebView page = webView(choose(activity, 14, "Downloads", "downloads").getView());
		String html = html(page);
		// The audio element names the current book's file, which the download link fetches.
		assertTrue(html.contains("<source src=\"C01-40-MAT-01.mp3\"></audio>"));
		assertTrue(html.contains("<a class=\"audio-download\" href=\"I-1\">Download</a>"));
		tap(page, "file:///android_asset/I-1");
		// The tap shows the progress dialog and queues exactly one request.
		assertTrue(activity.isProgressDialogShowing());
		ShadowDownloadManager manager = shadowOf(activity.getSystemService(DownloadManager.class));
		assertEquals(1, manager.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
		assertEquals("http://localhost/audio/C01-40-MAT-01.mp3", request.getUri().toString());
		return request;
	}

	// Until the condition holds (the download task polls on its own thread)
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 tries 50 ms apart, about 10 s; each idle runs what the task posted to the main
		// looper. It returns early when the condition holds. When it never holds, it returns
		// quietly and leaves the caller's asserts to fail.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	// The request completes: its destination file has size bytes. The message shown afterwards
	private String download(MainActivity activity, int size) throws Exception {
		ShadowDownloadManager.ShadowRequest request = startDownload(activity);
		// The file is written where the manager would have put the download.
		File file = new File(request.getDestination().getPath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		// Marking the request successful is what the polling task sees as completion.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(activity.isProgressDialogShowing());
		// The file is kept only at 100 bytes or more: 4000 bytes keep it and report success, 10
		// bytes remove it and ask to check the connection.
		assertEquals(size >= 100, file.exists());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theDownloadsPageListsTheBookAudioAndADownloadSucceeds() throws Exception {
		assertEquals("The audio was downloaded.", download(start(), 4000));
	}

	@Test
	public void aTooSmallDownloadAsksToCheckTheConnection() throws Exception {
		assertEquals("The audio could not be downloaded. Please check your internet connection.", download(start(), 10));
	}

	@Test
	public void cancelRemovesTheDownload() throws Exception {
		MainActivity activity = start();
		startDownload(activity);
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowDownloadManager manager = shadowOf(activity.getSystemService(DownloadManager.class));
		waitFor(() -> manager.getRequestCount() == 0);
		assertEquals(0, manager.getRequestCount());
		assertFalse(activity.isProgressDialogShowing());
		// A cancel shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
