/*
 * Holds what one contents item shows and opens: an id, an optional image, a passage reference and
 * per-language titles and subtitles. The has* checks let callers skip absent parts: an image
 * counts only with a non-empty filename, and a title or subtitle only when its fallback text is
 * non-empty.
 */
package org.renvaren.app.lib.scripture.contents;

import org.renvaren.app.lib.common.styles.Titles;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.publication.ScriptureRef;

// One item of a contents screen: it opens a passage (reference).
public class ContentsItem {
	private String id;
	private String imageFilename;
	private ScriptureRef reference;
	/**
	 * Both title holders are made with the item and never replaced, so their getters never return
	 * null and callers fill them in place.
	 */
	private Titles titles = new Titles();
	private Titles subtitles = new Titles();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean hasImage() {
		return StringUtil.isNotEmpty(imageFilename);
	}

	public String getImageFilename() {
		return imageFilename;
	}

	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}

	public boolean hasReference() {
		return reference != null;
	}

	public ScriptureRef getReference() {
		return reference;
	}

	public void setReference(ScriptureRef reference) {
		this.reference = reference;
	}

	public boolean hasTitle() {
		return StringUtil.isNotEmpty(titles.getFallbackTitle());
	}

	public Titles getTitles() {
		return titles;
	}

	public boolean hasSubtitle() {
		return StringUtil.isNotEmpty(subtitles.getFallbackTitle());
	}

	public Titles getSubtitles() {
		return subtitles;
	}
}
