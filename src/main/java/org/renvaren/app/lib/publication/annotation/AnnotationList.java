/*
 * An ordered list of annotations, built either from type, text and date (optionally with a
 * scripture reference) or from a single annotation item.
 */
package org.renvaren.app.lib.publication.annotation;

import java.util.ArrayList;
import java.util.Date;

import org.renvaren.app.lib.publication.ScriptureRef;
import org.renvaren.app.lib.publication.marking.AnnotationItem;
import org.renvaren.app.lib.publication.marking.AnnotationType;

public class AnnotationList extends ArrayList<Annotation> {
	public Annotation addAnnotation(AnnotationType type, String text, Date when) {
		Annotation annotation = new Annotation(type, text, when);
		add(annotation);
		return annotation;
	}

	public Annotation addReferenceAnnotation(ScriptureRef ref, AnnotationType type, String text, Date when) {
		Annotation annotation = addAnnotation(type, text, when);
		annotation.setReference(ref);
		return annotation;
	}

	public void addItem(AnnotationItem item) {
		// Appends the item at the end, stamping it with the current time.
		addItemAt(item, size(), new Date());
	}

	// Inserts the item at the given position (appended when the position is out of range)
	public void addItemAt(AnnotationItem item, int pos, Date when) {
		// Item annotations carry no type or text, only the item and the given date.
		Annotation annotation = new Annotation(null, null, when);
		annotation.setItem(item);
		// pos equal to size() appends; e.g. with 3 entries, pos 3 or pos -1 both end up last,
		// while pos 1 makes it the second entry.
		if ((pos >= 0) && (pos <= size()))
			add(pos, annotation);
		else
			add(annotation);
	}
}
