package org.renvaren.app.lib.common.styles;

/** Cache of a collection's lookups (not filled in this version). */
public class LookupCache {
}
