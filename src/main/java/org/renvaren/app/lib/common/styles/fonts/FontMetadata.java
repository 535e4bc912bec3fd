package org.renvaren.app.lib.common.styles.fonts;

/** Metadata of a font face list. */
public class FontMetadata {
}
