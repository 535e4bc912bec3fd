package org.renvaren.app.lib.common.config;

/** Options of a page. */
public class Options {
}
