/*
 * Offers a dropdown of sort options for a category of annotations and maps the chosen index back
 * to a SortOrder. The label set is chosen by category number in the constructor, and rows are
 * drawn in the project's menu font. Indexes in getSortOrder follow the label order: reference is
 * 0, date is 1 and color is 2.
 */
package org.renvaren.app.android.scripture.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.scripture.annotation.SortOrder;
import org.renvaren.app.lib.publication.Publication;

public class SortOrderAdapter extends ArrayAdapter<String> {
    private Context _context;
    private Publication _project;

    public SortOrderAdapter(Context context, Publication project, int category) {
        // The labels come from a static helper because the superclass constructor runs before any
        // field is set.
        super(context, R.layout.sort_order_item, getSortLabels(category));
        _context = context;
        _project = project;
    }

    private FontManager getFontManager() {
        return FontManager.INSTANCE;
    }

    private static String[] getSortLabels(int category) {
        String[] sortLabels;
        switch (category) {
            // Categories other than 60, 61 and 62 get an empty array, so the dropdown has no
            // entries.
            default:
                sortLabels = new String[]{};
                break;
            case 60:
            case 62:
                sortLabels = new String[]{
                        translate("Annotation_Sort_Order_Reference"),
                        translate("Annotation_Sort_Order_Date")
                };
                break;
            // Only category 61 adds the color option as a third entry.
            case 61:
                sortLabels = new String[]{
                        translate("Annotation_Sort_Order_Reference"),
                        translate("Annotation_Sort_Order_Date"),
                        translate("Annotation_Sort_Order_Color")
                };
                break;
        }
        return sortLabels;
    }

    private static String translate(String text) {
        return Localizer.INSTANCE.translate(text);
    }

    public SortOrder getSortOrder(int menuOption) {
        SortOrder order;
        switch (menuOption) {
            // Any index outside 1 and 2, such as -1 or 5, shares the case 0 branch and yields
            // REFERENCE.
            default:
            case 0:
                order = SortOrder.REFERENCE;
                break;
            case 1:
                order = SortOrder.DATE_MODIFIED;
                break;
            case 2:
                order = SortOrder.COLOR;
                break;
        }
        return order;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context is cast to Activity to reach its inflater, so the adapter must be created
        // with an Activity.
        if (convertView == null)
            convertView = ((Activity) _context).getLayoutInflater().inflate(R.layout.sort_order_item, parent, false);
        TextView text1 = convertView.findViewById(R.id.txvMenuItem);
        // The typeface is looked up again for every row rather than cached in a field.
        Typeface tf = getFontManager().getTypeface(_project, "ui.menu", _context);
        getFontManager().applyFont(_project, text1, "ui.menu", tf);
        text1.setText(getItem(position));
        return convertView;
    }
}
