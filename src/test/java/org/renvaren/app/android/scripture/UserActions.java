package org.renvaren.app.android.scripture;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.publication.Publication;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

// What a user does in the tests of the menu jobs: start the app, choose a menu item, tap a text in a popup
class UserActions {
	static Publication loadProject() {
		return ((ScriptureApplication) RuntimeEnvironment.getApplication()).getScriptureManager().loadProject();
	}

	static Publication loadedPublication() {
		return ((ScriptureApplication) RuntimeEnvironment.getApplication()).getPublication();
	}

	static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Opens the options menu and chooses the item with that title
	static void choose(MainActivity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.contentEquals(item.getTitle())) {
				activity.onOptionsItemSelected(item);
				idle();
				return;
			}
		}
		throw new AssertionError("No menu item " + title);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	// Taps the first view of the popup (of its current tab) showing the text
	static void tap(String text) {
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
}
