package org.renvaren.app.lib.common.styles;

/** The user's preferences of a publication (none is read in this version). */
public class UserPreferences {
}
