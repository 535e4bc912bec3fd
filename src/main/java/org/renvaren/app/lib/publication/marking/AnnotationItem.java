package org.renvaren.app.lib.publication.marking;

// An item that is kept in a list of annotations
public class AnnotationItem {
}
