package org.renvaren.app.lib.common.items;

/** An item attached to an entry's data. */
public class Item {
}
