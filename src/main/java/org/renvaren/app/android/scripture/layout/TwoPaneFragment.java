/*
 * lets the user pick two book collections for the two-pane layout. Both spinners show the same
 * collection names, and each one's listener moves the other spinner to the first differing name
 * whenever both would show the same collection. onResume restores both from the stored indices,
 * and applySelection turns the shown names back into collection ids through the publication.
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

public class TwoPaneFragment extends LayoutOptionFragment {

    /**
     * shared by both spinners' adapters; a position in either spinner indexes this list.
     */
    private List<String> collectionNames;
    private Spinner firstSpinner;
    private Spinner secondSpinner;

    public TwoPaneFragment() {
    }

    public static TwoPaneFragment newInstance(Publication publication) {
        TwoPaneFragment frag = new TwoPaneFragment();
        frag.setPublication(publication);
        return frag;
    }

    /**
     * returns null for a negative index, as a spinner reports when nothing is selected, so the
     * duplicate check is skipped.
     */
    private String getCollectionName(int index) {
        return (index >= 0 ? collectionNames.get(index) : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_two_pane, container, false);

        TextView label = (TextView)rootView.findViewById(R.id.lblTitle);
        label.setText(localize("Layout_Two_Pane"));
        applyStyle(label, "ui.layouts.title");

        collectionNames = getCollectionNames();

        TextView tv1 = (TextView)rootView.findViewById(R.id.lblCollection1);
        tv1.setText("1");
        applyStyle(tv1, "ui.layouts.number");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, collectionNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        firstSpinner = (Spinner)rootView.findViewById(R.id.spnCollection1);
        firstSpinner.setAdapter(dataAdapter);
        firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                colorSelectedView(view);

                // example: names are [X, Y] and spinner 2 is on X; picking X here moves spinner 2
                // to Y at index 1. With only one name nothing differs, and both spinners keep it.
                String coll1val = getCollectionName(pos);
                int selectedIndex2 = secondSpinner.getSelectedItemPosition();
                String coll2val = getCollectionName(selectedIndex2);
                if (coll1val != null && coll2val != null && coll1val.equals(coll2val)) {
                    for (String name : collectionNames) {
                        if (!name.equals(coll1val)) {
                            // move the other spinner to the first different collection
                            int diffIndex = collectionNames.indexOf(name);
                            // spinner 2's listener then sees two different names and moves
                            // nothing, so the listeners don't keep triggering each other.
                            secondSpinner.setSelection(diffIndex, true);
                            break;
                        }
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing to do
            }
        });

        TextView tv2 = (TextView)rootView.findViewById(R.id.lblCollection2);
        tv2.setText("2");
        applyStyle(tv2, "ui.layouts.number");

        dataAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, collectionNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondSpinner = (Spinner)rootView.findViewById(R.id.spnCollection2);
        secondSpinner.setAdapter(dataAdapter);
        secondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                colorSelectedView(view);

                // this mirrors spinner 1's check, here moving spinner 1 aside.
                String coll2val = getCollectionName(pos);
                int selectedIndex1 = firstSpinner.getSelectedItemPosition();
                String coll1val = getCollectionName(selectedIndex1);
                if (coll1val != null && coll2val != null && coll1val.equals(coll2val)) {
                    for (String name : collectionNames) {
                        if (!name.equals(coll2val)) {
                            // move the other spinner to the first different collection
                            int diffIndex = collectionNames.indexOf(name);
                            firstSpinner.setSelection(diffIndex, true);
                            break;
                        }
                    }
                }
        }
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing to do
            }
        });

        return rootView;
    }

    @Override
    public LayoutMode getPaneMode() {
        return LayoutMode.TWO_PANE;
    }

    /**
     * both names are read before the layout is cleared. Ids are added in pane order, and a name
     * that doesn't resolve is skipped, so the layout may end up with one id or none.
     */
    public void applySelection() {
        int selectedIndex1 = firstSpinner.getSelectedItemPosition();
        String collection1 = (selectedIndex1 >= 0 ? collectionNames.get(selectedIndex1) : null);
        int selectedIndex2 = secondSpinner.getSelectedItemPosition();
        String collection2 = (selectedIndex2 >= 0 ? collectionNames.get(selectedIndex2) : null);

        Layout layout = getLayout();
        layout.getCollections().clear();
        BookCollection bookCollection1 = getPublication().findBookCollectionByName(collection1);
        if (bookCollection1 != null)
            layout.getCollections().addId(bookCollection1.getId());

        BookCollection bookCollection2 = getPublication().findBookCollectionByName(collection2);
        if (bookCollection2 != null)
            layout.getCollections().addId(bookCollection2.getId());
    }

    @Override
    public void onResume() {
        super.onResume();

        // negative stored indices fall back to the first name.
        int index1 = getCollectionIndex(0);
        firstSpinner.setSelection((index1 >= 0 ? index1 : 0));

        int index2 = getCollectionIndex(1);
        secondSpinner.setSelection((index2 >= 0 ? index2 : 0));
    }
}
