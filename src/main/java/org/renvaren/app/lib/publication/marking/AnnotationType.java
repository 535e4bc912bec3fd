/*
 * An enum naming the kinds of annotation; it declares no constants.
 */
package org.renvaren.app.lib.publication.marking;

public enum AnnotationType {
}
