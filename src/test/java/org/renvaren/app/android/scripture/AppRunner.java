package org.renvaren.app.android.scripture;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.adapters.ChapterPagerAdapter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: runs the app (MainActivity under Robolectric) and prints the text of the page it shows.
// Not a test (it asserts nothing): mvn -q test -Dtest=AppRunner
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
	@Test
	public void run() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(toText(shownHtml(activity)));
	}

	// The HTML the current page's web view was given
	static String shownHtml(MainActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		WebView view = (WebView) ((ChapterPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	// The text of the page's body without markup
	static String toText(String html) {
		String body = html.replaceAll("(?s).*<body[^>]*>|</body>.*|<script.*?</script>", "");
		String text = body.replaceAll("</div>|<div[^>]*>", "\n").replaceAll("<[^>]+>", "")
				.replace("&nbsp;", "\u00A0").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		return text.replaceAll("[ \\t]*\\n\\s*", "\n").trim();
	}
}
