/*
 * A list of Field objects; it adds nothing to ArrayList.
 */
package org.renvaren.app.lib.publication;

import java.util.ArrayList;

public class ElementList extends ArrayList<Field> {
}
