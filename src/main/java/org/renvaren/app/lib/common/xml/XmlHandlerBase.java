/*
 * Turns SAX callbacks into a stack of open tag names plus a buffer of the character data read
 * since the last start or end tag, then hands each element to the two-argument startElement and
 * endElement hooks. The default hooks write into the AppBase given through setAppBase, so it must
 * be set before parsing any element that uses it. The fields currentName, currentColors,
 * currentColor and currentFeatureSet carry state from a start tag to its end tag or to nested
 * child tags such as color-mapping and option. The protected getters at the end let a subclass
 * choose where styles, texts, illustrations, feature sets and colours go.
 */
package org.renvaren.app.lib.common.xml;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.AppBase;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.css.StyleSheet;
import org.renvaren.app.lib.common.styles.AudioSource;
import org.renvaren.app.lib.common.styles.AudioSourceType;
import org.renvaren.app.lib.common.styles.FeatureSet;
import org.renvaren.app.lib.common.styles.Illustrations;
import org.renvaren.app.lib.common.styles.TextSettings;
import org.renvaren.app.lib.common.styles.fonts.FontFace;
import org.renvaren.app.lib.common.styles.themes.PropertySet;
import org.renvaren.app.lib.common.styles.themes.StyleCollection;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.common.util.StringUtil;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler base of the app definition reader: reads the elements every app has (style, colors, text, translation,
 * font, theme, setting, feature-set, audio-source, ...); the tag is popped after endElement(tag, contents) returns.
 */
public abstract class XmlHandlerBase extends DefaultHandler {
	/**
	 * Open tag names, innermost last; pushed before the start hook and popped after the end hook,
	 * so both hooks see the current tag on top.
	 */
	private List<String> tags = new ArrayList<String>();
	/**
	 * SAX may deliver one text run in several characters() calls, so the pieces are appended here
	 * and read only at the next tag.
	 */
	private StringBuilder pendingText = new StringBuilder();
	private AppBase appBase;
	/**
	 * Null outside a colors element or when getStyleCollection gives null for its type; nested
	 * color tags are then ignored.
	 */
	private StyleCollection currentColors = null;
	/**
	 * Receives the theme value of each nested color-mapping element.
	 */
	private PropertySet currentColor = null;
	private FeatureSet currentFeatureSet = null;
	/**
	 * Set by style, text, illustration and translation start tags and read at their end tag; it is
	 * not cleared afterwards.
	 */
	private String currentName = null;

	public void setAppBase(AppBase appBase) {
		this.appBase = appBase;
	}

	// The tag enclosing the current element, "" if none
	protected String getParentTag() {
		// With tags [app, colors, color] the parent is colors: size minus 2, because the current
		// tag is last.
		return (tags.size() >= 2) ? tags.get(tags.size() - 2) : "";
	}

	protected String getGrandparentTag() {
		return (tags.size() >= 3) ? tags.get(tags.size() - 3) : "";
	}

	// The text read since the last element started or ended (or since clearPendingText)
	protected String getPendingText() {
		return pendingText.toString();
	}

	protected void clearPendingText() {
		pendingText.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Without namespace processing SAX may pass an empty localName, so the qualified name is
		// used instead.
		String tag = StringUtil.isNotEmpty(localName) ? localName : qName;
		tags.add(tag);
		startElement(tag, attributes);
		// Cleared after the hook, so text read before this start tag never counts as this
		// element's contents.
		clearPendingText();
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String tag = StringUtil.isNotEmpty(localName) ? localName : qName;
		// Only the text after the last start or end tag is passed, so for an element with children
		// this is just the text after its last child.
		endElement(tag, getPendingText());
		clearPendingText();
		// The check keeps an unmatched end tag from failing on an empty stack.
		if (!tags.isEmpty())
			tags.remove(tags.size() - 1);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		pendingText.append(ch, start, length);
	}

	@Override
	public void endDocument() {
	}

