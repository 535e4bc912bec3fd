/*
 * shows the layout choices as tabbed pages in a dialog and saves the page on screen when OK is
 * pressed. A LayoutPagerAdapter supplies the pages, and tabs get icons for whichever of the
 * single-pane, two-pane and verse-by-verse modes the adapter contains. On OK, saveSelection
 * records the settings, sets the mode from the current page, lets the adapter apply its pages'
 * selections, dismisses the dialog and notifies the activity's OnLayoutListener only if something
 * changed. Cancel just dismisses. The window is sized in onStart.
 */
package org.renvaren.app.android.scripture.layout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import org.renvaren.app.android.common.fragments.BaseDialog;
import org.renvaren.app.android.common.util.ScreenUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.fragments.FragmentListeners;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.scripture.config.LayoutSnapshot;
import org.renvaren.app.lib.scripture.config.Project;
import org.renvaren.app.lib.html.LayoutMode;
import org.renvaren.app.lib.publication.Publication;

public class LayoutDialogFragment extends BaseDialog {

    /**
     * set by newInstance; if it is unset, getPublication falls back to casting getProject().
     */
    private Publication publication;
    /**
     * raw pixels taken off the screen height when the dialog height is computed.
     */
    private int margin = 80;
    private ViewPager pager;

    /**
     * created in onCreateView; applyTabStyle and saveSelection read it, so both need the view to
     * have been built.
     */
    private LayoutPagerAdapter layoutAdapter;

    private FragmentListeners.OnLayoutListener layoutListener;

    public LayoutDialogFragment() {
    }

    public static LayoutDialogFragment newInstance(Publication publication) {

        LayoutDialogFragment frag = new LayoutDialogFragment();
        frag.setPublication(publication);
        return frag;
    }

    /**
     * in the dark theme the indicator is light gray instead of the tab color, and unselected tab
     * text uses the dialog's text color. An icon is set only for modes the adapter has a page for,
     * that is, where getPositionOf is not negative.
     */
    private void applyTabStyle(TabLayout tabs) {
        if (tabs != null) {
            tabs.setBackgroundColor(getColor("ui.layouts.tabs", "background-color"));
            boolean darkTheme = getPublication().getProject().getCurrentTheme().equals("Dark");
            tabs.setSelectedTabIndicatorColor(darkTheme ? Color.LTGRAY :
                    getColor("ui.layouts.tabs", "color"));
            tabs.setTabTextColors(getColor("ui.dialog", "color"), getColor("ui.layouts.tabs", "color"));

            darkTheme = getConfig().getCurrentTheme().equals("Dark");
            int i = layoutAdapter.getPositionOf(LayoutMode.SINGLE_PANE);
            if (i >= 0) {
                setTabIcon(tabs, i, darkTheme ? R.drawable.ic_layout_single_pane_white :
                        R.drawable.ic_layout_single_pane);
            }
            i = layoutAdapter.getPositionOf(LayoutMode.TWO_PANE);
            if (i >= 0) {
                setTabIcon(tabs, i, darkTheme ? R.drawable.ic_layout_two_pane_white :
                        R.drawable.ic_layout_two_pane);
            }
            i = layoutAdapter.getPositionOf(LayoutMode.VERSE_BY_VERSE);
            if (i >= 0) {
                setTabIcon(tabs, i, darkTheme ? R.drawable.ic_layout_interlinear_white :
                        R.drawable.ic_layout_interlinear);
            }
        }
    }

    /**
     * getTabAt returns null for an index outside the tabs, and that case is skipped.
     */
    private void setTabIcon(TabLayout tabs, int index, int resId) {
        TabLayout.Tab tab = tabs.getTabAt(index);
        if (tab != null) {
            tab.setIcon(resId);
        }
    }

    /**
     * order matters: the snapshot is taken before the mode is set and the pages write their
     * selections, so the comparison catches changes made by applySelections. For example, keeping
     * the same mode but switching pane 1 to another collection makes the snapshot differ, so the
     * listener still fires.
     */
    private void saveSelection() {
        LayoutMode oldMode = getConfig().getLayoutMode();

        LayoutSnapshot old = new LayoutSnapshot(getConfig().getLayoutSettings());
        int selectedIndex = pager.getCurrentItem();
        LayoutMode newMode = layoutAdapter.getLayoutModeAt(selectedIndex);
        getConfig().setLayoutMode(newMode);

        layoutAdapter.applySelections();

        boolean refresh = !old.equals(getConfig().getLayoutSettings());

        dismiss();

        // an OK that changes neither the mode nor the settings triggers no layout change.
        if ((newMode != oldMode) || refresh) {
            layoutListener.onLayoutChanged();
        }
    }

