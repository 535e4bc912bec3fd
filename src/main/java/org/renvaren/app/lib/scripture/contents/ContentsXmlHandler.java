/*
 * Fills a MarkupTracker from contents XML through SAX callbacks. startElement opens a screen or
 * item and records the element's lang, characters gathers text, and endElement stores the trimmed
 * text in the current item, else the current screen, then closes them. The screen and item fields
 * are the state that routes each title. An item outside any screen is never created, so its
 * children are dropped, as are subtitles, images and references outside an item.
 */
package org.renvaren.app.lib.scripture.contents;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.renvaren.app.lib.common.styles.Titles;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.publication.ScriptureRef;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Reads the contents file into a MarkupTracker: <feature name value> overrides a tracker attribute; a <contents-screen>
// holds a <title lang> and <contents-item id>s (title, subtitle, image-filename, reference such as MAT.1.3)
public class ContentsXmlHandler extends DefaultHandler {
	private MarkupTracker tracker;
	private StringBuilder text = new StringBuilder();
	private ContentsScreen screen = null;
	private ContentsItem item = null;
	private String language = null;

	public ContentsXmlHandler(MarkupTracker tracker) {
		this.tracker = tracker;
	}

	// Replaces the tracker's screens with those of the file
	public void load(InputStream in) throws IOException, SAXException, ParserConfigurationException {
		// Attributes set by earlier <feature> elements are not cleared, so they carry over into
		// this load.
		tracker.getScreens().clear();
		SAXParserFactory.newInstance().newSAXParser().parse(in, this);
	}

	@Override
	public void startElement(String uri, String localName, String tag, Attributes attrs) {
		// Text is kept per element, so a parent's text before a child starts is dropped and only
		// the text after the last child start reaches endElement.
		text.setLength(0);
		// Read on every element, so a title with no lang uses Titles.DEFAULT even inside a screen
		// that has one.
		language = StringUtil.isNotEmpty(attrs.getValue("lang")) ? attrs.getValue("lang") : Titles.DEFAULT;
		if (tag.equals("contents-screen")) {
			screen = new ContentsScreen();
			tracker.getScreens().add(screen);
		} else if (tag.equals("contents-item") && screen != null) {
			item = new ContentsItem();
			item.setId(attrs.getValue("id"));
			screen.getItems().add(item);
		} else if (tag.equals("feature") && StringUtil.isNotEmpty(attrs.getValue("name"))) {
			tracker.getAttributes().setAttribute(attrs.getValue("name"), attrs.getValue("value"));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String tag) {
		String contents = text.toString().trim();
		text.setLength(0);
		if (tag.equals("contents-item")) {
			item = null;
		} else if (tag.equals("contents-screen")) {
			screen = null;
		} else if (tag.equals("title") && (item != null || screen != null)) {
			(item != null ? item.getTitles() : screen.getTitles()).setText(language, contents);
		} else if (item == null) {
			// Any other tag with no open item stops here, so the item calls below never run on
			// null.
			return;
		} else if (tag.equals("subtitle")) {
			item.getSubtitles().setText(language, contents);
		} else if (tag.equals("image-filename")) {
			item.setImageFilename(contents);
		} else if (tag.equals("reference")) {
			item.setReference(new ScriptureRef(contents));
		}
	}
}
