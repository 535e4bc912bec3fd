package org.renvaren.app.lib.common.styles;

import java.util.HashMap;

/** Texts of a book by id. */
@SuppressWarnings("serial")
public class TextStore extends HashMap<String, String> {
}
