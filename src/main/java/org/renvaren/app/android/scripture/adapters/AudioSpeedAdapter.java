/*
 * Builds a one-entry dropdown list that shows the current audio playback speed from the project
 * settings, drawn in the project's menu font. The label is computed once in the constructor, so a
 * changed speed setting only shows up in a new adapter.
 */
package org.renvaren.app.android.scripture.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Locale;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.publication.Publication;

public class AudioSpeedAdapter extends ArrayAdapter<String> {
    private Context _context;
    private Publication _project;

    public AudioSpeedAdapter(Context context, Publication project) {
        // The label array comes from a static helper because the superclass constructor runs
        // before any field of this class is set.
        super(context, R.layout.sort_order_item, buildSpeedItems(project));
        _context = context;
        _project = project;
    }

    private FontManager getFontManager() {
        return FontManager.INSTANCE;
    }

    private static String[] buildSpeedItems(Publication project) {
        float speed = project.getProject().getSettings().getFloat("audio-speed");
        String label = translate("Settings_Audio_Speed") + ": " + formatSpeed(speed);
        return new String[]{label};
    }

    /**
     * Rounds to one decimal in US format so the separator is always a dot. For example, 1.5 gives
     * "1.5x", while 0.96 rounds to "1.0x" and is replaced by the translated normal-speed label.
     */
    private static String formatSpeed(float speed) {
        String s = String.format(Locale.US, "%.1f", speed) + "x";
        return s.equals("1.0x") ? translate("Settings_Audio_Speed_Normal") : s;
    }

    private static String translate(String text) {
        return Localizer.INSTANCE.translate(text);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context is cast to Activity to reach its inflater, so the adapter must be built with
        // an Activity; a recycled view is reused as it is.
        if (convertView == null)
            convertView = ((Activity) _context).getLayoutInflater().inflate(R.layout.sort_order_item, parent, false);
        TextView text1 = convertView.findViewById(R.id.txvMenuItem);
        Typeface tf = getFontManager().getTypeface(_project, "ui.menu", _context);
        getFontManager().applyFont(_project, text1, "ui.menu", tf);
        text1.setText(getItem(position));
        return convertView;
    }
}
