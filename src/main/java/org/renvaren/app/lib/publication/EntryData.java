/*
 * Holds optional side data for one entry in separate lists: main and alternate references, main
 * and alternate notes, extra scripture references, numbers, strings, annotations and items. The
 * list fields start null and the getters create them on first use, so the has-methods and indexed
 * getters answer without allocating anything. Add methods other than addNumber append and return
 * the new element's index.
 */
package org.renvaren.app.lib.publication;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.items.Item;
import org.renvaren.app.lib.common.items.ItemList;
import org.renvaren.app.lib.publication.annotation.Annotation;
import org.renvaren.app.lib.publication.annotation.AnnotationList;

public class EntryData {
    private List<RefEntry> mainRefs = null;
    private List<RefEntry> altRefs = null;
    private List<NoteEntry> mainNotes = null;
    private List<NoteEntry> altNotes = null;
    private ScriptureRefList extras = null;
    private List<Integer> numbers = null;
    private List<String> strings = null;
    private AnnotationList annotations = null;
    private ItemList items = null;

    public EntryData() {
    }

    /**
     * Lazily created so entries without annotations allocate nothing.
     */
    public AnnotationList getAnnotations() {
        if (annotations == null) {
            annotations = new AnnotationList();
        }
        return this.annotations;
    }

    private void clearAnnotations() {
        if (this.annotations != null) {
            this.annotations.clear();
        }
    }

    /**
     * getItems creates the list when needed, so reading this.items afterwards is never null; the
     * returned index is the item's position.
     */
    public int addItem(Item sbItem) {
        getItems().add(sbItem);
        return this.items.size() - 1;
    }
    public int addAnnotation(Annotation item) {
        getAnnotations().add(item);
        return this.annotations.size() - 1;
    }

    /**
     * Wraps the reference key, its text and the book in a new RefEntry; the returned index can
     * later be passed to getMainRef.
     */
    public int addMainRef(String ref, String text, Book book) {
        RefEntry addedRef = new RefEntry();
        addedRef.setKey(ref);
        addedRef.setValue(text);
        addedRef.setBook(book);
        getMainRefs().add(addedRef);
        return mainRefs.size() - 1;
    }

    public int addMainNote(String note, Book book) {
        NoteEntry addedNote = new NoteEntry();
        addedNote.setText(note);
        addedNote.setBook(book);
        getMainNotes().add(addedNote);
        return this.mainNotes.size() - 1;
    }

    public int addString(String data) {
        getStrings().add(data);
        return this.strings.size() - 1;
    }

    /**
     * Returns null when the list was never created or the index is past the end; a negative index
     * reaches get and throws IndexOutOfBoundsException.
     */
    public RefEntry getMainRef(int i) {
        return mainRefs == null || i >= mainRefs.size() ? null : mainRefs.get(i);
    }

    /**
     * Lists are emptied rather than set back to null, so the has-methods report false afterwards
     * while the getters keep returning the same instances.
     */
    public void reset() {
        clearMainRefs();
        clearAltRefs();
        clearMainNotes();
        clearAltNotes();
        clearExtras();
        clearNumbers();
        clearStrings();
        clearAnnotations();
        clearItems();
    }

    public int addAltRef(String ref, String text, Book book) {
        RefEntry addedRef = new RefEntry();
        addedRef.setKey(ref);
        addedRef.setValue(text);
        addedRef.setBook(book);
        getAltRefs().add(addedRef);
        return altRefs.size() - 1;
    }

    public RefEntry getAltRef(int i) {
        return altRefs == null || i >= altRefs.size() ? null : altRefs.get(i);
    }

    public NoteEntry getMainNote(int i) {
        return mainNotes == null || i >= mainNotes.size() ? null : mainNotes.get(i);
    }

    public void clearMainRefs() {
        if (mainRefs != null)
            mainRefs.clear();
    }

    public List<RefEntry> getMainRefs() {
        if (mainRefs == null) {
            mainRefs = new ArrayList<RefEntry>();
        }
        return mainRefs;
    }

    public ScriptureRef getExtra(int i) {
        return extras == null || i >= extras.size() ? null : extras.get(i);
    }

    /**
     * Keeps the numbers distinct: adding 3 twice leaves one 3, and the contains check scans the
     * whole list each time.
     */
    public void addNumber(int value) {
        List<Integer> numbers = getNumbers();
        if (!numbers.contains(value)) {
            numbers.add(value);
        }
    }

    public boolean hasMainRefs() {
        return (mainRefs != null && !mainRefs.isEmpty());
    }

    /**
     * Unlike the other indexed getters, an out-of-range index yields "" instead of null.
     */
    public String getString(int i) {
        return strings == null || i >= strings.size() ? "" : strings.get(i);
    }

    public void clearAltRefs() {
        if (altRefs != null)
            altRefs.clear();
    }

    public List<RefEntry> getAltRefs() {
        if (altRefs == null) {
            altRefs = new ArrayList<RefEntry>();
        }
        return altRefs;
    }

    public boolean hasAltRefs() {
        return (altRefs != null && !altRefs.isEmpty());
    }

    public List<NoteEntry> getMainNotes() {
        if (mainNotes == null) {
            mainNotes = new ArrayList<NoteEntry>();
        }
        return mainNotes;
    }

    public void clearMainNotes() {
        if (mainNotes != null)
            mainNotes.clear();
    }

    public boolean hasMainNotes() {
        return (mainNotes != null && !mainNotes.isEmpty());
    }

    public void clearAltNotes() {
        if (altNotes != null)
            altNotes.clear();
    }

    public ScriptureRefList getExtras() {
        if (extras == null) {
            extras = new ScriptureRefList();
        }
        return extras;
    }

    public void clearExtras() {
        if (extras != null)
            extras.clear();
    }

    public List<Integer> getNumbers() {
        if (numbers == null) {
            numbers = new ArrayList<Integer>();
        }
        return numbers;
    }

    public void clearNumbers() {
        if (numbers != null)
            numbers.clear();
    }

    public boolean hasNumbers() {
        return (numbers != null && !numbers.isEmpty());
    }

    public List<String> getStrings() {
        if (strings == null) {
            strings = new ArrayList<String>();
        }
        return strings;
    }

    public void clearStrings() {
        if (strings != null)
            strings.clear();
    }

    public ItemList getItems() {
        if (items == null) {
            items = new ItemList();
        }
        return this.items;
    }

    public void clearItems() {
        if (items != null)
            items.clear();
    }
}
