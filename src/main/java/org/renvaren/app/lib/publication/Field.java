/*
 * Stores one typed piece of entry content: a type tag, an optional value and display text. The
 * two-argument constructor uses an empty value, and the copy constructor copies the three
 * references.
 */
package org.renvaren.app.lib.publication;

import org.renvaren.app.lib.common.util.StringUtil;

public class Field {

    private String type;
    private String value;
    private String text;

    public Field(String type, String text) {
        this.type = type;
        this.value = "";
        this.text = text;
    }

    public Field(String type, String value, String text) {
        this.type = type;
        this.value = value;
        this.text = text;
    }

    public Field(Field field) {
        this.type = field.getType();
        this.value = field.getValue();
        this.text = field.getText();
    }

    public String getType() {
        return this.type;
    }

    /**
     * Joins with one space only when text is already present, e.g. "in the" plus "beginning" gives
     * "in the beginning"; otherwise the new text replaces it.
     */
    public void appendText(String text) {
        this.text = StringUtil.isNotEmpty(this.text) ? (this.text + " " + text) : text;
    }

    public String getValue() {
        return this.value;
    }

    public boolean hasValue() { return StringUtil.isNotEmpty(this.value); }

    public String getText() {
        return this.text;
    }

    public boolean hasText() { return StringUtil.isNotEmpty(this.text); }

}
