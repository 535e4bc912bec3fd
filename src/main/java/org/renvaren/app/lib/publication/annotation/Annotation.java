/*
 * Records one bookmark, highlight or note: type, text and creation date are fixed at construction,
 * while a scripture reference or an annotation item can be attached afterwards.
 */
package org.renvaren.app.lib.publication.annotation;

import java.util.Date;

import org.renvaren.app.lib.publication.ScriptureRef;
import org.renvaren.app.lib.publication.marking.AnnotationItem;
import org.renvaren.app.lib.publication.marking.AnnotationType;

// A bookmark, highlight or note, with the date it was made
public class Annotation {
	private AnnotationType type;
	private String text;
	private Date date;
	/**
	 * Both stay null unless set; AnnotationList.addItemAt builds annotations with null type and
	 * text that carry only an item.
	 */
	private ScriptureRef reference = null;
	private AnnotationItem item = null;

	public Annotation(AnnotationType type, String text, Date date) {
		this.type = type;
		this.text = text;
		this.date = date;
	}

	public void setReference(ScriptureRef reference) {
		this.reference = reference;
	}

	public void setItem(AnnotationItem item) {
		this.item = item;
	}
}
