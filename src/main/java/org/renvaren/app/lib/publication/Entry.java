/*
 * Holds one numbered unit of publication content as an ordered list of typed fields. It also keeps
 * optional extras: a note, a language, image motion, an audio chapter and an annotation list that
 * is created on first use. Adding a field through addField or addFieldEntry marks the entry
 * modified, drops the cached verse-number list and may clear the sortable flag; setLanguage and
 * setNote also change that flag. Verse queries scan for fields of type "v" with a non-empty value,
 * and the section-aware ones use a StyleRegistry to treat any field type flagged SECTION_HEADING
 * as a boundary. Each annotation-adding method clears the gloss afterwards.
 */
package org.renvaren.app.lib.publication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renvaren.app.lib.publication.annotation.Annotation;
import org.renvaren.app.lib.publication.annotation.AnnotationList;
import org.renvaren.app.lib.publication.marking.AnnotationItem;
import org.renvaren.app.lib.publication.marking.AnnotationType;
import org.renvaren.app.lib.project.styles.ExtraFlag;
import org.renvaren.app.lib.project.styles.StyleRegistry;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.common.styles.ImageMotion;

public class Entry {

    /**
     * Set once by the constructor; nothing in this class changes it.
     */
    private int index;
    /**
     * The decimal form of this number is used by getNumberText, formatNumber and getDisplayKey
     * when no character is set.
     */
    private int number;
    private String character;
    private String gloss;
    private String language;
    private ImageMotion imageMotion;
    private ElementList fields;
    /**
     * Starts true; once false, addFieldEntry stops re-evaluating it, so only reset or setNote with
     * an empty note turn it back to true.
     */
    private boolean sortable;
    /**
     * Set by addFieldEntry and by a non-empty setNote, cleared by reset; otherwise changed only
     * through setModified.
     */
    private boolean modified;
    private EntryData details;
    private boolean hidden;
    private String note;
    private AudioChapter audioChapter;
    private AnnotationList annotations;
    /**
     * Cache for getVerseNumbers; null means "not built yet", and addFieldEntry and reset set it
     * back to null so the next call rebuilds it.
     */
    private List<String> verseNumbers;

    /**
     * The annotation list is left null here, so hasAnnotations stays false until something calls
     * getAnnotations.
     */
    public Entry(int index, int number) {
        this.index = index;
        this.number = number;
        character = null;
        gloss = null;
        audioChapter = null;
        language = null;
        imageMotion = null;
        fields = new ElementList();
        sortable = true;
        modified = false;
        details = new EntryData();

        hidden = false;
        note = null;
        verseNumbers = null;
    }

    //region Private Methods
    private void updateSortable(String text) {
        // Sortable only while the field text is empty once every dot is removed, e.g. "..."
        // becomes "" and stays sortable while "1." becomes "1" and is not; a null text throws
        // NullPointerException here.
        sortable = StringUtil.isEmpty(text.replaceAll("\\.", ""));
    }
    //endregion

    //region Methods
    public boolean hasImageMotion() {
        return imageMotion != null;
    }

    public String getNote() {
        return note;
    }

    public boolean hasNote() {
        return (note != null && !note.isEmpty());
    }

    /**
     * Creates the list on first call, so callers can add to it directly; hasAnnotations checks the
     * field without creating it.
     */
    public AnnotationList getAnnotations() {
        if (annotations == null) {
            annotations = new AnnotationList();
        }
        return annotations;
    }

    public boolean hasAnnotations() {
        return (annotations != null && !annotations.isEmpty());
    }

    /**
     * Pads the decimal entry number to padLength with StringUtil.pad.
     */
    public String formatNumber(int padLength) {
        return StringUtil.pad(getNumberText(), padLength);
    }

