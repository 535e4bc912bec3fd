package org.renvaren.app.lib.common.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ColorUtil {
	/** RGB values of the colour names used by the default themes (CSS values where CSS has the name). */
	private static final Map<String, Integer> NAMED_COLORS = new HashMap<String, Integer>();
	static {
		String[][] table = {
			{"dark green", "006400"}, {"dark blue", "00008B"}, {"royal blue", "4169E1"},
			{"indigo", "4B0082"}, {"dark indigo", "1A237E"}, {"blue", "0000FF"},
			{"dark red", "8B0000"}, {"purple", "800080"}, {"deep purple", "673AB7"},
			{"light blue", "ADD8E6"}, {"cyan", "00FFFF"}, {"teal", "008080"},
			{"green", "008000"}, {"india green", "138808"}, {"pakistan green", "006600"},
			{"asparagus green", "87A96B"}, {"dark olive green", "556B2F"}, {"light green", "90EE90"},
			{"lime", "00FF00"}, {"amber", "FFBF00"}, {"orange", "FFA500"},
			{"deep orange", "FF5722"}, {"dark orange", "FF8C00"}, {"red", "FF0000"},
			{"brown", "A52A2A"}, {"chocolate", "D2691E"}, {"black", "000000"}, {"white", "FFFFFF"},
		};
		for (String[] row : table)
			NAMED_COLORS.put(row[0], Integer.parseInt(row[1], 16));
	}

	/**
	 * Returns the colour (a name from the table above or "#RRGGBB") darkened by depth percent,
	 * as "#RRGGBB". A colour that is not known is returned unchanged.
	 */
	public static String adjust(String color, int depth) {
		Integer rgb = null;
		if (color != null) {
			if (color.matches("#[0-9a-fA-F]{6}"))
				rgb = Integer.parseInt(color.substring(1), 16);
			else
				rgb = NAMED_COLORS.get(color.trim().toLowerCase(Locale.ROOT));
		}
		if (rgb == null)
			return color;

		int factor = 100 - Math.max(0, Math.min(100, depth));
		int r = ((rgb >> 16) & 0xFF) * factor / 100;
		int g = ((rgb >> 8) & 0xFF) * factor / 100;
		int b = (rgb & 0xFF) * factor / 100;
		return String.format("#%02X%02X%02X", r, g, b);
	}
}
