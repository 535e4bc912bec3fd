package org.renvaren.app.lib.common.styles;

/** The user's preferences of a publication. */
public class UserPreferences {
}