    /**
     * Remembers the first verse value seen since the most recent heading and returns it on
     * reaching the field whose value equals verse. Example: fields v1, v2, heading, v3, v4 with
     * verse "4" give "3". If verse never matches, the result is the first verse after the last
     * heading, or "" when no verse follows it; an empty verse gives "".
     */
    public String findFirstVerseOfSection(String verse, StyleRegistry styleRegistry) {
        String result = "";
        if (StringUtil.isNotEmpty(verse)) {
            for (Field field : fields) {
                if (field.getType().equals("v") && StringUtil.isNotEmpty(field.getValue())) {
                    if (StringUtil.isEmpty(result))
                        result = field.getValue();
                    if (field.getValue().equals(verse))
                        return result;
                }

                if (styleRegistry.hasFlag(field.getType(), ExtraFlag.SECTION_HEADING))
                    result = ""; // don't let a value persist across a heading
            }
        }

        return result;
    }

    /**
     * Uses the entry's last verse as the key, so the result is the start of the final section; ""
     * when the entry has no verses.
     */
    public String findFirstVerseOfLastSection(StyleRegistry styleRegistry) {
        String verse = getLastVerse();
        if (StringUtil.isNotEmpty(verse)) {
            return findFirstVerseOfSection(verse, styleRegistry);
        }

        return "";
    }

    public Annotation addAnnotation(AnnotationType annType, String value, Date when) {
        Annotation annotation = getAnnotations().addAnnotation(annType, value, when);
        clearGloss();
        return annotation;
    }

    /**
     * Only the value is passed through StringUtil.normalize; type and text are stored as given.
     */
    public Field addField(String type, String value, String text) {
        String sAdjustedText = StringUtil.normalize(value);
        Field field = new Field(type, sAdjustedText, text);
        addFieldEntry(field);
        return field;
    }

    /**
     * All field additions come through here, which keeps the modified flag, the verse cache and
     * the sortable flag in step with the field list.
     */
    public Field addFieldEntry(Field field) {
        fields.add(field);
        modified = true;
        verseNumbers = null;

        if (sortable) {
            updateSortable(field.getText());
        }
        return field;
    }

    //endregion

