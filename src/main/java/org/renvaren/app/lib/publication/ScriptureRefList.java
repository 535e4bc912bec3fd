/*
 * A plain ordered list of scripture references, adding no behaviour to ArrayList.
 */
package org.renvaren.app.lib.publication;

import java.util.ArrayList;

public class ScriptureRefList extends ArrayList<ScriptureRef> {
}
