/*
 * Produces the search screen, single search result blocks and the results page, each as an HTML
 * string built in the inherited buffer. generateSearchPage writes styles taken from the
 * collection's ui.search entries, a script, a text box with a search button, and optional
 * whole-word and accent checkboxes controlled by the project features. generateResultsPage writes
 * per-collection and per-book result styles, then one link per stored search result via
 * formatSearchResult, plus a script for appending more results later. The pages hand actions back
 * through link targets prefixed with S-, C- and R-.
 */
package org.renvaren.app.lib.html;

import org.renvaren.app.lib.common.html.HtmlBuilder;
import org.renvaren.app.lib.common.html.OutputType;
import org.renvaren.app.lib.common.styles.AttributeMap;
import org.renvaren.app.lib.common.css.LineMode;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.styles.themes.StyleCollection;
import org.renvaren.app.lib.scripture.config.LayoutSettings;
import org.renvaren.app.lib.scripture.config.Project;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Note;
import org.renvaren.app.lib.publication.Publication;

public class SearchPage extends HtmlBuilder {
	private Publication project = null;

	public SearchPage(Publication project) {
		// The output type is fixed to APP for every page this class builds.
		super(OutputType.APP);

		this.project = project;
		setStyleContext(project.getConfig());
	}

	// Private methods

	private String spToPx(String s) {
		// Replaces every occurrence of sp with px, e.g. "font-size: 18sp;" becomes "font-size:
		// 18px;".
		return s.replace("sp", "px");
	}

	/**
	 * Written inside the head, so both functions exist before the body's button and checkboxes are
	 * shown.
	 */
	private void writeSearchScript() {
		writeLine("<script>");

		writeLine("function onSearchClick() {");
		writeLine("    var phrase = document.getElementById(\"search-phrase\").value;");
		// The phrase is appended to S- exactly as typed.
		writeLine("    window.location.href = 'S-' + phrase;");
		writeLine("}");
		writeLine("");
		// Swaps a checkbox image between its checked and unchecked file names, using the icon set
		// chosen for the theme when the page was generated.
		writeLine("function changeCheckbox(id, value) {");
		writeLine("    var el = document.getElementById(id)");
		writeLine("    if (value) {");
		writeLine("        el.src = '" + checkboxImage(true) + "';");
		writeLine("    }");
		writeLine("    else {");
		writeLine("        el.src = '" + checkboxImage(false) + "';");
		writeLine("    }");
		writeLine("}");
		writeLine("");

		writeLine("</script>");
	}

	/**
	 * Dark themes get white icons and light themes black ones, each in a filled or outline form
	 * depending on checked.
	 */
	private String checkboxImage(boolean checked) {
		String path = "";

		if (this.getProjectSettings().isDarkTheme()) {
			if (checked) {
				path = "ic_checkbox_24_white.png";
			}
			else {
				path = "ic_checkbox_outline_24_white.png";
			}
		}
		else {
			if (checked) {
				path = "ic_checkbox_24_black.png";
			}
			else {
				path = "ic_checkbox_outline_24_black.png";
			}
		}

		return path;
	}