	protected void startElement(String tag, Attributes attrs) {
		if (tag.equals("style") || tag.equals("text") || tag.equals("illustration")) {
			currentName = attrs.getValue("name");
		} else if (tag.equals("translation")) {
			currentName = attrs.getValue("id");
		} else if (tag.equals("colors")) {
			// A missing type becomes "" so getStyleCollection can compare it without a null check.
			currentColors = getStyleCollection(StringUtil.nullToEmpty(attrs.getValue("type")));
		} else if (tag.equals("color") && currentColors != null) {
			String name = attrs.getValue("name");
			if (StringUtil.isNotEmpty(name)) {
				// An existing colour of that name is reused, so repeated color elements merge
				// their mappings.
				currentColor = currentColors.getPropertySet(name);
				if (currentColor == null)
					currentColor = currentColors.addStyle(name);
			}
		} else if (tag.equals("color-mapping") && currentColor != null) {
			String theme = attrs.getValue("theme");
			if (StringUtil.isNotEmpty(theme))
				currentColor.setValue(theme, StringUtil.nullToEmpty(attrs.getValue("value")));
		} else if (tag.equals("theme")) {
			String name = attrs.getValue("name");
			if (StringUtil.isNotEmpty(name))
				appBase.addTheme(name, "true".equalsIgnoreCase(attrs.getValue("default")));
		} else if (tag.equals("font")) {
			String family = attrs.getValue("family");
			if (StringUtil.isNotEmpty(family)) {
				FontFace face = appBase.getConfig().getFonts().addFamily(family);
				face.setFileName(attrs.getValue("filename"));
				// Weight and style fall back to normal when missing or empty.
				face.setProperty("font-weight", StringUtil.isNotEmpty(attrs.getValue("weight")) ? attrs.getValue("weight") : "normal");
				face.setProperty("font-style", StringUtil.isNotEmpty(attrs.getValue("style")) ? attrs.getValue("style") : "normal");
			}
		} else if (tag.equals("audio-source")) {
			String id = attrs.getValue("id");
			if (StringUtil.isNotEmpty(id)) {
				AudioSource source = new AudioSource(id, AudioSourceType.fromString(attrs.getValue("type")));
				source.setBaseUrl(StringUtil.nullToEmpty(attrs.getValue("base-url")));
				appBase.getConfig().getAudioSources().add(source);
			}
		} else if (tag.equals("setting")) {
			String name = attrs.getValue("name");
			if (StringUtil.isNotEmpty(name))
				appBase.getConfig().setFeature(name, StringUtil.nullToEmpty(attrs.getValue("value")));
		} else if (tag.equals("feature-set")) {
			currentFeatureSet = getFeatureSet(attrs.getValue("name"));
		} else if (tag.equals("option") && currentFeatureSet != null) {
			String name = attrs.getValue("name");
			if (StringUtil.isNotEmpty(name))
				currentFeatureSet.setAttribute(name, StringUtil.nullToEmpty(attrs.getValue("value")));
		} else if (tag.equals("text-size-range")) {
			String min = attrs.getValue("min");
			String max = attrs.getValue("max");
			// isInteger rejects values that do not fit an int, so toInt cannot silently turn a bad
			// bound into 0; the range is then not set.
			if (StringUtil.isInteger(min) && StringUtil.isInteger(max))
				appBase.getConfig().setTextSizeRange(StringUtil.toInt(min), StringUtil.toInt(max));
		}
	}

	protected void endElement(String tag, String contents) {
		// For style this is the declaration text; for text and translation it is the stored value.
		String text = (contents != null) ? contents.trim() : "";
		if (tag.equals("style") && StringUtil.isNotEmpty(currentName)) {
			getOrCreateStyle(currentName, appBase.getConfig().getStyleSheet()).setDeclarations(text);
		} else if (tag.equals("text") && StringUtil.isNotEmpty(currentName)) {
			// A subclass target wins; null falls back to the app's own texts.
			TextSettings texts = getCurrentTexts();
			if (texts == null)
				texts = appBase.getTextSettings();
			texts.put(currentName, text);
		} else if (tag.equals("translation") && StringUtil.isNotEmpty(currentName)) {
			Localizer.INSTANCE.setText(currentName, text);
		} else if (tag.equals("illustration") && StringUtil.isNotEmpty(currentName)) {
			Illustrations illustrations = getStyleSheet("illustration");
			if (illustrations != null)
				illustrations.getOrCreateRule(currentName).setDeclarations(text);
		} else if (tag.equals("colors")) {
			// Closing these elements drops their target, so later color, color-mapping or option
			// tags outside them are ignored.
			currentColors = null;
		} else if (tag.equals("color")) {
			currentColor = null;
		} else if (tag.equals("feature-set")) {
			currentFeatureSet = null;
		}
	}

	// Hooks: where the shared elements go. The subclass redirects them inside its own elements.

	// The illustrations the <illustration> elements go to; null (none at app level: app images need no entry)
	protected Illustrations getStyleSheet(String name) {
		return null;
	}

	protected StyleRule getOrCreateStyle(String selector, StyleSheet stylesheet) {
		return stylesheet.getOrCreateRule(selector);
	}

	// The texts of the element being read; null for the app's own texts
	protected TextSettings getCurrentTexts() {
		return null;
	}

	// The feature set of that name; null if the base knows none
	protected FeatureSet getFeatureSet(String name) {
		return null;
	}

	// The colours of that type: "main" is the app's colours
	protected StyleCollection getStyleCollection(String type) {
		// Any other type gives null, and the color tags inside that colors element are then
		// skipped.
		return type.equals("main") ? appBase.getConfig().getStyleCollection() : null;
	}
}
