/*
 * Builds the downloads page for one book. generateDownloads clears the buffer and writes a head
 * holding the project styles, per-collection and per-book annotation item styles, and dropdown
 * menu styles. The body then gets one audio block per chapter that has audio, followed by inline
 * JavaScript for item clicks, dropdown menus and hiding annotations. The layout direction is read
 * once in the constructor and decides which side the dropdowns float and anchor to. The assembled
 * HTML is returned as a string.
 */
package org.renvaren.app.lib.html;

import java.util.List;
import java.util.Locale;

import org.renvaren.app.lib.common.html.HtmlBuilder;
import org.renvaren.app.lib.common.html.OutputType;
import org.renvaren.app.lib.common.settings.SystemSettings;
import org.renvaren.app.lib.common.styles.AudioTrack;
import org.renvaren.app.lib.common.css.LineMode;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.styles.themes.StyleCollection;
import org.renvaren.app.lib.scripture.config.LayoutSettings;
import org.renvaren.app.lib.scripture.config.Project;
import org.renvaren.app.lib.publication.AudioChapter;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Publication;

public class DownloadsPage extends HtmlBuilder {
	private Publication project = null;
	private Locale locale;
	/**
	 * Value of the layout-direction setting, 0 when absent; only 1 counts as right-to-left.
	 */
	private final int layoutDirection;

	// Constructors

	public DownloadsPage(Publication project) {
		this.project = project;
		this.locale = Locale.getDefault();
		setStyleContext(project.getConfig());

		this.layoutDirection = this.project.getConfig().getIntSettings().getInt("layout-direction", 0);
	}

	// Private instance methods

	private String getFontFamily() {
		// Falls back to the literal family "system" when the app has no system settings.
		SystemSettings systemSettings = this.project.getAppSettings().getSystemSettings();

		return (systemSettings != null) ? systemSettings.getFontFamily()
				: "system";
	}

	private void writeAnnotationStyles() {
		writeLine(".annotation-float-left { float: left; overflow:hidden; }");
		writeLine(".annotation-float-right { float: right; overflow:hidden; }");

		writeLine(".annotation-align-left { text-align: left; }");
		writeLine(".annotation-align-right { text-align: right; }");

		writeLine(".annotation-item-content-block { overflow:hidden; margin-left: 4px; margin-right: 4px; }");
	}

	/**
	 * The download link points at I- followed by the chapter's start page, e.g. I-12 for a chapter
	 * starting on page 12, and is labelled with the localized Downloads_Download string.
	 */
	private void writeAudioItem(AudioChapter audioChapter, AudioTrack track) {
		writeLine(divStart("audio"));
		writeLine(track.toHtml());
		writeLine("<a class=\"audio-download\" href=\"I-" + audioChapter.getStartPage() + "\">" + getString("Downloads_Download") + "</a>");
		writeLine(divEnd());
	}

	private boolean isRightToLeft() {
		return (this.layoutDirection == 1);
	}

	/**
	 * Writes CSS in cascade order. First come the base and user styles, then sheet rules not tied
	 * to a collection or book. Next, for each collection, its default layout for the three
	 * annotation item classes, followed by the same three for each book whose layout differs from
	 * the default, so book rules come after their collection's. The fixed annotation float and
	 * align classes finish the sheet.
	 */
	private void writeAnnotationItems() {
		Project projectSettings = this.project.getConfig();

		this.writeStyles(projectSettings.getBaseStyles(), getStyleContext(), projectSettings.getUserStyles(),
				getStyleMode());

		StyleCollection theme = projectSettings.getStyleCollection();
		String language = projectSettings.getCurrentTheme();
		LineMode mode = (this.outputType == OutputType.HTML) ? LineMode.MULTI_LINE
				: LineMode.SINGLE_LINE;

		for (StyleRule ss : projectSettings.getStyleSheet()) {
			if (!ss.isForBookCollection() && !ss.isForBook()) {
				writeLine(ss.render(theme, language, mode, this.getRuleBuffer()));
			}
		}

		// Write the item styles for each book collection and its books.

		for (BookCollection bk : this.project.getBookCollections()) {
			LayoutSettings settings = bk.getDefaultStyle();

			writeLayoutStyle("div.annotation-item-reference", theme, language, bk, null, settings);
			writeLayoutStyle("div.annotation-item-title", theme, language, bk, null, settings);
			writeLayoutStyle("div.annotation-item-text", theme, language, bk, null, settings);

			for (Book pub : bk.getBooks()) {
				settings = pub.getLayoutSettings();

				if (!settings.isDefault()) {
					writeLayoutStyle("div.annotation-item-reference", theme, language, bk, pub, settings);
					writeLayoutStyle("div.annotation-item-title", theme, language, bk, pub, settings);
					writeLayoutStyle("div.annotation-item-text", theme, language, bk, pub, settings);
				}
			}
		}

		this.writeAnnotationStyles();
	}

