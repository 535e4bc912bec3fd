/*
 * Describes one marker style: name and label start as empty strings, the type stays null until
 * set, and the flag set starts empty.
 */
package org.renvaren.app.lib.project.styles;

import java.util.EnumSet;

import org.renvaren.app.lib.common.styles.css.StyleType;

// A marker style: its name (the marker without the backslash), label, type and flags
public class StyleEntry {
	private String name = "";
	private String label = "";
	/**
	 * Null until setType runs; StyleRegistry calls setType whenever it creates an entry or finds
	 * an existing one.
	 */
	private StyleType type = null;
	private EnumSet<ExtraFlag> flags = EnumSet.noneOf(ExtraFlag.class);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setType(StyleType type) {
		this.type = type;
	}

	public EnumSet<ExtraFlag> getFlags() {
		return flags;
	}

	/**
	 * Copies the given set, so later changes the caller makes to it do not reach this entry; null
	 * gives an empty set, so hasFlag never meets a null set.
	 */
	public void setFlags(EnumSet<ExtraFlag> flags) {
		this.flags = (flags != null) ? EnumSet.copyOf(flags) : EnumSet.noneOf(ExtraFlag.class);
	}

	public boolean hasFlag(ExtraFlag flag) {
		return flags.contains(flag);
	}
}
