/*
 * Pairs a headword's text with its own list of senses and a list of scripture-reference notes;
 * getTrimmedText passes the text through StringUtil.clean and then trims it.
 */
package org.renvaren.app.lib.publication;

import org.renvaren.app.lib.common.util.StringUtil;

public class Headword {
    private String text;
    private ElementList senses;
    private ScriptureRefList notes;

    public Headword(String text) {
        this.text = text;
        this.senses = new ElementList();
        this.notes = new ScriptureRefList();
    }

    public String getText() {
        return this.text;
    }

    public ElementList getSenses() { return this.senses; }

    public String getTrimmedText() {
        return StringUtil.clean(this.text).trim();
    }
}
