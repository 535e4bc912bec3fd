package org.renvaren.app.lib.scripture.config;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.lib.html.LayoutMode;

/**
 * A copy of the collection ids (and enabled flags) of every layout, to tell afterwards whether the layouts changed.
 * equals() accepts another snapshot or the live Layouts.
 */
public class LayoutSnapshot {
	private Map<LayoutMode, List<String>> ids = new EnumMap<LayoutMode, List<String>>(LayoutMode.class);
	private Map<LayoutMode, Boolean> enabled = new EnumMap<LayoutMode, Boolean>(LayoutMode.class);

	public LayoutSnapshot(Layouts layouts) {
		for (LayoutMode mode : LayoutMode.values()) {
			Layout layout = layouts.getLayout(mode);
			List<String> list = new ArrayList<String>();
			for (BookSelection selection : layout.getCollections())
				list.add(selection.getId());
			ids.put(mode, list);
			enabled.put(mode, layout.isEnabled());
		}
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof Layouts)
			other = new LayoutSnapshot((Layouts) other);
		if (!(other instanceof LayoutSnapshot))
			return false;
		LayoutSnapshot snapshot = (LayoutSnapshot) other;
		return ids.equals(snapshot.ids) && enabled.equals(snapshot.enabled);
	}

	@Override
	public int hashCode() {
		return ids.hashCode() * 31 + enabled.hashCode();
	}
}
