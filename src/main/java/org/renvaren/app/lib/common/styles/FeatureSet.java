package org.renvaren.app.lib.common.styles;

/** A set of named features (name/value attributes). */
@SuppressWarnings("serial")
public class FeatureSet extends AttributeMap {
}
