package org.renvaren.app.android.scripture;

import static org.renvaren.app.android.scripture.UserActions.shownHtml;
import static org.renvaren.app.android.scripture.UserActions.start;
import static org.renvaren.app.android.scripture.UserActions.toText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start: runs the app (MainActivity under Robolectric) and prints the text of the page it shows.
// Not a test (it asserts nothing): mvn -q test -Dtest=AppRunner
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
	/**
	 * Marked as a test only so JUnit starts it under Robolectric; it fails only if starting the
	 * app throws.
	 */
	@Test
	public void run() {
		System.out.println(toText(shownHtml(start())));
	}
}
