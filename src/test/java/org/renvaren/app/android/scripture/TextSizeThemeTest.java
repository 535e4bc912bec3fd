/*
 * Robolectric tests of the text size and theme popup opened from the menu. The seek bar's progress
 * is the font size minus 14, which gives a range of 14 to 36 px. The tests check that moving the
 * bar or choosing a theme button changes the chapter HTML and the colours of later popups.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.android.scripture.UserActions.*;

import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The text size and theme popup, chosen from the menu
@RunWith(RobolectricTestRunner.class)
public class TextSizeThemeTest {
	@Test
	public void movingTheSeekBarChangesTheTextSizeOfTheChapter() {
		MainActivity activity = start();
		choose(activity, "Text size and theme");
		SeekBar seekBar = (SeekBar) popup().getContentView().findViewById(R.id.seekBar1);
		// A maximum of 22 covers sizes 14 to 36; a progress of 4 is the default 18 px.
		assertEquals(36 - 14, seekBar.getMax());
		assertEquals(18 - 14, seekBar.getProgress());
		// A progress of 16 maps back to 16 + 14 = 30 px in the chapter's CSS.
		seekBar.setProgress(30 - 14);
		idle();
		assertTrue(shownHtml(activity).contains("body { font-size: 30px; }"));
	}

	@Test
	public void aThemeButtonGivesTheChapterAndThePopupsTheThemesColours() {
		MainActivity activity = start();
		choose(activity, "Text size and theme");
		// The theme button is found by its tag. Clicking it closes the popup, which the next
		// assertion checks.
		popup().getContentView().findViewWithTag("Dark").performClick();
		idle();
		assertFalse(popup().isShowing());
		String html = shownHtml(activity);
		assertTrue(html.contains("background-color: #121212"));
		choose(activity, "Book");
		// The book selector opened after the theme change already carries the Dark background
		// colour.
		int background = ((ColorDrawable) popup().getContentView().getBackground()).getColor();
		assertEquals(0xFF303030, background);
	}
}
