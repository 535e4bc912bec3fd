package org.renvaren.app.lib.publication;

// The introduction of a book: the page numbered 0
public class AudioSection extends Entry {
	public AudioSection() {
		super(0, 0);
		setHidden(true);
	}
}