	/**
	 * Writes base and user styles and a page background. Then come three rules whose fixed layout
	 * is followed by the declarations of the collection's ui.search.entry-text, ui.search.button
	 * and ui.search.checkbox styles, formatted on one line with sp turned into px. Text alignment
	 * in the input follows the layout direction.
	 */
	private void writeSearchStyles(BookCollection bk) {
		Project settings = this.getProjectSettings();

		this.writeStyles(settings.getBaseStyles(), getStyleContext(), settings.getUserStyles(), getStyleMode());

		StyleCollection theme = settings.getStyleCollection();
		String language = settings.getCurrentTheme();
		LineMode lineMode = LineMode.SINGLE_LINE;

		String align = "text-align: " + (isRightToLeft() ? "right" : "left") + "; ";

		writeLine("body { background-color: " + this.getProjectSettings().getBackgroundColor() + "; }");

		// Looked up for the collection with no book, so book-level styles play no part here.
		StyleRule ss = settings.getStyle("ui.search.entry-text", bk, null);

		writeLine("input.search-input { width: 100%; outline: none; padding: 8px 8px; margin: 8px 0; border: none; border-bottom: 2px solid gray; background-color: "
				+ this.getProjectSettings().getBackgroundColor() + "; " + align
				+ spToPx(ss.getDeclarations().format(theme, language, lineMode)) + "}");

		ss = settings.getStyle("ui.search.button", bk, null);

		writeLine("div.search-button { float: right; margin-top: 3px; margin-bottom: 9px; padding-top: 6px; padding-bottom: 6px; padding-left: 16px; padding-right: 16px; "
				+ spToPx(ss.getDeclarations().format(theme, language, lineMode)) + "}");

		ss = settings.getStyle("ui.search.checkbox", bk, null);

		writeLine("div.search-checkbox-block { margin-top: 8px; clear: both; }");

		writeLine("div.search-checkbox { margin-top: 0px; padding-left: 6px; padding-right: 6px; "
				+ spToPx(ss.getDeclarations().format(theme, language, lineMode)) + "}");

		writeLine("div.search-checkbox-image { float: left; overflow: hidden; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px; }");

		writeLine("a { text-decoration: none; color: inherit; background-color: inherit; }");

		writeLine("* { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }");
	}

	/**
	 * Read from the settings on each call; only the value 1 means right-to-left, and a missing
	 * setting counts as 0.
	 */
	private boolean isRightToLeft() {
		return (this.getProjectSettings().getIntSettings().getInt("layout-direction", 0) == 1);
	}

	private Project getProjectSettings() {
		return this.project.getConfig();
	}

	/**
	 * Uses the same cascade order as the item styles. Base and user styles come first, then sheet
	 * rules not tied to a collection or book, then each collection's defaults for the reference
	 * and context divs, then overrides for each book whose layout is not the default.
	 */
	private void writeSearchResultStyles() {
		Project settings = this.getProjectSettings();
		this.writeStyles(settings.getBaseStyles(), getStyleContext(), settings.getUserStyles(), getStyleMode());

		StyleCollection theme = settings.getStyleCollection();
		String language = settings.getCurrentTheme();

		// Write the standard styles for the page.

		LineMode lineMode = (this.outputType == OutputType.HTML) ? LineMode.MULTI_LINE
				: LineMode.SINGLE_LINE;

		for (StyleRule ss : settings.getStyleSheet()) {
			if (!ss.isForBookCollection() && !ss.isForBook()) {
				writeLine(ss.render(theme, language, lineMode, this.getRuleBuffer()));
			}
		}

		writeLine("a.search-result-link { text-decoration: none; color: inherit; }");
		writeLine("");

		for (BookCollection bk : this.project.getBookCollections()) {
			LayoutSettings layoutSettings = bk.getDefaultStyle();

			this.writeLayoutStyle("div.search-result-reference", theme, language, bk, null, layoutSettings);
			this.writeLayoutStyle("div.search-result-context", theme, language, bk, null, layoutSettings);

			for (Book pub : bk.getBooks()) {
				layoutSettings = pub.getLayoutSettings();

				if (!layoutSettings.isDefault()) {
					this.writeLayoutStyle("div.search-result-reference", theme, language, bk, pub, layoutSettings);
					this.writeLayoutStyle("div.search-result-context", theme, language, bk, pub, layoutSettings);
				}
			}
		}
	}

