package org.renvaren.app.lib.common.styles.fonts;

/** Metadata of a font face list (none is read in this version). */
public class FontMetadata {
}
