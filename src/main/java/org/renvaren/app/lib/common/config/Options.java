package org.renvaren.app.lib.common.config;

/** Options of a page (none is read in this version). */
public class Options {
}