    public void reset() {
        this.fields.clear();
        clearGloss();
        sortable = true;
        modified = false;
        this.details.reset();
        note = null;
        verseNumbers = null;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setAnnotations(AnnotationList annotations) {
        this.annotations = annotations;
    }

    public void setAudioChapter(AudioChapter audioChapter) {
        this.audioChapter = audioChapter;
    }

    public void addAnnotationWithRef(ScriptureRef ref, AnnotationType annType, String word, Date when) {
        getAnnotations().addReferenceAnnotation(ref, annType, word, when);
        clearGloss();
    }

    public void addAnnotationItem(AnnotationItem item) {
        getAnnotations().addItem(item);
        clearGloss();
    }

    public void addAnnotationItemAt(AnnotationItem item, int pos, Date when) {
        getAnnotations().addItemAt(item, pos, when);
        clearGloss();
    }

    public void setImageMotion(ImageMotion imageMotion) {
        this.imageMotion = imageMotion;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Fields with an empty type are skipped. Once a verse field equals the key, each later verse
     * overwrites the result until a heading is met. Example: v1, v2, heading, v3, v4, heading, v5
     * with key "3" gives "4". A heading before the key does not stop the scan because the result
     * is still empty. With no later heading the last verse of the entry is returned, and "" when
     * the key is never found.
     */
    public String findLastVerseOfSection(String verse, StyleRegistry styleRegistry) {
        String result = "";
        if (StringUtil.isNotEmpty(verse)) {
            boolean found = false;
            for (Field field : fields) {
                if (StringUtil.isNotEmpty(field.getType())) {
                    if (field.getType().equals("v") && StringUtil.isNotEmpty(field.getValue())) {
                        if (field.getValue().equals(verse))
                            found = true;
                        if (found)
                            result = field.getValue();
                    }

                    // stop at the first heading after the key
                    if (StringUtil.isNotEmpty(result) && styleRegistry.hasFlag(field.getType(), ExtraFlag.SECTION_HEADING))
                        return result;
                }
            }
        }

        return result;
    }

    public void setGloss(String gloss) {
        this.gloss = gloss;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getNumberText() {
        return Integer.toString(number);
    }

    /**
     * Returns the verse value just before the one equal to verse, e.g. "2" for "3" in v1, v2, v3.
     * The result is "" when the match is the first verse, and the last verse of the entry when
     * nothing matches.
     */
    public String findVerseBefore(String verse) {
        String result = "";
        for (Field field : fields) {
            if (field.getType().equals("v") && StringUtil.isNotEmpty(field.getValue())) {
                if (field.getValue().equals(verse))
                    break;
                result = field.getValue();
            }
        }
        return result;
    }

    public String getCharacter() {
        return character;
    }

    /**
     * A non-empty language forces the entry unsortable; an empty one leaves the flag as it was.
     */
    public void setLanguage(String language) {
        this.language = language;
        if (StringUtil.isNotEmpty(language)) {
            sortable = false;
        }
    }

    public boolean hasCharacter() {
        return StringUtil.isNotEmpty(character);
    }

    /**
     * Overrides the flag from the field texts: the entry becomes sortable exactly when the note is
     * empty, and a non-empty note also marks the entry modified.
     */
    public void setNote(String s) {
        note = s;
        sortable = StringUtil.isEmpty(note);
        if (!sortable) {
            modified = true;
        }
    }

    public String getDisplayKey() {
        return StringUtil.isNotEmpty(character) ? character : getNumberText();
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns the list itself, so edits made through it skip the modified, sortable and cache
     * bookkeeping done in addFieldEntry.
     */
    public ElementList getFields() {
        return fields;
    }

    public boolean isSortable() {
        return sortable;
    }

    public boolean isModified() {
        return modified;
    }

    public String getGloss() {
        return gloss;
    }

    public void clearGloss() {
        gloss = null;
    }

    public AudioChapter getAudioChapter() {
        return audioChapter;
    }

    public boolean hasAudio() {
        return hasAudioFileOrUrl();
    }

    public boolean hasAudioFileOrUrl() {
        return audioChapter != null && (audioChapter.hasFile() || audioChapter.hasUrl());
    }

    /**
     * hasAudio is checked first so getAudioChapter is non-null when hasTimings is called.
     */
    public boolean hasAudioTimings() {
        return hasAudio() && getAudioChapter().hasTimings();
    }

    public String getFirstVerse() {
        String result = "";
        for (Field field : fields) {
            if (field.getType().equals("v") && StringUtil.isNotEmpty(field.getValue())) {
                result = field.getValue();
                break;
            }
        }
        return result;
    }

    /**
     * Scans backwards so the first match found is the last verse in field order.
     */
    public String getLastVerse() {
        String result = "";
        for (int i = fields.size() - 1; i >= 0; i--) {
            Field field = fields.get(i);
            if (field.getType().equals("v") && StringUtil.isNotEmpty(field.getValue())) {
                result = field.getValue();
                break;
            }
        }

        return result;
    }

    /**
     * Built once from the "v" fields with non-empty values and cached; the same list instance is
     * returned until a field is added or the entry is reset.
     */
    public List<String> getVerseNumbers() {
        if (verseNumbers == null) {
            verseNumbers = new ArrayList<String>();
            for (Field field : fields) {
                if (field.getType().equals("v") && StringUtil.isNotEmpty(field.getValue())) {
                    verseNumbers.add(field.getValue());
                }
            }
        }

        return verseNumbers;
    }

    public boolean hasVerses() {
        return StringUtil.isNotEmpty(getFirstVerse());
    }

    /**
     * Only the first five fields are inspected, and the first "c" field decides; a "c" at position
     * six or later yields false.
     */
    public boolean hasChapterNumber() {
        boolean result = false;
        for (int i = 0; i < Math.min(5, fields.size()); i++) {
            if (fields.get(i).getType().equals("c")) {
                result = StringUtil.isNotEmpty(fields.get(i).getValue());
                break;
            }
        }

        return result;
    }

    public EntryData getDetails() {
        return details;
    }

    public boolean isHidden() {
        return hidden;
    }

    //region Getters & Setters
    public String getLanguage() {
        return language;
    }

    public boolean hasLanguage() {
        return StringUtil.isNotEmpty(language);
    }

    public ImageMotion getImageMotion() {
        return imageMotion;
    }
    //endregion
}