    private boolean isCancelableOnTouchOutside() {
        return true;
    }

    private Publication getPublication() {
        if (publication == null)
            publication = (Publication)getProject();
        return publication;
    }

    private Project getConfig() {
        return getPublication().getProject();
    }

    /**
     * width is 90% of the screen width but no more than the screen height; height is the screen
     * height minus margin, capped at 350 dp. On a 1080 x 1920 px screen where 350 dp is 1050 px,
     * width is min(972, 1920) = 972 and height is min(1840, 1050) = 1050; turned to 1920 x 1080,
     * width is min(1728, 1080) = 1080 and height is min(1000, 1050) = 1000.
     */
    private void sizeWindow() {
        Window dialog = getDialog().getWindow();
        WindowManager.LayoutParams params = dialog.getAttributes();

        params.gravity = Gravity.CENTER;

        int width = ScreenUtils.getScreenWidth(getActivity());
        int height = ScreenUtils.getScreenHeight(getActivity());
        int visibleX = (int)(width * 0.9);
        visibleX = Math.min(visibleX, height);
        int visibleY = Math.min(height - margin, ScreenUtils.dpToPx(getActivity(), 350));
        params.width = visibleX;
        params.height = visibleY;
        dialog.setAttributes(params);

        if (!isInitialized()) {
            // no dimming behind the dialog until it has been initialized
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a value it can't parse as a color.
     */
    private void setDialogBackground(View mainLayout) {
        String backColor = getConfig().getStyleProperty("ui.dialog", "background-color");
        mainLayout.setBackgroundColor(Color.parseColor(backColor));
    }

    private void setPublication(Publication publication) {
        this.publication = publication;
    }

    private TabLayout findTabs(View v) {
        TabLayout tabs = null;
        if (v != null) {
            tabs = (TabLayout)v.findViewById(R.id.tabs);
        }
        return tabs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_layout, container, false);

        pager = (ViewPager)rootView.findViewById(R.id.pager);

        final TabLayout tabs = findTabs(rootView);

        // the child fragment manager is used because the pages are fragments nested in this
        // dialog.
        layoutAdapter = new LayoutPagerAdapter(getChildFragmentManager());
        layoutAdapter.setPublication(getPublication());
        pager.setAdapter(layoutAdapter);

        // tabs are made from the adapter's pages, so styling and icons must come after this call.
        tabs.setupWithViewPager(pager);

        applyTabStyle(tabs);
        tabs.setSelectedTabIndicatorHeight(dpToPx(4));

        // both buttons share the "ui.dialog.button" font and color; a null typeface keeps the
        // default font.
        StyleRule ruleDialog = getConfig().getStyle("ui.dialog.button");
        Typeface tf = getFontManager().getTypeface(
                getContext(), getPublication(), ruleDialog);
        final int buttonColor = getColor(
                "ui.dialog.button", "color");

        Button btn = (Button)rootView.findViewById(R.id.btnCancel);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        if (tf != null)
            btn.setTypeface(tf);
        btn.setTextColor(buttonColor);
        btn.setText(localize("Button_Cancel"));
        btn = (Button)rootView.findViewById(R.id.btnOK);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveSelection();
            }
        });
        if (tf != null)
            btn.setTypeface(tf);
        btn.setTextColor(buttonColor);
        btn.setText(localize("Button_OK"));

        getDialog().setCanceledOnTouchOutside(isCancelableOnTouchOutside());

        // the dialog opens on the page for the current layout mode.
        LayoutMode paneMode = getConfig().getLayoutMode();
        int layoutIndex = layoutAdapter.getPositionOf(paneMode);
        pager.setCurrentItem(layoutIndex);

        setDialogBackground(rootView);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            layoutListener = (FragmentListeners.OnLayoutListener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLayoutListener");
        }
    }

    /**
     * setStyle is called in onCreate so it takes effect before the dialog is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dialog without a title
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // the dialog and its window exist by onStart, so the window is sized here.
        sizeWindow();
    }

}
