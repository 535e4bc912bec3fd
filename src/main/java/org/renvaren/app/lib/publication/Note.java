package org.renvaren.app.lib.publication;

// A search hit: the reference and the text around the match
public class Note {
	private ScriptureRef reference;
	private String text;

	public Note(ScriptureRef reference, String text) {
		this.reference = reference;
		this.text = text;
	}

	public ScriptureRef getReference() {
		return reference;
	}

	public String getText() {
		return text;
	}
}