	/**
	 * This script is placed after the body content, so the div lookup in it finds elements that
	 * are already parsed.
	 */
	private void writeScript() {
		writeLine("function onClickItem(e) {");
		writeLine("    var target = e.target;");
		// Walks up from the clicked node to the nearest ancestor with a non-empty id, then
		// navigates to I- plus that id.
		writeLine("    while (target.id == '') { target = target.parentNode; }");
		writeLine("    window.location.href = 'I-' + target.id;");
		writeLine("}");
		writeLine("");
		writeLine("els = document.getElementsByTagName('div');");
		writeLine("");
		writeLine("for (var i = 0; i < els.length; i++) {");
		// Only divs whose class name contains one of the three annotation item classes get the
		// click handler.
		writeLine("    if ((els[i].className.indexOf('annotation-item-text') >= 0) || (els[i].className.indexOf('annotation-item-title') >= 0) || (els[i].className.indexOf('annotation-item-reference') >= 0)) {");
		writeLine("        els[i].addEventListener('click', onClickItem, false);");
		writeLine("    }");
		writeLine("}");
		writeLine("");
		// Acts as a toggle: it remembers whether this menu was open, closes all menus, then
		// reopens it only if it was closed, so a second click on the same button closes it.
		writeLine("function onShowDropdownMenu(id) {");
		writeLine("    var el = document.getElementById(\"menu-\" + id);");
		writeLine("    var isShowing = el.className.indexOf('show') >= 0");
		writeLine("");
		writeLine("    closeDropdownMenus();");
		writeLine("");
		writeLine("    if (!isShowing) {");
		writeLine("        el.className = 'dropdown-content show';");
		writeLine("    };");
		writeLine("}");
		writeLine("");
		// Any click that is not on a dropdown button or its image closes the open menus.
		writeLine("window.onclick = function(event) {");
		writeLine("    if (!event.target.matches('.dropbtn') && !event.target.matches('.dropbtn-image')) {");
		writeLine("        closeDropdownMenus();");
		writeLine("   }");
		writeLine("}");
		writeLine("");
		writeLine("function closeDropdownMenus() {");
		writeLine("    var dropdowns = document.getElementsByClassName(\"dropdown-content\");");
		writeLine("");
		writeLine("    for (var i = 0; i < dropdowns.length; i++) {");
		writeLine("        var openDropdown = dropdowns[i];");
		writeLine("        if (openDropdown.className.indexOf('show') > 0) {");
		writeLine("            openDropdown.className = 'dropdown-content';");
		writeLine("        }");
		writeLine("    }");
		writeLine("}");
		writeLine("");

		// Appending the hidden class hides the element through the .hidden rule written by
		// writeDropdownStyles.
		writeLine("function hideAnnotation(id) {");
		writeLine("    document.getElementById(id).className = document.getElementById(id).className + ' hidden';");
		writeLine("}");
	}

	private void writeDropdownStyles() {
		writeLine(".dropbtn { color: gray; border: none; cursor: pointer; }");
		writeLine(".dropbtn:hover, .dropbtn:focus { }");

		// Right-to-left layout mirrors the menu: it floats left, and its content is offset from
		// the left edge instead of the right.
		writeLine(".dropdown { float: " + (this.isRightToLeft() ? "left;" : "right;")
				+ " position: relative; display: inline-block; }");
		String fontFamily = this.getFontFamily();
		writeLine(".dropdown-content { display: none; position: absolute; "
				+ (this.isRightToLeft() ? "left" : "right")
				+ ": 12px; font-family: " + fontFamily + "; background-color: #f9f9f9; min-width: 160px; box-shadow: 0px 8px 16px 0px rgba(0,0,0,0.2); z-index: 1; }");
		writeLine(".dropdown-content a { color: black; padding: 12px 16px; text-decoration: none; display: block; }");
		writeLine(".dropdown-content a:hover { background-color: #f1f1f1; }");
		// show and hidden are the classes the script toggles to open menus and hide annotations.
		writeLine(".show { display: block; }");
		writeLine(".hidden { display: none; }");
	}
	
	// Public instance methods

	public String generateDownloads(Book publication) {
		// Clearing first keeps output from earlier calls out of this page.
		this.clear();

		// Write all the style sheet references

		this.writeHtmlStart();
		this.writeHeadStart();
		this.writeMetaTags();
		this.writeStyleStart();
		this.writeAnnotationItems();
		this.writeDropdownStyles();
		this.writeStyleEnd();

		this.writeHeadEnd();

		// Write the audio items and the javascript for the annotation items.

		this.writeBodyStart("downloads");

		List<AudioChapter> audioChapters = publication.getSections();

		// Chapters without audio produce nothing, so a book with none yields a body holding only
		// the script.
		for (AudioChapter chapter : audioChapters) {
			if (chapter.hasAudio()) {
				this.writeAudioItem(chapter, chapter.getMainTrack());
			}
		}

		writeLine("<script>");
		this.writeScript();
		writeLine("</script>");

		this.writeBodyEnd();
		this.writeHtmlEnd();

		return getHtml();
	}
}
