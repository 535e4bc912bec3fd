package org.renvaren.app.android.common.input;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.widget.EditText;

import org.renvaren.app.lib.common.AppBase;
import org.renvaren.app.lib.common.cache.PageMetadata;
import org.renvaren.app.lib.common.model.cache.PageMetadataList;

/**
 *
 * Default implementation of input field helper.
 *
 */
public class InputFieldHelper
{
    private AppBase app;
    private Context context;

    public InputFieldHelper(Context con, AppBase a)
    {
        app = a;
        context = con;
    }

    /**
     * Create a new edittext view subtype of child class.
     * @param c The context.
     * @return A new EditText.
     */
    public EditText createEditText(Context c)
    {
        return new AppCompatEditText(c);
    }

    /**
     * Initialize the underlying system we will be used for input.
     */
    public void init()
    {
    }

    /**
     * Adds an item.
     * @param item The item.
     */
    public void addItem(PageMetadata item)
    {
        // Items are stored in the app config's list, not in this helper.
        getItems().add(item);
    }

    /**
     * Tells if initialization is ready.
     * @return True if ready.
     */
    public boolean isReady()
    {
        return false;
    }

    /**
     * Adds each of the items again.
     */
    public void reload()
    {
        // Copies the items first, because clear() empties the same list that getItems() returns.
        // Re-adding goes through addItem, so an overriding addItem runs for every item.
        PageMetadataList items = new PageMetadataList();
        items.addAll(getItems());
        getItems().clear();
        for (PageMetadata item : items)
            addItem(item);
    }

    protected PageMetadataList getItems()
    {
        return app.getConfig().getPageMetadataList();
    }
}
