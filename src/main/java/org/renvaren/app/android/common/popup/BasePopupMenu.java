/*
 * Builds and shows a popup for text size and theme choice, anchored to a view of the host
 * activity, which must also act as the ConfigChangeListener that receives every change. show()
 * inflates the subclass layout, wires a seek bar that maps its progress onto the configured
 * text-size range, adds one bordered button per theme when there is more than one, then hands the
 * view to showPopup(), which clamps the height to the screen. The popupWindow field holds the live
 * popup, and isShowing() and updateHeight() depend on it. Insets and the starting text size are
 * set by the caller before show().
 */
package org.renvaren.app.android.common.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.renvaren.app.android.common.R;
import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.components.PaneButton;
import org.renvaren.app.android.common.util.ScreenUtils;
import org.renvaren.app.lib.common.AppBase;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.model.themes.Theme;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * Base class for a popup menu
 *
 */
public abstract class BasePopupMenu
{
    /**
     * Side codes passed to show(); any value other than sideRight is handled like sideLeft.
     */
    protected final int sideLeft = 0;
    protected final int sideRight = 1;

    private Activity activity = null;
    private AppBase app = null;
    private View anchorView;
    /**
     * Non-null exactly while a popup is on screen; dismiss() sets it back to null.
     */
    private PopupWindow popupWindow = null;
    /**
     * Inset in pixels added to the popup's vertical position and removed from the space it may
     * take; it stays 0 until setTopInset() is called.
     */
    private int topInset;
    private int bottomInset;

    /**
     * Absolute text size that sets the seek bar's starting position; if it is never set, it stays
     * 0 and the bar starts at the minimum.
     */
    private int textSize;
    private ConfigChangeListener listener = null;

    /**
     * Create the popup menu
     * @param act The activity context.
     * @param a The application.
     * @param anchor The anchor view.
     */
    public BasePopupMenu(Activity act, AppBase a, View anchor)
    {
        activity = act;
        app = a;
        this.anchorView = anchor;

        try
        {
            // The activity itself receives the callbacks, so an activity that does not implement
            // the interface fails here, in the constructor, rather than later on the first change.
            listener = (ConfigChangeListener) activity;
        }
        catch (ClassCastException cce)
        {
            throw new ClassCastException(activity.toString() + " must implement OnTextConfigChangeListener");
        }
    }

