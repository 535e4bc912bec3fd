package org.renvaren.app.android.scripture.fragments;

import android.os.Handler;

import org.renvaren.app.android.common.fragments.SettingsFragment;

// The settings screen (the menu's Settings) over the chapters: the project's settings page (SettingsFragment).
// When it is closed, the activity shows the chapters again with the settings applied.
public class AppSettingsFragment extends SettingsFragment {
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
