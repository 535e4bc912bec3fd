package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.android.scripture.adapters.ChapterPagerAdapter;
import org.renvaren.app.lib.publication.Publication;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

// What a user does in the tests: start the app, choose a menu item, tap a text in a popup or a link of a page;
// and what the screen shows
class UserActions {
	/**
	 * Tests change the returned publication before start() so the activity is built with those
	 * changes.
	 */
	static Publication loadProject() {
		return ((ScriptureApplication) RuntimeEnvironment.getApplication()).getScriptureManager().loadProject();
	}

	static Publication loadedPublication() {
		return ((ScriptureApplication) RuntimeEnvironment.getApplication()).getPublication();
	}

	static MainActivity start() {
		// setup() takes the activity through create, start and resume; idle then runs the tasks
		// they posted.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		// Runs everything posted to the main looper; the helpers call it after each action so the
		// screen is up to date.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Opens the options menu and chooses the item with that title
	static void choose(MainActivity activity, String title) {
		// A new menu is filled by the activity itself each time, so the items are those it offers
		// now.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// The title is a CharSequence, so contentEquals compares the text, not the type.
			if (title.contentEquals(item.getTitle())) {
				activity.onOptionsItemSelected(item);
				idle();
				return;
			}
		}
		throw new AssertionError("No menu item " + title);
	}

	// Chooses the menu item (checking the menu offers it with that text); returns the fragment it shows by tag
	static Fragment choose(MainActivity activity, int id, String text, String tag) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// findItem gives null for an unknown id, which then fails at getTitle.
		MenuItem item = menu.findItem(id);
		assertEquals(text, item.getTitle().toString());
		activity.onOptionsItemSelected(item);
		idle();
		return fragment(activity, tag);
	}

	static Fragment fragment(MainActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	// Taps the first view of the popup (of its current tab) showing the text
	static void tap(String text) {
		// Views are searched depth first, so the first match in that order is tapped.
		for (TextView view : texts(popup().getContentView(), new ArrayList<TextView>())) {
			if (text.contentEquals(view.getText())) {
				view.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("No " + text + " in the popup");
	}

	static List<TextView> texts(View view, List<TextView> found) {
		if (view instanceof TextView)
			found.add((TextView) view);
		if (view instanceof ViewPager) // the page shown only (the selector adds them in their order)
			texts(((ViewPager) view).getChildAt(((ViewPager) view).getCurrentItem()), found);
		else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		// The loop runs only for a ViewGroup; any other view without the type gives null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	// The web view of a page fragment or dialog
	static WebView webView(View view) {
		return find(view, WebView.class);
	}

	// The HTML the web view was given
	static String html(WebView view) {
		// Only pages loaded with loadDataWithBaseURL are seen here, and only the last one.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	// A tap on a link of the page
	static void tap(WebView view, String url) {
		// The client is called as the WebView would call it on a link tap; its return value is not
		// checked.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		idle();
	}

	// A tap on a link to the target (e.g. "I-1") of the page in the view
	static void tapLink(View root, String target) {
		tap(webView(root), "file:///android_asset/" + target);
	}

	// The view of the chapter page the pager shows
	static View chapterView(MainActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		return ((ChapterPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
	}

	// The HTML of the chapter page shown
	static String shownHtml(MainActivity activity) {
		return html(webView(chapterView(activity)));
	}

	// The text of the page's body without markup
	static String toText(String html) {
		// Drops everything up to and including the body tag, everything from the closing body tag
		// on, and every script.
		String body = html.replaceAll("(?s).*<body[^>]*>|</body>.*|<script.*?</script>", "");
		// Divs become line breaks and all other tags are dropped. &amp; is decoded last, so
		// "&amp;lt;" becomes "&lt;" and not "<".
		String text = body.replaceAll("</div>|<div[^>]*>", "\n").replaceAll("<[^>]+>", "")
				.replace("&nbsp;", "\u00A0").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		// Spaces before a break and all white space after it become one line break, so "a  \n\n
		// b" becomes "a\nb".
		return text.replaceAll("[ \\t]*\\n\\s*", "\n").trim();
	}
}
