/*
 * Holds one named palette whose group, three shades and accent are filled in through setters after
 * construction.
 */
package org.renvaren.app.lib.common.styles.themes;

/** A named palette: colour group, three shades and an accent colour. */
public class PaletteEntry {
	/**
	 * Only the name is set by the constructor; each of the other five fields stays null until its
	 * own setter runs.
	 */
	private String name;
	private String group;
	private String shade1;
	private String shade2;
	private String shade3;
	private String accent;

	public PaletteEntry(String name) {
		this.name = name;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setShade1(String shade1) {
		this.shade1 = shade1;
	}

	public void setShade2(String shade2) {
		this.shade2 = shade2;
	}

	public void setShade3(String shade3) {
		this.shade3 = shade3;
	}

	public void setAccent(String accent) {
		this.accent = accent;
	}
}
