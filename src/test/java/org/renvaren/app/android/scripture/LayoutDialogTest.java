/*
 * Tests the layout dialog: a mode's tab is chosen, OK is pressed, and the chapter the app then
 * shows is checked. openLayoutTab finds the tab through the pager adapter's position for the mode,
 * selects it, and returns the view of the page fragment with that mode. pressOK clicks OK and
 * returns the shown chapter as text. Text checks use (?s) patterns so "." also crosses line
 * breaks.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.android.scripture.UserActions.*;

import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.layout.LayoutOptionFragment;
import org.renvaren.app.android.scripture.layout.LayoutPagerAdapter;
import org.renvaren.app.lib.html.LayoutMode;
import org.robolectric.RobolectricTestRunner;

// The layout dialog, chosen from the menu
@RunWith(RobolectricTestRunner.class)
public class LayoutDialogTest {
	// The page of the mode in the layout dialog, whose tab shows the word beside its icon
	private View openLayoutTab(MainActivity activity, LayoutMode mode, String word) {
		choose(activity, "Layout");
		DialogFragment dialog = (DialogFragment) fragment(activity, "layout");
		ViewPager pager = (ViewPager) dialog.getView().findViewById(R.id.pager);
		TabLayout tabs = (TabLayout) dialog.getView().findViewById(R.id.tabs);
		// The position comes from the adapter, so the test does not depend on the order of the
		// tabs.
		TabLayout.Tab tab = tabs.getTabAt(((LayoutPagerAdapter) pager.getAdapter()).getPositionOf(mode));
		assertEquals(word, tab.getText().toString());
		tab.select();
		// Selecting a tab only schedules the switch; idling lets the pager create the page's
		// fragment.
		idle();
		// Every child fragment is cast to LayoutOptionFragment; the one whose pane mode matches is
		// the page.
		for (Fragment page : dialog.getChildFragmentManager().getFragments()) {
			if (((LayoutOptionFragment) page).getPaneMode() == mode)
				return page.getView();
		}
		throw new AssertionError("No page " + mode);
	}

	private String pressOK(MainActivity activity, View page) {
		// The OK button is found from the page's root view, which holds the whole dialog.
		page.getRootView().findViewById(R.id.btnOK).performClick();
		idle();
		return toText(shownHtml(activity));
	}

	@Test
	public void twoPanesWithTwoCollectionsShowBothTexts() {
		MainActivity activity = start();
		String text = pressOK(activity, openLayoutTab(activity, LayoutMode.TWO_PANE, "Two panes"));
		// OK stores the chosen mode on the project.
		assertEquals(LayoutMode.TWO_PANE, loadedPublication().getProject().getLayoutMode());
		// The English pane's title and text come before the Arabic pane's.
		assertTrue(text.matches("(?s)The Teacher Comes.*hear him\\..*\nالمعلّم يأتي.*ليسمعوه\\."));
		assertTrue(shownHtml(activity).contains("<div class=\"panes\">"));
	}

	// Each pane's note link ("Pn-F-0") opens the note of that pane's collection
	@Test
	public void eachPaneOpensItsOwnNote() {
		MainActivity activity = start();
		pressOK(activity, openLayoutTab(activity, LayoutMode.TWO_PANE, "Two panes"));
		// Each entry is a six-character link, a space, then text of the note it must open:
		// "P1-F-0" must show the Arabic note, "P0-F-0" the English one.
		for (String link : new String[] { "P1-F-0 سمعوه بفرح", "P0-F-0 they heard him gladly" }) {
			assertTrue(shownHtml(activity).contains("href=\"" + link.substring(0, 6) + "\""));
			tapLink(chapterView(activity), link.substring(0, 6));
			DialogFragment popup = (DialogFragment) fragment(activity, "popup");
			assertTrue(html(webView(popup.getView())).contains(link.substring(7)));
			// Each popup is closed before the next pane's link is tapped.
			popup.dismiss();
			idle();
		}
	}

	@Test
	public void verseByVerseInterleavesTheCollections() {
		MainActivity activity = start();
		String text = pressOK(activity, openLayoutTab(activity, LayoutMode.VERSE_BY_VERSE, "Verse by verse"));
		// Each collection's title, then verse 1 of one and of the other, and likewise for verses 2
		// and 3.
		assertTrue(text.matches("(?s)The Teacher Comes\\n1 In those days[^\\n]*\\nالمعلّم يأتي\\n١ في[^\\n]*"
				+ "\\n2 He spoke[^\\n]*\\n٢ [^\\n]*\\n3 Many.*\\n٣ .*"));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(0, false); // the introduction: no verses, the text of the collection that has one
		idle();
		assertTrue(toText(shownHtml(activity)).startsWith("Introduction\nThis short sample"));
	}

	// Choosing in one spinner the collection of the other moves the other to another collection
	@Test
	public void theSpinnersRefuseTheSameCollectionTwice() {
		MainActivity activity = start();
		View page = openLayoutTab(activity, LayoutMode.TWO_PANE, "Two panes");
		Spinner first = (Spinner) page.findViewById(R.id.spnCollection1);
		Spinner second = (Spinner) page.findViewById(R.id.spnCollection2);
		// Position 0 of the second spinner is the first spinner's collection; the first moves to
		// "AR" and the Arabic text then leads.
		second.setSelection(0, true);
		idle();
		assertEquals("AR", first.getSelectedItem());
		assertTrue(pressOK(activity, page).matches("(?s)المعلّم يأتي.*ليسمعوه\\..*\\nThe Teacher Comes.*"));
	}
}
