package org.renvaren.app.lib.common.styles;

/** Cache of a collection's lookups. */
public class LookupCache {
}
