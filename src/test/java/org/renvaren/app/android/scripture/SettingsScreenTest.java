/*
 * Tests the Settings page of the menu: its HTML, and what tapping a setting saves, shows and
 * changes in the chapter. A setting's index in the loaded publication's settings numbers its ids
 * ("check-n", "summary-n") and its link "I-n", so tests find them through indexOf. A checkbox tap
 * saves at once and updates the page by script. A list setting opens a choice dialog, which
 * chooseInList answers. Back returns to the chapter, which then shows the change.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.android.scripture.UserActions.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.lib.common.lang.LanguageInfo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// The Settings screen of the menu: the project's settings, checkbox and list settings saved, shown and applied
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	/**
	 * Counts through the settings in order; an unknown key fails with the key as the message.
	 */
	private static int indexOf(String key) {
		int i = 0;
		for (LanguageInfo setting : loadedPublication().getSettings()) {
			if (setting.getKey().equals(key))
				return i;
			i++;
		}
		throw new AssertionError(key);
	}

	private static SharedPreferences preferences() {
		return ((ScriptureApplication) RuntimeEnvironment.getApplication()).getPreferences();
	}

	// A list setting's choice dialog: the item with that position is chosen
	private static void chooseInList(int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The shadow list view clicks the item as a user would, firing the dialog's item listener.
		shadowOf(((AlertDialog) dialog).getListView()).performItemClick(position);
		idle();
	}

	@Test
	public void theSettingsPageListsTheSettingsAndACheckboxTapIsSavedShownAndApplied() {
		MainActivity activity = start();
		WebView page = webView(choose(activity, 11, "Settings", "settings").getView());
		String html = html(page);
		int verseNumbers = indexOf("verse-numbers");
		assertTrue(html.contains("div.settings-title { color: #202020; }"));
		assertTrue(html.contains("<div class=\"settings-category\">Text display</div>"));
		// pointer-events: none leaves the tap to the setting's link rather than the box.
		assertTrue(html.contains("<input type=\"checkbox\" id=\"check-" + verseNumbers + "\" style=\"pointer-events: none;\" checked/>"));
		assertTrue(html.contains("<div class=\"settings-title\">Verse numbers</div>"));
		assertTrue(html.contains("<div class=\"settings-summary\" id=\"summary-" + indexOf("book-selection") + "\">Grid</div>"));
		assertTrue(html.contains("<div class=\"settings-title\">Audio speed</div>"));

		tap(page, "file:///android_asset/I-" + verseNumbers);
		// Verse numbers start on, so one tap stores false.
		assertFalse(preferences().getBoolean("verse-numbers", true));
		// The page is changed by script, not reloaded.
		assertEquals("changeCheckbox(" + verseNumbers + ", false)", shadowOf(page).getLastEvaluatedJavascript());
		activity.onBackPressed();
		idle();
		// After Back the verse number span is empty.
		assertTrue(shownHtml(activity).contains("<span class=\"v\" id=\"V-1\"></span> In those days"));
	}

	@Test
	public void aListChoiceIsSavedAppliedAndShown() {
		MainActivity activity = start();
		WebView page = webView(choose(activity, 11, "Settings", "settings").getView());
		int bookSelection = indexOf("book-selection");
		tap(page, "file:///android_asset/I-" + bookSelection);
		// Item 0 is "list": stored under "book-selection" but applied to the project's
		// "book-select".
		chooseInList(0);
		assertEquals("list", preferences().getString("book-selection", null));
		assertEquals("list", loadedPublication().getProject().getSettings().getValue("book-select"));
		// The summary changes by script to the item's label.
		assertEquals("changeSummary(" + bookSelection + ", 'List')", shadowOf(page).getLastEvaluatedJavascript());
	}

	// Settings page -> Verse layout -> the choice -> back to the chapter
	private static void chooseVerseLayout(MainActivity activity, int position) {
		// Opens Settings, taps Verse layout, picks the item and goes back to the chapter.
		tap(webView(choose(activity, 11, "Settings", "settings").getView()), "file:///android_asset/I-" + indexOf("verse-layout"));
		chooseInList(position);
		activity.onBackPressed();
		idle();
	}

	// One verse per line breaks the paragraph before each verse but the first; paragraphs again undoes it
	@Test
	public void theVerseLayoutChoiceBreaksTheLinesBeforeTheVerses() {
		MainActivity activity = start();
		chooseVerseLayout(activity, 1);
		String html = shownHtml(activity);
		// One verse per line: no break before verse 1, which opens the paragraph.
		assertTrue(html.contains("<div class=\"p\"><span class=\"v\" id=\"V-1\">"));
		// A break comes before verse 2.
		assertTrue(html.contains("lake</a>.<br/><span class=\"v\" id=\"V-2\">"));
		chooseVerseLayout(activity, 0);
		// Paragraphs (item 0) leave no breaks.
		assertFalse(shownHtml(activity).contains("<br/>"));
	}

	// A glossary word links to its entry, which opens in the footnote popup; switched off, it is plain text
	@Test
	public void glossaryWordsLinkToTheirEntryUntilSwitchedOff() {
		MainActivity activity = start();
		assertTrue(shownHtml(activity).contains("a <a class=\"w\" href=\"G-teacher\">teacher</a> came"));
		// The glossary link opens in the same popup as footnotes.
		tapLink(chapterView(activity), "G-lake");
		DialogFragment popup = (DialogFragment) fragment(activity, "popup");
		assertTrue(html(webView(popup.getView())).contains("<span class=\"k\">Lake</span> A large body of fresh water"));
		popup.dismiss();
		idle();
		// One tap turns glossary words off, since they start on.
		tap(webView(choose(activity, 11, "Settings", "settings").getView()), "file:///android_asset/I-" + indexOf("glossary-words"));
		activity.onBackPressed();
		idle();
		assertTrue(shownHtml(activity).contains("In those days a teacher came to the towns by the lake."));
	}

	// The layout direction reaches "layout-direction" (what the pages read); its page is written again
	@Test
	public void theLayoutDirectionChoiceTurnsTheSettingsPage() {
		MainActivity activity = start();
		WebView page = webView(choose(activity, 11, "Settings", "settings").getView());
		tap(page, "file:///android_asset/I-" + indexOf("app-layout-direction"));
		// Item 1 is right to left; the settings page is written again with dir="rtl" on its body.
		chooseInList(1);
		assertTrue(html(page).contains("<body class=\"settings\" dir=\"rtl\">"));
	}

	// A stored value counts from the start
	@Test
	public void aStoredSettingIsAppliedAtTheStart() {
		// commit() writes synchronously, so the values are stored before start() reads them.
		preferences().edit().putBoolean("verse-numbers", false).putBoolean("red-letters", true).commit();
		String html = shownHtml(start());
		assertTrue(html.contains("<span class=\"v\" id=\"V-3\"></span> Many came"));
		// Red letters show as a class on the body.
		assertTrue(html.contains("<body class=\"chapter red-letters\">"));
	}
}
