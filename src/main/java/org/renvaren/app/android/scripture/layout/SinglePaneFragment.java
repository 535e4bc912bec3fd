/*
 * lets the user pick one book collection for the single-pane layout from a spinner of collection
 * names. onResume restores the stored choice, falling back to the first name. applySelection
 * replaces the layout's collection ids with the id of the chosen collection.
 */
package org.renvaren.app.android.scripture.layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.scripture.config.Layout;
import org.renvaren.app.lib.html.LayoutMode;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Publication;

public class SinglePaneFragment extends LayoutOptionFragment {

    /**
     * spinner positions index this list.
     */
    private List<String> collectionNames;
    private Spinner spinner;

    public SinglePaneFragment() {
    }

    public static SinglePaneFragment newInstance(Publication publication) {
        SinglePaneFragment frag = new SinglePaneFragment();
        frag.setPublication(publication);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_single_pane, container, false);

        TextView label = (TextView)rootView.findViewById(R.id.lblTitle);
        label.setText(localize("Layout_Single_Pane"));
        applyStyle(label, "ui.layouts.title");

        // names are read again each time the view is created, and the adapter shows this list.
        collectionNames = getCollectionNames();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, collectionNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner = (Spinner)rootView.findViewById(R.id.spnCollection1);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // each newly selected item gets the selected text color.
                colorSelectedView(view);
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing to do
            }
        });

        return rootView;
    }

    @Override
    public LayoutMode getPaneMode() {
        return LayoutMode.SINGLE_PANE;
    }

    /**
     * the layout's ids are cleared first, so a name that is unresolvable or missing leaves the
     * layout with no collections.
     */
    public void applySelection() {
        int selectedIndex0 = spinner.getSelectedItemPosition();
        String collection0 = (selectedIndex0 >= 0 ? collectionNames.get(selectedIndex0) : null);
        Layout layout = getLayout();
        layout.getCollections().clear();
        BookCollection bookColl0 = getPublication().findBookCollectionByName(collection0);
        if (bookColl0 != null)
            layout.getCollections().addId(bookColl0.getId());

    }

    @Override
    public void onResume() {
        super.onResume();

        // a negative stored index selects the first name; true animates the change.
        int index0 = getCollectionIndex(0);
        spinner.setSelection((index0 >= 0 ? index0 : 0), true);

        // the shown item is recolored here directly, whether or not the listener runs for this
        // selection.
        TextView selectedView = (TextView)spinner.getSelectedView();
        selectedView.setTextColor(getSelectedTextColor());
    }
}