	public String generateSearchPage(BookCollection bk) {
		// Feature flags decide which checkboxes appear and whether each starts checked.
		AttributeMap attrs = this.getProjectSettings().getFeatures();

		this.clear();
		this.writeHtmlStart();
		this.writeHeadStart();
		this.writeMetaTags();
		writeLine("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>");
		this.writeStyleStart();
		this.writeSearchStyles(bk);
		this.writeStyleEnd();

		this.writeSearchScript();

		this.writeHeadEnd();

		this.writeBodyTag();

		writeLine("<form accept-charset=\"UTF-8\">");
		writeLine("<input type=\"text\" name=\"id\" id=\"search-phrase\" class=\"search-input\" autofocus>");
		writeLine("</form>");
		writeLine("<div class='search-button' onClick='onSearchClick()'>" + this.getString("Search") + "</div>");

		String searchLink;
		boolean status;

		// Each checkbox is a link, C-chk-whole-words or C-chk-accents, and its image id equals the
		// name after C-, which is the id changeCheckbox takes to swap the image.
		if (attrs.getBoolean("search-whole-words-show")) {
			status = attrs.getBoolean("search-whole-words-default");

			writeLine(this.divStart("search-checkbox-block"));
			writeLine("<a href='C-chk-whole-words'>");
			writeLine(this.divStart("search-checkbox-image"));
			writeLine("<span><img id=\"chk-whole-words\" src=\"" + this.checkboxImage(status) + "\" /></span>");
			writeLine(divEnd());

			writeLine("<div class='search-checkbox' onClick='onMatchWholeWordsClick()'>"
					+ this.getString("Search_Match_Whole_Words")
					+ "</div>");
			writeLine("</a>");

			writeLine(divEnd());
		}

		if (attrs.getBoolean("search-accents-show")) {
			status = attrs.getBoolean("search-accents-default");

			writeLine(this.divStart("search-checkbox-block"));

			searchLink = "C-chk-accents";
			writeLine("<a href='" + searchLink + "'>");

			writeLine(this.divStart("search-checkbox-image"));

			writeLine("<span><img id=\"chk-accents\" src=\"" + this.checkboxImage(status) + "\" /></span>");
			writeLine(divEnd());

			writeLine("<div class='search-checkbox' onClick='onMatchAccentsClick()'>"
					+ this.getString("Search_Match_Accents")
					+ "</div>");
			writeLine("</a>");
			writeLine(divEnd());
		}

		this.writeBodyEnd();
		this.writeHtmlEnd();

		return getHtml();
	}

	/**
	 * Builds one result as a link to R- plus the index, e.g. R-0 for the first. Inside it are a
	 * reference div styled for the collection and a context div styled for the collection and,
	 * when the reference names a book, for that book.
	 */
	public String formatSearchResult(Note result, BookCollection bk, int index) {
		StringBuilder javascriptBuilder = new StringBuilder();

		javascriptBuilder.append("<a class=\"search-result-link\" href=\"R-");
		javascriptBuilder.append(Integer.toString(index));
		javascriptBuilder.append("\">");

		javascriptBuilder.append(this.divStart("search-result-block"));

		String reference = this.project.formatReference(bk, result.getReference());
		String markup = this.getStyledDivStart("search-result-reference", bk.getId(), null);
		javascriptBuilder.append(wrapDiv(markup, reference));

		// A reference without a book passes null as the book id for the context styling.
		String subId = (result.getReference().hasBook()) ? result.getReference().getBook() : null;
		markup = this.getStyledDivStart("search-result-context", bk.getId(), subId);

		javascriptBuilder.append(wrapDiv(markup, result.getText()));

		javascriptBuilder.append(divEnd());
		javascriptBuilder.append("</a>");

		return javascriptBuilder.toString();
	}

	public String generateResultsPage(BookCollection bk) {
		// Clearing first keeps earlier output out of this page.
		this.clear();

		// Write the intro portions of the HTML, up to the start of the body element.

		this.writeHtmlStart();
		this.writeHeadStart();
		this.writeMetaTags();
		this.writeStyleStart();

		this.writeSearchResultStyles();

		this.writeStyleEnd();
		this.writeHeadEnd();

		// Generate all of the link items with div content details.

		this.writeBodyStart("search-results");

		// Indices start at 0 and follow the order of getSearchResults, so R-n identifies the nth
		// result.
		int index = 0;

		for (Note result : this.project.getSearchResults()) {
			this.writeLine(this.formatSearchResult(result, bk, index++));
		}

		writeLine("");
		writeLine("<script>");
		// addSearchResult lets result markup, such as formatSearchResult's output, be added after
		// load by wrapping it in a new div at the end of the body.
		writeLine("function addSearchResult(element) {");
		writeLine("    var div = document.createElement('div');");
		writeLine("    div.innerHTML = element;");
		writeLine("    document.body.appendChild(div);");
		writeLine("}");
		writeLine("</script>");

		this.writeBodyEnd();
		this.writeHtmlEnd();

		return this.getHtml();
	}
}
