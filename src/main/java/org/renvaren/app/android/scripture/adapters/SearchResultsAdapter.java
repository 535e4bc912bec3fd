/*
 * Renders search-result notes as list rows, each with a formatted scripture reference and a
 * context snippet shown as HTML. Both typefaces are looked up once in the constructor and applied
 * again to each row under the project's style names. Rows reuse inflated views through a
 * ViewHolder kept in the view's tag.
 */
package org.renvaren.app.android.scripture.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.publication.Note;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.publication.ScriptureRef;

public class SearchResultsAdapter extends ArrayAdapter<Note> {
    private LayoutInflater _inflater;
    private Publication _project;
    private Typeface _referenceFont;
    private Typeface _contextFont;

    protected class ViewHolder {
        TextView referenceView;
        TextView contextView;
    }

    public SearchResultsAdapter(Context context, Publication project, List<Note> list) {
        // Passes resource id 0 because getView inflates its own layout and never uses
        // ArrayAdapter's default view.
        super(context, 0, list);
        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _project = project;
        _referenceFont = getFontManager().getTypeface(project, "ui.search.results-reference", context);
        _contextFont = getFontManager().getTypeface(project, "ui.search.results-context", context);
    }

    private FontManager getFontManager() {
        return FontManager.INSTANCE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Use ViewHolder to save references to listview part, avoiding the need to findViewByID for each item view when scrolling
        ViewHolder holder;
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.search_results_item, parent, false);
            holder = new ViewHolder();
            holder.referenceView = convertView.findViewById(R.id.item_reference);
            holder.contextView = convertView.findViewById(R.id.item_context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Rows are filled only when a project is set; otherwise the view is returned as it is.
        Note item = null;
        if (_project != null)
            item = getItem(position);
        if (item != null) {
            ScriptureRef ref = item.getReference();
            // A note without a reference gets an empty reference line. References are formatted
            // against the project's current book collection.
            String refText = (ref != null ? _project.formatReference(_project.getCurrentBookCollection(), ref) : "");
            getFontManager().applyFont(_project, holder.referenceView, "ui.search.results-reference", _referenceFont);
            holder.referenceView.setText(refText);
            String context = item.getText();
            if (StringUtil.isNotEmpty(context)) {
                // Tildes in the snippet become spaces before the text is parsed as HTML.
                context = context.replace('~', ' ');
                getFontManager().applyFont(_project, holder.contextView, "ui.search.results-context", _contextFont);
                Spanned html = toSpanned(context);
                holder.contextView.setText(html);
            } else
                holder.contextView.setText("");
        }
        return convertView;
    }

    private static Spanned toSpanned(String text) {
        Spanned spanned;
        // From API 24 the overload with a mode flag is used. Older versions only have the
        // one-argument form, whose behavior the legacy mode matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        else
            spanned = Html.fromHtml(text);
        return spanned;
    }
}
