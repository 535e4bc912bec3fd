package org.renvaren.app.lib.publication.marking;

public enum AnnotationType {
	// no kind of annotation is made in this app yet
}
