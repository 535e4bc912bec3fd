package org.renvaren.app.lib.common.items;

/** An item attached to an entry's data (no member is read in this version). */
public class Item {
}
