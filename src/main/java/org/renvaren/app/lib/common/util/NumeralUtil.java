package org.renvaren.app.lib.common.util;

public class NumeralUtil {
	/**
	 * The numeral system with the given name ("Arabic-Indic", "devanagari", "EXTENDED_ARABIC_INDIC" ...;
	 * case, spaces, hyphens and underscores do not matter), or WESTERN if the name is unknown.
	 */
	public static NumeralSystem getNumeralSystem(String name) {
		String key = StringUtil.nullToEmpty(name).replaceAll("[\\s_-]", "");
		for (NumeralSystem system : NumeralSystem.values()) {
			if (system.name().replace("_", "").equalsIgnoreCase(key))
				return system;
		}
		return NumeralSystem.WESTERN;
	}
}
