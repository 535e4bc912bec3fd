/*
 * Keeps the project's marker styles in a StyleList and looks them up by name; getOrAddStyle reuses
 * an existing entry but overwrites its type.
 */
package org.renvaren.app.lib.project.styles;

import java.util.EnumSet;

import org.renvaren.app.lib.common.styles.StyleList;
import org.renvaren.app.lib.common.styles.css.StyleType;

// The marker styles known to the project
public class StyleRegistry {
	private StyleList styles = new StyleList();

	public boolean hasStyle(String name) {
		return styles.findByName(name) != null;
	}

	/**
	 * Creates the entry through StyleList.addNew; a null flags argument leaves it with no flags
	 * (see StyleEntry.setFlags).
	 */
	public StyleEntry addStyle(String name, StyleType type, EnumSet<ExtraFlag> flags) {
		StyleEntry entry = styles.addNew(name);
		entry.setType(type);
		entry.setFlags(flags);
		return entry;
	}

	public StyleEntry getOrAddStyle(String name, StyleType type) {
		StyleEntry entry = styles.findByName(name);
		if (entry == null)
			entry = addStyle(name, type, null);
		else
			entry.setType(type);
		return entry;
	}

	/**
	 * An unknown tag counts as having no flag, so the result is false rather than an error.
	 */
	public boolean hasFlag(String tag, ExtraFlag flag) {
		StyleEntry entry = styles.findByName(tag);
		return (entry != null) && entry.hasFlag(flag);
	}
}
