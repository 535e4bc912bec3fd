/*
 * Builds the HTML page for one contents screen. generateContents clears the inherited buffer and
 * writes a head whose inline CSS comes from the project's base, user and sheet styles. It then
 * writes one link block per contents item, with an optional image, title, subtitle and formatted
 * reference, and returns the buffered HTML. Which parts show is read from the project's contents
 * attributes, not from the screen being drawn. Item images resolve through resourcePath, which
 * prefers a book-specific file only when setFileNames has supplied a list containing it, so that
 * list must be set before generating.
 */
package org.renvaren.app.lib.html;

import java.util.List;

import org.renvaren.app.lib.common.html.HtmlBuilder;
import org.renvaren.app.lib.common.html.OutputType;
import org.renvaren.app.lib.common.styles.AttributeMap;
import org.renvaren.app.lib.common.styles.Titles;
import org.renvaren.app.lib.common.css.LineMode;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.styles.themes.StyleCollection;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.scripture.config.Project;
import org.renvaren.app.lib.scripture.config.StyleNames;
import org.renvaren.app.lib.scripture.contents.ContentsItem;
import org.renvaren.app.lib.scripture.contents.ContentsScreen;
import org.renvaren.app.lib.scripture.contents.MarkupTracker;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.publication.ScriptureRef;

public class ContentsPage extends HtmlBuilder {
	/**
	 * Source of the configuration, contents attributes, book collections and reference formatting
	 * used throughout the page.
	 */
	private Publication project = null;
	/**
	 * Known resource file names; while null, images always use their plain names.
	 */
	private List<String> fileNames = null;

	public ContentsPage(Publication project, OutputType outputType) {
		super(outputType);

		this.project = project;
		setStyleContext(project.getConfig());
	}

	/**
	 * Returns the text unchanged when it has no tilde; otherwise every tilde is swapped for the
	 * inherited tildeReplacement, e.g. "A~B" becomes "A", the replacement, then "B".
	 */
	private String replaceTildes(String text) {
		// Each tilde is replaced with the tilde replacement markup.

		if (text.contains("~"))
			return text.replaceAll("~", tildeReplacement);
		else
			return text;
	}

	/**
	 * Builds the image URL under getBasePath(). With a collection, a book and a file list, the
	 * candidate name is the Publication.makeKey key followed by the resource name. For example,
	 * key K and cover.png give Kcover.png, which is used only if that exact name is listed;
	 * otherwise cover.png stays.
	 */
	private String resourcePath(String resourceName, BookCollection bk, Book pub) {
		if (bk != null && pub != null && this.fileNames != null) {
			String pubKey = Publication.makeKey(bk, pub);
			String fileName = pubKey + resourceName;

			// Resources specific to a particular book are named with the book's key as a prefix.

			if (this.fileNames.contains(fileName)) {
				resourceName = fileName;
			}
		}

		return getBasePath() + "/" + resourceName;
	}

	/**
	 * Picks the first non-empty title in this order: the current language code, Titles.DEFAULT,
	 * then the fallback title; the fallback is returned as is, even if empty.
	 */
	private String resolveText(Titles titles) {
		String text = titles.getTitle(this.project.getConfig().getCurrentLanguage().getCode());

		if (StringUtil.isEmpty(text)) {
			// Up to this point, text is empty. Replace with text from the Default key.

			text = titles.getTitle(Titles.DEFAULT);
		}

		if (StringUtil.isEmpty(text)) {
			// Up to this point, text is empty. Replace with the fallback text.

			text = titles.getFallbackTitle();
		}

		return text;
	}

	// Private instance methods

	private MarkupTracker getContents() {
		return this.project.getContents();
	}

	private void writeHead(ContentsScreen contents) {
		writeHtmlStart();
		writeHeadStart();
		writeMetaTags();

		// The page title uses the fallback title, not the language-resolved text used for items.
		writeLine("<title>Contents - " + contents.getTitles().getFallbackTitle() + "</title>");

		writeStyle();

		writeHeadEnd();

		writeLine("");
	}

	private void writeStyle() {
		writeLine("<style type=\"text/css\">");

		writeStyleRules();

		writeLine("</style>");
	}

