package org.renvaren.app.lib.scripture.config;

/**
 * A collection chosen for a layout: its id, and the name it was given by in the app definition.
 */
public class BookSelection {
	private LayoutCollectionType type;
	private String id;
	private String name;

	public BookSelection(LayoutCollectionType type, String id, String name) {
		this.type = type;
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
}
