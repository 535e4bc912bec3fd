/*
 * Collects a page's markup in one StringBuilder. The write methods append a line and a newline to
 * it, while divStart, divEnd, wrapDiv and getStyledDivStart only return strings for the caller to
 * pass to writeLine. The constructor picks the rule layout from the output type. writeStyles and
 * writeLayoutStyle render style rules into the page, and both hand the same ruleBuffer to every
 * render. collectionClass and bookClass make the class names that getStyledDivStart puts on
 * elements and that writeLayoutStyle's selectors match. The caller orders the start and end calls;
 * the builder appends what it is given.
 */
package org.renvaren.app.lib.common.html;

import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.css.LineMode;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.css.StyleSheet;
import org.renvaren.app.lib.common.styles.themes.StyleCollection;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.scripture.config.LayoutSettings;

// Builds an HTML page line by line; the base class of the app's HTML pages.
public class HtmlBuilder {
	protected OutputType outputType;
	protected LineMode styleMode;
	protected String tildeReplacement = "&nbsp;";

	private StringBuilder html = new StringBuilder();
	/**
	 * The one StringBuilder handed to every StyleRule.render call made here; getRuleBuffer exposes
	 * it to subclasses.
	 */
	private StringBuilder ruleBuffer = new StringBuilder();
	/**
	 * Only read back by getStyleContext; writeStyles uses the context passed to it, not this
	 * field.
	 */
	private AppConfig styleContext = null;

	public HtmlBuilder() {
		this(OutputType.APP);
	}

	public HtmlBuilder(OutputType outputType) {
		this.outputType = outputType;
		// Only HTML output gets one declaration per line; APP output, the no-argument default,
		// renders each rule on a single line.
		this.styleMode = (outputType == OutputType.HTML) ? LineMode.MULTI_LINE : LineMode.SINGLE_LINE;
	}

	// Buffer

	public void writeLine(String line) {
		// Every line ends with a newline, so the page text ends with one once anything has been
		// written.
		html.append(line).append("\n");
	}

	public String getHtml() {
		return html.toString();
	}

	public void clear() {
		// Empties only the page buffer; ruleBuffer, styleMode and styleContext are kept.
		html.setLength(0);
	}

	// Page structure

	public void writeHtmlStart() {
		writeLine("<!DOCTYPE html>");
		writeLine("<html>");
	}

	public void writeHtmlEnd() {
		writeLine("</html>");
	}

	public void writeHeadStart() {
		writeLine("<head>");
	}

	public void writeHeadEnd() {
		writeLine("</head>");
	}

	public void writeMetaTags() {
		writeLine("<meta charset=\"utf-8\"/>");
		writeLine("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"/>");
	}

	public void writeStyleStart() {
		writeLine("<style type=\"text/css\">");
	}

	public void writeStyleEnd() {
		writeLine("</style>");
	}

	public void writeBodyStart(String cssClass) {
		if (StringUtil.isNotEmpty(cssClass))
			writeLine("<body class=\"" + cssClass + "\">");
		else
			writeBodyTag();
	}

	public void writeBodyTag() {
		writeLine("<body>");
	}

	public void writeBodyEnd() {
		writeLine("</body>");
	}

	public String divStart(String cssClass) {
		return "<div class=\"" + cssClass + "\">";
	}

	public String divEnd() {
		return "</div>";
	}

	public String wrapDiv(String markup, String content) {
		// Null content gives an empty element, e.g. wrapDiv(divStart("x"), null) returns <div
		// class="x"></div>.
		return markup + (content != null ? content : "") + divEnd();
	}

	// A div whose class list adds the collection (and book) classes that writeLayoutStyle's rules select.
	public String getStyledDivStart(String cssClass, String collectionId, String bookId) {
		String classes = cssClass;

		// Example: ("title", "My Coll", "Gen") gives <div class="title bc-My_Coll bk-Gen">.
		if (StringUtil.isNotEmpty(collectionId))
			classes += " " + collectionClass(collectionId);
		if (StringUtil.isNotEmpty(bookId))
			classes += " " + bookClass(bookId);

		return divStart(classes);
	}

	// Styles

	// The style context resolves colour names to the current theme's values (null = no resolution).
	public void setStyleContext(AppConfig context) {
		this.styleContext = context;
	}

	public AppConfig getStyleContext() {
		return styleContext;
	}

	public LineMode getStyleMode() {
		return styleMode;
	}

	public StringBuilder getRuleBuffer() {
		return ruleBuffer;
	}

	public OutputType getOutputType() {
		return outputType;
	}

	public void writeStyles(StyleSheet baseStyles, AppConfig context, StyleSheet userStyles, LineMode mode) {
		// With a null context both colours and theme are null. Base rules are written before user
		// rules, so the user rules come later in the CSS.
		StyleCollection colors = (context != null) ? context.getStyleCollection() : null;
		String theme = (context != null) ? context.getCurrentTheme() : null;

		writeRules(baseStyles, colors, theme, mode);
		writeRules(userStyles, colors, theme, mode);
	}

	private void writeRules(StyleSheet sheet, StyleCollection colors, String theme, LineMode mode) {
		// A null sheet writes nothing.
		if (sheet == null)
			return;

		for (StyleRule rule : sheet) {
			// Rules without a selector are skipped.
			if (rule.hasSelector())
				writeLine(rule.render(colors, theme, mode, getRuleBuffer()));
		}
	}

	// One rule for the selector, scoped to the collection or (when book != null) to the book.
	public void writeLayoutStyle(String selector, StyleCollection colors, String theme, BookCollection collection, Book book,
			LayoutSettings settings) {
		// Without a collection or settings no rule is written at all.
		if (collection == null || settings == null)
			return;

		// Example: selector "div.verse", collection "c 1" and book "GEN" give
		// "div.verse.bc-c_1.bk-GEN".
		String scoped = selector + "." + collectionClass(collection.getId());
		if (book != null)
			scoped += "." + bookClass(book.getBookId());

		StyleRule rule = new StyleRule(scoped);

		if (StringUtil.isNotEmpty(settings.getFontFamily()))
			rule.setProperty("font-family", settings.getFontFamily());
		// A size of 0 or less leaves font-size out; 120 becomes "120%".
		if (settings.getFontSize() > 0)
			rule.setProperty("font-size", settings.getFontSize() + "%");

		boolean rtl = settings.isRightToLeft();
		// Direction and alignment are always set; when the text is not right-to-left they are
		// "ltr" and "left".
		rule.setProperty("direction", rtl ? "rtl" : "ltr");
		rule.setProperty("text-align", rtl ? "right" : "left");

		// Uses the builder's own styleMode, whereas writeStyles renders with the mode it is given.
		writeLine(rule.render(colors, theme, styleMode, getRuleBuffer()));
	}

	private static String collectionClass(String collectionId) {
		return "bc-" + toClassName(collectionId);
	}

	private static String bookClass(String bookId) {
		return "bk-" + toClassName(bookId);
	}

	private static String toClassName(String id) {
		// Each character other than a letter, digit, underscore or hyphen becomes an underscore,
		// so "ab.c d" gives "ab_c_d"; null gives "".
		return (id != null) ? id.replaceAll("[^A-Za-z0-9_-]", "_") : "";
	}

	// Other

	public String getBasePath() {
		// APP pages load assets from the Android asset URL; other output uses paths relative to
		// the page.
		return (outputType == OutputType.APP) ? "file:///android_asset" : ".";
	}

	public String getString(String id) {
		// When no translation is stored, the id itself is returned.
		return Localizer.INSTANCE.translate(id);
	}
}
