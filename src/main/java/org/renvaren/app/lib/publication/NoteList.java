package org.renvaren.app.lib.publication;

import java.util.ArrayList;

// The footnotes of a book
public class NoteList extends ArrayList<NoteEntry> {
}
