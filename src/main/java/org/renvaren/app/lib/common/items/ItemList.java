/*
 * An ArrayList of Item that adds no members of its own.
 */
package org.renvaren.app.lib.common.items;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class ItemList extends ArrayList<Item> {
}
