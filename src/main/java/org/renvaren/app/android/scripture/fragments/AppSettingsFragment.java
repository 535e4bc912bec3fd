package org.renvaren.app.android.scripture.fragments;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import org.renvaren.app.android.common.fragments.SettingsFragment;

// The settings screen (the menu's Settings) over the chapters: the project's settings page (SettingsFragment).
// When it is closed, the activity shows the chapters again with the settings applied.
public class AppSettingsFragment extends SettingsFragment {
	@Override
	protected void setupLayout(LinearLayout layout) {
		super.setupLayout(layout);
		((View) getContent()).setOnKeyListener(null);	// the back key closes the screen (the page has no use for it)
	}

	@Override
	public void onDestroy() {
		if (isRemoving() && getActivity() instanceof FragmentListeners.OnLayoutListener) {
			final FragmentListeners.OnLayoutListener listener = (FragmentListeners.OnLayoutListener) getActivity();
			// after the fragment transaction that closes this screen (the pager cannot be rebuilt within it)
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					listener.onLayoutChanged();
				}
			});
		}
		super.onDestroy();
	}
}