    private void applyLayoutDirection(SeekBar sb) {
        // View.setLayoutDirection exists only from API 17, so on older devices the bar keeps its
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sb.setLayoutDirection(getLayoutDirection());
        }
    }

    protected String localize(String text) {
        return Localizer.INSTANCE.translate(text);
    }

    protected PaneButton createItemView(int width, int height, int margins, int padding, int kind)
    {
        PaneButton item = new PaneButton(activity);

        ViewGroup.MarginLayoutParams params;

        // The params type must match the parent that will hold the item: 0 means a LinearLayout,
        // and any other value means a RelativeLayout.
        if (kind == 0)
        {
            params = new LinearLayout.LayoutParams(width, height);

            params.setMargins(margins, margins, margins, margins);
        }
        else
        {
            params = new RelativeLayout.LayoutParams(width, height);

            params.setMargins(margins, margins, margins, margins);
        }

        item.setLayoutParams(params);
        item.setPadding(padding, padding, padding, padding);
        item.setSingleLine();

        item.setGravity(Gravity.CENTER);

        return item;
    }

    /**
     * Dismiss the popup.
     */
    public void dismiss()
    {
        if (popupWindow != null)
        {
            // Clearing the field after dismissing makes isShowing() false and keeps a second call
            // harmless.
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Update the height of the popup.
     * @param height The new height.
     */
    protected void updateHeight(int height)
    {
        // Does nothing while no popup is shown or when the height is zero or less.
        if (isShowing() && height > 0)
        {
            int top = getTopInset();
            int bottom = getBottomInset();

            int screenHeight = ScreenUtils.getScreenHeight(activity);

            // Math.min is used here to avoid having the popup window taller than the available display
            height = Math.min(screenHeight - top - bottom - 12, height);

            popupWindow.update(popupWindow.getWidth(), height);
        }
    }

    @SuppressLint("RtlHardcoded")
    protected void showPopup(View insideView, int width, int height, int side)
    {
        int top = getTopInset();
        int bottom = getBottomInset();

        int screenHeight = ScreenUtils.getScreenHeight(activity);

        // Math.min is used here to avoid having the popup window taller than the available display
        height = Math.min(screenHeight - top - bottom - 12, height);

        popupWindow = new PopupWindow(insideView, width, height);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A popup closed by an outside touch is routed through dismiss() as well, so the field is
        // cleared and isShowing() stays accurate.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                dismiss();
            }
        });

        int leftOffset = 0;
        // Only Gravity.RIGHT pushes the popup against the right edge; any other value leaves it at
        // x = 0.
        if (side == Gravity.RIGHT)
            leftOffset = ScreenUtils.getScreenWidth(activity) - width;

        // The y position is both insets added together and pulled up by 6 dp.
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, leftOffset, top + bottom - dpToPx(6));
    }

    @SuppressLint("NewApi")
    public void addButton(LinearLayout parent, PaneButton btn, String theme)
    {
        String selectedTheme = getConfig().getCurrentTheme();
        String bkgdClr = getConfig().getStyleProperty("ui.background", "background-color", theme);
        GradientDrawable buttonBorder = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException when the style property is not a valid
        // color string.
        int backgroundColor = Color.parseColor(bkgdClr);
        buttonBorder.setColor(backgroundColor);
        buttonBorder.setCornerRadius(5);

        int borderColor = Color.GRAY;
        if (selectedTheme.equals("Dark"))
            borderColor = Color.WHITE;

        int borderWidth = 1;
        // The button for the current theme gets a thicker 3 px border; all the others get 1 px.
        if (theme.equals(selectedTheme))
            borderWidth = 3;

        buttonBorder.setStroke(borderWidth, borderColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            btn.setBackground(buttonBorder);
        else
            btn.setBackgroundDrawable(buttonBorder);

        // The tag carries the theme name that the click listener reads back.
        btn.setTag(theme);

        parent.addView(btn);
        bindClickListener(btn);
    }

    public void applyTextStyle(TextView textView, StyleRule rule)
    {
        getFontManager().applyStyle(app, textView, rule, activity);
    }

    protected void bindClickListener(PaneButton btn)
    {
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String theme = (String) v.getTag();

                // A button without a theme tag ignores the click, and the popup stays open.
                if (StringUtil.isNotEmpty(theme))
                {
                    String current = getConfig().getCurrentTheme();
                    // Picking the theme already in use closes the popup without telling the
                    // listener.
                    if (! theme.equals(current))
                    {
                        getConfig().setCurrentTheme(theme);
                        listener.onThemeChanged();
                    }

                    dismiss();
                }
            }
        });
    }

    @SuppressLint("RtlHardcoded")
    public void show(int side)
    {
        LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        double screenWidth = ScreenUtils.getScreenWidth(activity);
        // The popup takes 90% of the screen width and starts at 100 dp tall; theme buttons add to
        // that height.
        int width = (int) (screenWidth * 0.9);
        int height = dpToPx(100);

        View insideView = inflator.inflate(getLayoutId(), null);

        LinearLayout insideViewLayout = (LinearLayout) insideView.findViewById(R.id.insideView);

        AppConfig config = getConfig();

        SeekBar textSizeBar = (SeekBar) insideView.findViewById(getSeekBarId());

        applyLayoutDirection(textSizeBar);

        // The bar runs from 0 to max minus min. Example: min 12, max 40 and text size 18 give max
        // 28 and progress 6.
        textSizeBar.setMax(config.getMaxTextSize() - config.getMinTextSize());

        // Math.max keeps the progress from going negative when the stored size is below the
        // minimum, for example while it is still 0.
        textSizeBar.setProgress(Math.max(0, (getTextSize() - config.getMinTextSize())));

        // The listener is attached after setProgress, so setting the starting value does not send
        // a change to the activity.
        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Turns the relative progress back into an absolute size: progress 6 with min 12
                // reports 18.
                progress += getConfig().getMinTextSize();

                listener.onTextSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        List<Theme> themes = getConfig().getThemes();

        // With one theme or none, no selection row is added and the height stays at 100 dp.
        if (themes.size() > 1)
        {
            // Setup theme selection buttons
            LinearLayout buttonsLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                             ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, dpToPx(10), 0, dpToPx(10));
            buttonsLayout.setLayoutParams(params);
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);

            insideViewLayout.addView(buttonsLayout);

            int buttonMargins = dpToPx(4);
            int buttonPadding = dpToPx(4);
            // Example at density 2 on a 1080 px screen: width 972, minus 32, 12 and 20 gives 908;
            // three themes give 302 each, and taking off 8 px of margin per side leaves 286.
            int buttonWidth = width - dpToPx(16) - 12 - dpToPx(10);
            buttonWidth = buttonWidth / themes.size();
            buttonWidth = buttonWidth - buttonMargins * 2;
            int buttonHeight = dpToPx(40);

            height += buttonHeight;

            for (Theme theme : themes)
            {
                PaneButton button = createItemView(buttonWidth, buttonHeight, buttonMargins, buttonPadding, 0);

                addButton(buttonsLayout, button, theme.getName());
            }
        }

        int bkgdColor = getPopupBackgroundColor();

        insideViewLayout.setBackgroundColor(bkgdColor);

        // Converts the sideLeft/sideRight code into the Gravity value that showPopup() checks.
        if (side == sideRight)
            side = Gravity.LEFT;
        else
            side = Gravity.RIGHT;

        showPopup(insideView, width, height, side);
    }

    public boolean isShowing()
    {
        return popupWindow != null;
    }

    protected int getLayoutDirection()
    {
        // Read as an int setting that defaults to left-to-right.
        return getConfig().getIntSettings().getInt("layout-direction", View.LAYOUT_DIRECTION_LTR);
    }

    protected int dpToPx(int dp)
    {
        return ScreenUtils.dpToPx(activity, dp);
    }

    protected abstract int getSeekBarId();

    protected int pxToDp(int px)
    {
        return ScreenUtils.pxToDp(activity, px);
        }

    protected abstract int getLayoutId();

    public void setTopInset(int inset)
    {
        topInset = inset;
    }

    protected FontManager getFontManager()
    {
        return FontManager.INSTANCE;
    }

    public void setBottomInset(int inset)
    {
        bottomInset = inset;
    }

    protected int getTopInset()
    {
        return topInset;
    }

    public void setTextSize(int value)
    {
        textSize = value;
        }

    protected int getBottomInset()
    {
        return bottomInset;
    }

    protected AppConfig getConfig()
    {
        return app.getConfig();
    }

    protected Activity getActivity()
    {
        return activity;
    }

    /**
     * Uses the current theme's PopupBackgroundColor and falls back to white when it is missing or
     * cannot be parsed.
     */
    protected int getPopupBackgroundColor()
    {
        String theme = getConfig().getCurrentTheme();
        String bgColorName = "PopupBackgroundColor";
        String bgColor = getConfig().getStyleCollection().getColor(bgColorName, theme);
        return ScreenUtils.parseColorOr(bgColor, Color.WHITE);
    }

    /**
     * Like the background color, but uses ButtonSelectedColor and falls back to gray.
     */
    protected int getButtonSelectedColor()
    {
        String theme = getConfig().getCurrentTheme();
        String bgColorName = "ButtonSelectedColor";
        String bgColor = getConfig().getStyleCollection().getColor(bgColorName, theme);
        return ScreenUtils.parseColorOr(bgColor, Color.GRAY);
    }

    public int getTextSize()
    {
        return textSize;
    }

    /*==============================================================================================
                                        Listener classes
    ==============================================================================================*/
    public interface ConfigChangeListener
    {
        /**
         * Receives the absolute size after the seek bar's offset has been added back.
         */
        void onTextSizeChanged(int textSize);

        /**
         * Called after the new theme is already stored in the config.
         */
        void onThemeChanged();
    }
}
