/*
 * Runs the app under Robolectric and checks what a chapter's footnote and image links open, and
 * how Back and touches reach their views. It also checks several adapters and a helper, built
 * directly. Each test starts the app with start() and drives it through UserActions. Tests that
 * need the project call loadProject() first and change it before start() or before building the
 * adapter. Links are tapped by their href, dialogs are found by fragment tag ("popup", "image"),
 * and idle() runs posted work before each check.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.android.scripture.UserActions.*;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.components.TouchImageView;
import org.renvaren.app.android.common.input.InputFieldHelper;
import org.renvaren.app.android.scripture.adapters.AudioSpeedAdapter;
import org.renvaren.app.android.scripture.adapters.SongListAdapter;
import org.renvaren.app.android.scripture.adapters.SortOrderAdapter;
import org.renvaren.app.lib.common.cache.PageMetadata;
import org.renvaren.app.lib.publication.IndexEntry;
import org.renvaren.app.lib.publication.IndexEntryList;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.scripture.annotation.SortOrder;
import org.renvaren.app.lib.scripture.model.SongListOrder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// The footnote and image links of a chapter, and the adapters the app has no screen for yet
@RunWith(RobolectricTestRunner.class)
public class ChapterLinksAndAdaptersTest {
	@Test
	public void aFootnoteTapShowsTheNoteAndDismissingPopsIt() {
		MainActivity activity = start();
		tapLink(chapterView(activity), "F-0");
		DialogFragment dialog = (DialogFragment) fragment(activity, "popup");
		assertTrue(html(webView(dialog.getView())).contains("1.2 Or: they heard him gladly."));
		dialog.dismiss();
		// Dismissal runs on the main looper, so it is idled before the fragment is looked up
		// again.
		idle();
		assertNull(fragment(activity, "popup"));
		// The popup leaves no entry on the back stack.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	// Back (down and up) to the page's key listener (Robolectric's web view passes no keys on to it)
	private static void pressBack(View page) {
		// The listener sits in View's private listener info, read here by reflection.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
		// Both halves of the key press are sent, as a real press would send them.
		keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	// The pages take the Back key: in a footnote it closes the footnote, on the chapter it leaves the app
	@Test
	public void backClosesTheFootnoteThenLeavesTheApp() {
		MainActivity activity = start();
		tapLink(chapterView(activity), "F-0");
		// Back in the popup's page only closes the popup; the activity stays.
		pressBack(webView(((DialogFragment) fragment(activity, "popup")).getView()));
		assertNull(fragment(activity, "popup"));
		assertFalse(activity.isFinishing());
		// Back on the chapter page finishes the activity.
		pressBack(webView(chapterView(activity)));
		assertTrue(activity.isFinishing());
	}

	// A touch of fingers at x (pointer i at xs[i], all at y 200)
	private static MotionEvent touch(int action, float... xs) {
		// Pointer i gets id i, so ids match the indexes in the event.
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			places[i] = new MotionEvent.PointerCoords();
			places[i].x = xs[i];
			places[i].y = 200;
		}
		// Down and event times 0, no meta or button state, precision 1 in x and y, and zero
		// device, edge flags, source and flags.
		return MotionEvent.obtain(0, 0, action, xs.length, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static float left(TouchImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// MTRANS_X is how far the image is moved sideways in the view.
		return values[Matrix.MTRANS_X];
	}

	// The image from the assets; zoomed with two fingers and the first lifted, the other one moves it by its own move
	@Test
	public void anImageTapShowsTheImageFromTheAssets() {
		MainActivity activity = start();
		tapLink(chapterView(activity), "I-placeholder.png");
		DialogFragment dialog = (DialogFragment) fragment(activity, "image");
		TouchImageView image = find(dialog.getView(), TouchImageView.class);
		// The bitmap loaded from the assets is 240 px wide.
		assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// The first finger goes down at 94, then a second at 194, its pointer index 1 shifted into
		// the action.
		image.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 94));
		image.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 94, 194));
		// The fingers spread from 100 px apart to 200 and then to 288, which zooms the image.
		image.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 44, 244));
		image.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 288));
		// With no index in the action, pointer 0, the first finger, is lifted; the other stays at
		// 288.
		image.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 288));
		float before = left(image);
		// The remaining finger moves from 288 to 278, so the image must move exactly 10 px left.
		image.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 278));
		assertEquals(before - 10, left(image), 0.01);
	}

	@Test
	public void theSortOrderAndAudioSpeedAdaptersLabelTheirChoices() {
		Publication publication = loadProject();
		MainActivity activity = start();
		// The third argument picks the list: 60 and 62 give two choices, 61 three, 1 none.
		SortOrderAdapter bookmarks = new SortOrderAdapter(activity, publication, 60);
		SortOrderAdapter highlights = new SortOrderAdapter(activity, publication, 61);
		assertEquals(2, bookmarks.getCount());
		assertEquals(2, new SortOrderAdapter(activity, publication, 62).getCount());
		assertEquals(0, new SortOrderAdapter(activity, publication, 1).getCount());
		// With no view to reuse, getView makes a TextView showing the item's label.
		assertEquals("Reference", ((TextView) bookmarks.getView(0, null, null)).getText().toString());
		assertEquals("Date modified", bookmarks.getItem(1));
		assertEquals("Color", highlights.getItem(2));
		assertEquals(Arrays.asList(SortOrder.REFERENCE, SortOrder.DATE_MODIFIED, SortOrder.COLOR),
				Arrays.asList(highlights.getSortOrder(0), highlights.getSortOrder(1), highlights.getSortOrder(2)));

		assertEquals("Audio speed: Normal", new AudioSpeedAdapter(activity, publication).getItem(0));
		publication.getProject().setFeature("audio-speed", "1.5");
		// A new adapter is made after the feature change; it shows the speed as "1.5x".
		AudioSpeedAdapter speed = new AudioSpeedAdapter(activity, publication);
		assertEquals("Audio speed: 1.5x", ((TextView) speed.getView(0, null, null)).getText().toString());
	}

	// Fast scroll: a section at every song number divisible by ten; a section's first row lies in it
	@Test
	public void theSongListSectionsStartAtEveryTenthSong() {
		Publication publication = loadProject();
		MainActivity activity = start();
		IndexEntryList songs = new IndexEntryList();
		for (int n = 1; n <= 25; n++) {
			IndexEntry song = new IndexEntry();
			// Song n sits at row n - 1 with position n.
			song.setPosition(n);
			song.setKey("Song " + n);
			songs.add(song);
		}
		SongListAdapter adapter = new SongListAdapter(activity, publication,
				publication.getCurrentBookCollection().findBook("SNG"), songs, SongListOrder.BY_SONG_NUMBER);
		// Of 1 to 25, only 10 and 20 are divisible by ten.
		assertEquals("[10, 20]", Arrays.toString(adapter.getSections()));
		// Song 20 is at row 19, the first row of section 1.
		assertEquals(19, adapter.getPositionForSection(1));
		assertEquals(1, adapter.getSectionForPosition(19));
		// Row 18, song 19, still belongs to section 0, the one of song 10.
		assertEquals(0, adapter.getSectionForPosition(18));
	}

	// reload adds each item again: the list keeps the same items
	@Test
	public void theInputFieldHelperKeepsItsItemsInTheConfig() {
		Publication publication = loadProject();
		InputFieldHelper helper = new InputFieldHelper(RuntimeEnvironment.getApplication(), publication);
		PageMetadata first = new PageMetadata();
		PageMetadata second = new PageMetadata();
		first.setJsFileName("first.js");
		second.setJsFileName("second.js");
		helper.addItem(first);
		helper.addItem(second);
		// After two adds and a reload the config still holds first and second once each, in the
		// order they were added.
		helper.reload();
		assertEquals(Arrays.asList(first, second), publication.getConfig().getPageMetadataList());
	}
}