	/**
	 * Order matters: base and user styles are written first, then the body.contents font size is
	 * set on the project's own style sheet. The loop below therefore sees the new size if it
	 * renders that rule, and the change stays on the sheet afterwards.
	 */
	private void writeStyleRules() {
		Project settings = this.project.getConfig();

		// Write the standard and user styles.

		this.writeStyles(settings.getBaseStyles(), this.getStyleContext(), settings.getUserStyles(), styleMode);

		// Apply the adjusted font size to the contents body, if one is set.

		if (settings.getFontSize() > 0) {
			// A font size of 0 or less leaves the rule untouched.
			settings.getStyleSheet().getRule("body.contents").setProperty("font-size", settings.getFontSize() + "px");
		}

		// Write rules for Project CSS

		StyleCollection theme = settings.getStyleCollection();
		String language = settings.getCurrentTheme();
		// HTML output gets multi-line CSS; every other output type gets single-line rules.
		LineMode lineMode = (this.outputType == OutputType.HTML) ? LineMode.MULTI_LINE : LineMode.SINGLE_LINE;

		// Skips reserved selectors and empty selectors; the remaining rules render through the
		// shared rule buffer.
		for (StyleRule ss : settings.getStyleSheet()) {
			if (!StyleNames.isReserved(ss.getSelector())) {
				if (StringUtil.isNotEmpty(ss.getSelector())) {
					writeLine(ss.render(theme, language, lineMode, this.getRuleBuffer()));
				}
			}
		}

		// The #content wrapper gets a width cap for HTML output and tap-highlight suppression for
		// other output types.
		writeLine("#content {");

		if (this.getOutputType() == OutputType.HTML) {
			writeLine("    max-width: 500px;");
		}
		else {
			writeLine("    -webkit-tap-highlight-color: rgba(0,0,0,0);");
			writeLine("    -webkit-tap-highlight-color: transparent;");
		}

		writeLine("}");
	}

	// Public instance methods

	public String generateContents(ContentsScreen tabContent) {
		// Clearing first makes each call produce one complete page rather than appending to the
		// previous one.
		this.clear();

		// Write the intro portions of the HTML, up to the start of the body element.

		writeHead(tabContent);

		// Generate all of the contents items.

		this.writeBodyStart("contents");

		writeLine("<div id=\"content\">");

		// Determine which portions of the items to display

		MarkupTracker contents = this.getContents();
		// These flags come from the project-wide contents tracker, so they apply equally to every
		// screen.
		AttributeMap values = contents.getAttributes();

		boolean showTitles = values.getBoolean("show-titles");
		boolean showSubtitles = values.getBoolean("show-subtitles");
		boolean showReferences = values.getBoolean("show-references");

		Project projectSettings = this.project.getConfig();
		String language = projectSettings.getCurrentTheme();

		// Background color shown when a contents item is touched.

		String selectedStyle = projectSettings.getStyleCollection().getColor("ContentsItemTouchColor", language);
		// Every item link carries the same inline handler, which paints the link background with
		// the theme's ContentsItemTouchColor when tapped.
		String onClick = "onclick=\"javascript:this.style.background='" + selectedStyle + "';\"";

		int n = 0;

		for (ContentsItem item : tabContent.getItems()) {
			// Post-increment numbers items from zero in list order: the first item links to I-0
			// and the third to I-2.
			String anchor = "I-" + n++;

			String cssClass = "contents-link contents-link-" + (item.hasReference() ? "ref" : "screen");

			writeLine("<a href=\"" + anchor + "\" class=\"" + cssClass + "\" " + onClick + ">");

			writeLine("<div class=\"contents-item-block\" id=\"" + item.getId() + "\">");

			if (item.hasImage()) {
				BookCollection bk = this.project.getCurrentBookCollection();
				// Stays null for items without a reference, which makes resourcePath keep the
				// plain image name.
				Book pub = null;

				if (item.hasReference()) {
					pub = bk.findBook(item.getReference().getBook());
				}

				String resourceName = resourcePath(item.getImageFilename(), bk, pub);

				writeLine(divStart("contents-image-block"));
				writeLine("<img class=\"contents-image\" src=\"" + resourceName + "\"/>");
				writeLine(divEnd());
			}

			writeLine("<div class=\"contents-text-block\">");

			// A part is shown only when the item has it and its display flag is on.
			if (item.hasTitle() && showTitles) {
				writeLine("<div class=\"contents-title\">" + replaceTildes(resolveText(item.getTitles())) + "</div>");
			}

			if (item.hasSubtitle() && showSubtitles) {
				writeLine("<div class=\"contents-subtitle\">" + replaceTildes(resolveText(item.getSubtitles())) + "</div>");
			}

			if (item.hasReference() && showReferences) {
				ScriptureRef ref = item.getReference();

				if (ref != null) {
					BookCollection bk = this.project.getCurrentBookCollection();
					String text = this.project.formatReference(bk, ref);

					// An empty formatted reference writes no div at all.
					if (StringUtil.isNotEmpty(text)) {
						writeLine("<div class=\"contents-ref\">" + text + "</div>");
					}
				}
			}

			// Closes, in order, the text block, the item block and the link.
			writeLine(divEnd());

			writeLine("</div>");
			writeLine("</a>");
		}

		// Closes the #content wrapper opened before the loop.
		writeLine(divEnd());

		writeBodyEnd();
		writeHtmlEnd();

		return getHtml();
	}

	/**
	 * Call this before generateContents; the list is kept by reference.
	 */
	public void setFileNames(List<String> names) {
		this.fileNames = names;
	}
}
