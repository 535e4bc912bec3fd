/*
 * Builds a Publication from project XML by reacting to start and end tags. The fields track what
 * is open: the book collection, book, audio chapter or app-level track, layout and settings
 * target. startElement opens these contexts and buffers attributes, and endElement stores element
 * text and closes contexts. The audio attributes of filename tags are held in fields until the
 * matching end tag builds the track. endDocument then runs the post-processing passes in a fixed
 * order, so setApp must be called before parsing begins.
 */
package org.renvaren.app.lib.project.xml;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.renvaren.app.lib.common.css.LineMode;
import org.renvaren.app.lib.common.styles.css.StyleType;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.css.StyleSheet;
import org.renvaren.app.lib.common.xml.XmlHandlerBase;
import org.renvaren.app.lib.common.util.NumeralUtil;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.common.styles.AttributeMap;
import org.renvaren.app.lib.common.styles.AudioSource;
import org.renvaren.app.lib.common.styles.AudioSourceType;
import org.renvaren.app.lib.common.styles.AudioSources;
import org.renvaren.app.lib.common.styles.AudioTrack;
import org.renvaren.app.lib.common.styles.FeatureSet;
import org.renvaren.app.lib.common.styles.FileRef;
import org.renvaren.app.lib.common.styles.Illustrations;
import org.renvaren.app.lib.common.styles.ImageMotion;
import org.renvaren.app.lib.common.styles.TextDirection;
import org.renvaren.app.lib.common.styles.TextSettings;
import org.renvaren.app.lib.common.styles.Titles;
import org.renvaren.app.lib.common.styles.XmlAttribute;
import org.renvaren.app.lib.common.styles.fonts.FontFace;
import org.renvaren.app.lib.common.styles.themes.StyleCollection;
import org.renvaren.app.lib.scripture.config.BookSelection;
import org.renvaren.app.lib.scripture.config.Layout;
import org.renvaren.app.lib.scripture.config.LayoutCollectionType;
import org.renvaren.app.lib.scripture.config.LayoutSettings;
import org.renvaren.app.lib.publication.AudioBackground;
import org.renvaren.app.lib.publication.AudioChapter;
import org.renvaren.app.lib.publication.AudioMode;
import org.renvaren.app.lib.publication.AudioTracks;
import org.renvaren.app.lib.publication.BibleBooks;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.BookType;
import org.renvaren.app.lib.publication.CanonName;
import org.renvaren.app.lib.publication.ExtraData;
import org.renvaren.app.lib.publication.MarkupFormat;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.project.styles.ExtraFlag;
import org.renvaren.app.lib.project.styles.StyleEntry;
import org.renvaren.app.lib.project.styles.StyleRegistry;
import org.renvaren.app.lib.html.LayoutMode;
import org.xml.sax.Attributes;

/** This class handles parsing the project XML and populating the Publication object.
*
*/
public class ProjectXmlHandler extends XmlHandlerBase {

    /**
     * Target of every handler; assigned only by setApp, which must run before any element is
     * handled.
     */
    private Publication app;

    /**
     * Non-null only between a book start tag that has an id and the matching end tag; while set,
     * it takes precedence over currentCollection when routing styles, features, footers and text
     * settings.
     */
    private Book currentBook = null;
    /**
     * Set by a books start tag and cleared at its end; books are added to it, so a book element is
     * expected inside books.
     */
    private BookCollection currentCollection = null;
    /**
     * Section created by an audio element inside a book; filename, background and timing tags
     * attach to it until the audio end tag clears it.
     */
    private AudioChapter currentAudio = null;
    /**
     * App-level track created by an audio element outside any book; used by filename tags when no
     * audio section is open.
     */
    private AudioTrack currentAudioTrack = null;
    /**
     * Epub options of the enclosing book or collection; only cover-filename reads it, and it is
     * not cleared at the epub end tag.
     */
    private AudioTracks currentEpub = null;
    /**
     * Layout selected by a layout start tag and cleared at its end; used by layout-collection and
     * by feature tags whose grandparent is layout.
     */
    private Layout currentLayout = null;
    /**
     * Receives the text-direction, text-font, text-size, numeral-system, language-code and
     * keyboard-id elements; when null those elements change nothing.
     */
    private LayoutSettings currentSettings = null;
    /**
     * Number from the most recent page element; starts at -1 so an audio element with no chapter
     * attribute and no earlier page creates no section.
     */
    private int currentPage = -1;
    /**
     * Language for collection name, abbreviation or footer text; a footer start tag uses "" when
     * lang is missing, and that non-null value is what lets the footer end tag store text.
     */
    private String collectionLang = null;
    /**
     * HTML built up while a footer is open, from its text and its a, b, i and u children.
     */
    private String pendingMarkup = null;
    /**
     * Buffered from the id attribute of f, filename or background-filename; a non-empty id makes
     * the filename a phrase track.
     */
    private String audioFileId = null;
    private String audioSrc = null;
    private boolean audioChapterSet = false;
    /**
     * Resets to 100 whenever a filename-type tag lacks an integer volume attribute.
     */
    private int audioVolume = 100;
    /**
     * Resets to 0 whenever a filename-type tag lacks an integer len attribute.
     */
    private int audioLength = 0;
    private String audioObf = null;
    /**
     * Set by any applied text-direction element; when it stays false, applySettings derives
     * direction from the body CSS rule.
     */
    private boolean directionSet = false;
    /**
     * Layout selections given by name only; their ids are filled in at endDocument, once all
     * collections exist.
     */
    private List<BookSelection> layoutCollections = new ArrayList<BookSelection>();


    /**
     * Moves an attribute by name between maps. If the source lacks it, nothing happens; otherwise
     * the target gets the same name and value and the source loses it.
     */
    private void moveAttribute(String name, AttributeMap attrFrom, AttributeMap attrTo)
    {
        XmlAttribute attr = attrFrom.getAttribute(name);
        if (attr != null)
        {
            attrTo.setAttribute(attr.getName(), attr.getValue());
            attrFrom.remove(attr);
        }
    }

    /**
     * An existing rule keeps any font-family it already has, and only an empty one is filled in. A
     * missing rule is created with declarations copied from the same selector in
     * defaultStylesheet, or else in the app style sheet, and then gets the family. That copy needs
     * the selector to exist in one of those sheets.
     */
    private void applyFontFamily(StyleSheet stylesheetTo, String name, String family, StyleSheet defaultStylesheet) {
        StyleRule rule = stylesheetTo.getRule(name);
        if (rule != null) {
            if (StringUtil.isEmpty(rule.getProperty("font-family"))) {
                rule.setProperty("font-family", family);
            }
        } else {
            rule = stylesheetTo.createRule(name);
            StyleRule parentRule = null;
            if (defaultStylesheet != null) {
                parentRule = defaultStylesheet.getRule(name);
            }
            if (parentRule == null) {
                parentRule = app.getConfig().getStyleSheet().getRule(name);
            }
            rule.setDeclarations(parentRule.getDeclarations().formatSimple(LineMode.SINGLE_LINE));
            rule.setProperty("font-family", family);
        }
    }

    /** This method applies the given font family to the UI styles of the style sheet.
      * @param styleSheet the style sheet to update
      * @param family the font family to apply
      * @param defaultStylesheet style sheet to copy missing rules from, or null
      * */
    private void applyFontToStyles(StyleSheet styleSheet, String family, StyleSheet defaultStylesheet) {
        // A null style sheet is skipped. Each of the eleven UI selectors below goes through
        // applyFontFamily, so explicit fonts survive.
        if (styleSheet != null) {
            applyFontFamily(styleSheet, "ui.selector.book", family, defaultStylesheet);
            applyFontFamily(styleSheet, "ui.selector.chapter", family, defaultStylesheet);
            applyFontFamily(styleSheet, "ui.button.book-list", family, defaultStylesheet);
            applyFontFamily(styleSheet, "ui.button.book-grid", family, defaultStylesheet);
            applyFontFamily(styleSheet, "ui.text.book-group-title", family, defaultStylesheet);
            applyFontFamily(styleSheet, "ui.button.chapter-number", family, defaultStylesheet);
            applyFontFamily(styleSheet, "ui.button.chapter-intro", family, defaultStylesheet);
            applyFontFamily(styleSheet, "ui.button.verse-number", family, defaultStylesheet);
            applyFontFamily(styleSheet, "ui.song.number", family, defaultStylesheet);
            applyFontFamily(styleSheet, "ui.song.title", family, defaultStylesheet);
            applyFontFamily(styleSheet, "ui.search.entry-text", family, defaultStylesheet);
        }
    }

    /**
     * Runs last in endDocument and writes into the first book collection's metadata, so it expects
     * at least one collection.
     */
    private void applySettings() {
        // check app settings for fields that should be moved to metadata object.
        AttributeMap settings = app.getConfig().getSettings();
        AttributeMap metadata = app.getFirstBookCollection().getMetadata();
        // Seven reference and numeral settings leave the app settings map; after this they are
        // found only in the metadata.
        moveAttribute("show-scripture-refs", settings, metadata);
        moveAttribute("ref-chapter-verse-separator", settings, metadata);
        moveAttribute("ref-verse-range-separator", settings, metadata);
        moveAttribute("ref-verse-list-separator", settings, metadata);
        moveAttribute("ref-chapter-range-separator", settings, metadata);
        moveAttribute("ref-chapter-list-separator", settings, metadata);
        moveAttribute("numerals-type", settings, metadata);

        // Used only when no text-direction element was applied. "RTL", in any case, gives
        // right-to-left and any other non-empty value gives left-to-right, for every collection's
        // default style.
        if (!directionSet) {
            String direction = app.getConfig().getStyleProperty("body", "direction");
            if (StringUtil.isNotEmpty(direction)) {
                TextDirection dir = direction.equalsIgnoreCase("RTL") ? TextDirection.RIGHT_TO_LEFT : TextDirection.LEFT_TO_RIGHT;
                for (BookCollection col : app.getBookCollections()) {
                    col.getDefaultStyle().setTextDirection(dir);
                }
            }
        }
    }

    /** This method registers the class styles in the style sheet which are not yet
      * in the style registry. */
    private void registerStyles() {
        // Walks the app style sheet and registers each simple class rule whose name the registry
        // lacks.
        StyleRegistry reg = getApp().getConfig().getStyleRegistry();
        for (StyleRule rule : app.getConfig().getStyleSheet()) {
            if (rule.isClassSelector()) {
                // We know we have a class selector. Just get the name without any prefixes.
                String name = rule.getSelector();
                // Selectors containing a space are compound and are skipped.
                if (!name.contains(" ")) {
                    // We have a single element so not a complex selector.
                    name = name.replace("div.", "").replace("span.", "").replace(".", "");
                    if (!reg.hasStyle(name)) {
                        // register new style
                        StyleType scope = null;
                        EnumSet<ExtraFlag> xflags = null;
                        // The rule's type decides the scope and flags, as in the marker handling
                        // in startElement.
                        switch (rule.getStyleType()) {
                            case CHARACTER_STYLE:
                                scope = StyleType.CHARACTER_STYLE;
                                xflags = EnumSet.of(ExtraFlag.CHARACTER_STYLING, ExtraFlag.INLINE);
                                break;
                            case PARAGRAPH_STYLE:
                                scope = StyleType.PARAGRAPH_STYLE;
                                xflags = EnumSet.of(ExtraFlag.PARAGRAPH);
                                break;
                            default:
                                // Rules of any other type are not registered; continue moves on to
                                // the next rule.
                                continue;
                        }
                        reg.addStyle(name, scope, xflags);
                    }
                }
            }
        }
    }

    /** This method applies the default font families into the UI styles
      * for the entire app, collections and individual books. */
    private void applyStyleFonts() {
        // Editor mode skips all font application.
        if (!app.isEditorMode()) {
            StyleSheet appStylesheet = app.getConfig().getStyleSheet();
            // With no fonts configured, the app family is "", which still fills empty font-family
            // properties.
            FontFace font = app.getConfig().getFonts().getFirst();
            String appFont = "";
            if (font != null) {
                appFont = font.getFamily();
            }
            // The app sheet has no fallback sheet, so a missing rule is copied from the app sheet
            // itself before it is created.
            applyFontToStyles(appStylesheet, appFont, null);
            for (BookCollection coll : app.getBookCollections()) {
                StyleSheet stylesheet = coll.getDefaultStyle().getStyleSheet();
                // Collection sheets use the collection's default font and fall back to the app
                // sheet for missing rules.
                applyFontToStyles(stylesheet, coll.getDefaultStyle().getFontFamily(), null);
                for (Book pub : coll.getBooks()) {
                    // Books whose layout settings are still default are skipped. Non-default ones
                    // take their own font and copy missing rules from the collection sheet.
                    if (!pub.getLayoutSettings().isDefault()) {
                        String font2 = pub.getLayoutSettings().getFontFamily();
                        applyFontToStyles(pub.getLayoutSettings().getStyleSheet(), font2, stylesheet);
                    }
                }
            }
        }
    }

    /**
     * Used only when the default audio source has type FCBH and the current book is New Testament.
     * It adds a section, tagged with the default source id, for each chapter from 1 to the chapter
     * count that has none. For example, with 3 chapters and only section 2 present, sections 1 and
     * 3 are added.
     */
    private void ensureAudioChapters() {
        AudioSource source = app.getConfig().getAudioSources().getDefaultSource();
        if (source != null && source.getType() == AudioSourceType.FCBH) {
            boolean nt = BibleBooks.isNewTestament(currentBook.getBookId());
            int chapterCount = BibleBooks.getChapterCount(currentBook.getBookId());
            if (nt) {
                for (int i = 1; i <= chapterCount; i++) {
                    if (currentBook.getSectionByNumber(i) == null) {
                        currentBook.addSection(i, app.getConfig().getAudioSources().getDefaultSourceId());
                    }
                }
            }
        }
    }

    /**
     * Inside a book, the book's illustrations are returned whatever the name; outside a book, the
     * base lookup is used.
     */
    @Override
    protected Illustrations getStyleSheet(String name) {
        if (currentBook != null) {
            return currentBook.getIllustrations();
        } else {
            return super.getStyleSheet(name);
        }
    }

    /**
     * Inside a book or collection, the passed style sheet is ignored in favour of that context's
     * sheet. The context's settings are also marked non-default, which makes applyStyleFonts
     * process a book. Outside both, the base behaviour is used unchanged.
     */
    @Override
    protected StyleRule getOrCreateStyle(String selector, StyleSheet stylesheet) {
        StyleRule rule;
        LayoutSettings defStyle;
        if (currentBook != null) {
            rule = super.getOrCreateStyle(selector, currentBook.getLayoutSettings().getStyleSheet());
            defStyle = currentBook.getLayoutSettings();
        } else if (currentCollection != null) {
            rule = super.getOrCreateStyle(selector, currentCollection.getDefaultStyle().getStyleSheet());
            defStyle = currentCollection.getDefaultStyle();
        } else {
            return super.getOrCreateStyle(selector, stylesheet);
        }
        defStyle.setDefault(false);
        return rule;
    }

    @Override
    protected void startElement(String tag, Attributes attrs) {
        // The base handler sees every tag first; the branches below handle only tags this handler
        // knows.
        super.startElement(tag, attrs);

        if (tag.equals("books")) {
            String id = attrs.getValue("id");
            // Default settings point at the new collection, so setting elements that come before
            // any book apply to the collection.
            currentCollection = app.addBookCollection(id);
            String lang = attrs.getValue("lang");
            if (StringUtil.isNotEmpty(lang)) {
                currentCollection.setGlossaryText(lang);
            }
            currentSettings = currentCollection.getDefaultStyle();
        } else if (tag.equals("book")) {
            String bookid = attrs.getValue("id");
            // A book element without an id creates nothing and leaves currentBook unchanged.
            if (bookid != null)
            {
                currentBook = currentCollection.addBook(bookid);
                String booktype = attrs.getValue("type");
                if (booktype != null) {
                    BookType type = BookType.fromString(booktype);
                    currentBook.setBookType(type);
                } else {
                    // A missing type attribute gives DEFAULT.
                    currentBook.setBookType(BookType.DEFAULT);
                }
                String group = attrs.getValue("group");
                if (group != null) {
                    currentBook.setBookGroup(group);
                }
                String subgroup = attrs.getValue("subgroup");
                if (subgroup != null) {
                    currentBook.setBookSubgroup(subgroup);
                }
                String fmt = attrs.getValue("format");
                if (fmt != null) {
                    // "html", in any case, gives HTML, and any other format value gives SFM.
                    MarkupFormat imtFmt = fmt.equalsIgnoreCase("html") ? MarkupFormat.HTML : MarkupFormat.SFM;
                    currentBook.setFormat(imtFmt);
                }
            }
        } else if (tag.equals("book-collection-name") || tag.equals("book-collection-abbrev")) {
            // The lang is held until the end tag, which stores the text under it.
            collectionLang = attrs.getValue("lang");
        } else if (tag.equals("styles-info")) {
            // Inside a book, styles-info targets the book's layout settings; otherwise it targets
            // the collection default. Outside both, the previous target stays.
            if (currentBook != null) {
                currentSettings = currentBook.getLayoutSettings();
            } else if (currentCollection != null) {
                currentSettings = currentCollection.getDefaultStyle();
            }
        } else if (tag.equals("text-direction") && currentSettings != null) {
            String value = attrs.getValue("value");
            // A missing or empty value leaves the settings untouched and keeps them default.
            if (!StringUtil.isNotEmpty(value)) {
                return;
            }
            TextDirection dir = TextDirection.fromString(value);
            currentSettings.setTextDirection(dir);
            currentSettings.setDefault(false);
            directionSet = true;
        } else if (tag.equals("text-font") && currentSettings != null) {
            String family = attrs.getValue("family");
            if (!StringUtil.isNotEmpty(family)) {
                return;
            }
            currentSettings.setFontFamily(family);
            currentSettings.setDefault(false);
        } else if (tag.equals("text-size") && currentSettings != null) {
            String size = attrs.getValue("value");
            if (!StringUtil.isNotEmpty(size)) {
                return;
            }
            // The size text is converted by StringUtil.toInt and then marks the settings
            // non-default.
            int fontsize = StringUtil.toInt(size);
            currentSettings.setFontSize(fontsize);
            currentSettings.setDefault(false);
        } else if (tag.equals("numeral-system") && currentSettings != null) {
            String numsys = attrs.getValue("value");
            if (!StringUtil.isNotEmpty(numsys)) {
                return;
            }
            currentSettings.setNumeralSystem(NumeralUtil.getNumeralSystem(numsys));
            currentSettings.setDefault(false);
        } else if (tag.equals("language-code") && currentSettings != null) {
            String langcode = attrs.getValue("value");
            if (!StringUtil.isNotEmpty(langcode)) {
                return;
            }
            currentSettings.setLanguageCode(langcode);
            currentSettings.setDefault(false);
        } else if (tag.equals("keyboard-id") && currentSettings != null) {
            String keybrd = attrs.getValue("value");
            if (!StringUtil.isNotEmpty(keybrd)) {
                return;
            }
            currentSettings.setKeyboardId(keybrd);
            currentSettings.setDefault(false);
        } else if (tag.equals("audio")) {
            // Both audio targets are reset, so filename tags inside this element cannot reach a
            // previous section or track.
            currentAudio = null;
            currentAudioTrack = null;
            if (currentBook != null) {
                // The chapter attribute overrides the last page number. A result of -1, with no
                // attribute and no earlier page, leaves both targets null, so the element's
                // filenames are dropped.
                int chapter = currentPage;
                String num = attrs.getValue("chapter");
                if (num != null) {
                    chapter = StringUtil.toInt(num);
                }
                if (chapter >= 0) {
                    // Marks that audio sections exist, which stops endDocument from clearing a
                    // lone NONE source.
                    currentAudio = currentBook.addEmptySection(chapter);
                    audioChapterSet = true;
                }
                if (currentAudio != null) {
                    String bkgd = attrs.getValue("background");
                    if (bkgd != null) {
                        currentAudio.setBackground(AudioBackground.fromString(bkgd));
                    }
                }
                if (currentAudio != null) {
                    String dur = attrs.getValue("duration");
                    if (dur != null) {
                        currentAudio.setDuration(dur);
                    }
                }
            } else {
                // Outside a book, each audio element adds a new app-level track with an empty
                // name.
                currentAudioTrack = app.addAudioTrack("");
            }
        }
        else if (tag.equals("audio-story-book")) {
            // Outside a book this tag is ignored.
            if (currentBook != null) {
                String mode = attrs.getValue("mode");
                if (mode != null) {
                  currentBook.setAudioMode(AudioMode.fromString(mode));
                }
            }
        }
        else if (tag.equals("count")) {
            // Chapters and intros both grow the collection's offset count; for example, chapters 5
            // and intro 1 add 6. Integer.parseInt throws NumberFormatException on non-numeric
            // text.
            String num = attrs.getValue("chapters");
            if (num != null) {
                int number = Integer.parseInt(num);
                currentBook.setChapterCount(number);
                currentCollection.addToOffsetCount(number);
            }
            num = attrs.getValue("intro");
            if (num != null) {
                int number = Integer.parseInt(num);
                currentBook.setIntroCount(number);
                currentCollection.addToOffsetCount(number);
            }
        } else if (tag.equals("chapter-numbers")) {
            String val = attrs.getValue("value");
            if (StringUtil.isNotEmpty(val)) {
                // Empty values are ignored, but audio-chapters accepts any non-null value,
                // including "".
                currentBook.setVisiblePages(val);
            }
        } else if (tag.equals("audio-chapters")) {
            String val = attrs.getValue("value");
            if (val != null) {
                currentBook.setPageRange(val);
            }
        } else if (tag.equals("epub")) {
            // Outside a book or collection there is no epub target, and currentEpub keeps its
            // previous value.
            if (currentBook != null) {
                currentEpub = currentBook.getEpubOptions();
            } else if (currentCollection != null) {
                currentEpub = currentCollection.getEpubOptions();
            } else {
                return;
            }
        } else if (tag.equals("feature")) {
            // The grandparent tag picks the destination. Under main, features go to the app
            // config, with input-buttons handled separately. Under bc they go to collection
            // metadata, under epub to the app's epub features even inside a book, and under layout
            // to the open layout. Otherwise they go to the current book. A feature with no target,
            // or missing its name or value, is dropped.
            String name = attrs.getValue("name");
            String val = attrs.getValue("value");
            if (name != null && val != null) {
                AttributeMap destAttrs = null;
                String nodeName = getGrandparentTag();
                if (nodeName.equals("main")) {
                    if (name.equals("input-buttons")) {
                        app.getConfig().setInputButtons(val);
                    } else {
                        app.getConfig().setFeature(name, val);
                    }
                    return;
                } else if (nodeName.equals("bc") && currentCollection != null) {
                    destAttrs = currentCollection.getMetadata();
                } else if (nodeName.equals("epub")) {
                    destAttrs = app.getConfig().getEpubFeatures();
                } else if (nodeName.equals("layout") && currentLayout != null) {
                    destAttrs = currentLayout.getFeatures();
                } else if (currentBook != null) {
                    destAttrs = currentBook.getFeatures();
                } else {
                    return;
                }
                destAttrs.setAttribute(name, val);
            }
        } else if (tag.equals("file")) {
            // Media file references are recorded only inside a book; obf and index are optional
            // and are set only when non-empty.
            String val = attrs.getValue("name");
            if (StringUtil.isNotEmpty(val)) {
                if (currentBook != null) {
                    FileRef fileref = currentBook.getMediaFiles().addFile(val);
                    val = attrs.getValue("obf");
                    if (StringUtil.isNotEmpty(val)) {
                        fileref.setObfuscation(val);
                    }
                    val = attrs.getValue("index");
                    if (StringUtil.isNotEmpty(val)) {
                        fileref.setIndex(val);
                    }
                }
            }
        } else if ((tag.equals("f") || tag.equals("filename") || tag.equals("background-filename")) ) {
            // These attributes are buffered for the end tag. They are overwritten by every
            // filename-type start tag, so their values never carry from one file to the next.
            audioFileId = attrs.getValue("id");
            audioSrc = attrs.getValue("src");
            String val = attrs.getValue("len");
            if (StringUtil.isInteger(val)) {
                audioLength = StringUtil.toInt(val);
            } else {
                audioLength = 0;
            }
            val = attrs.getValue("volume");
            if (StringUtil.isInteger(val)) {
                audioVolume = StringUtil.toInt(val);
            } else {
                audioVolume = 100;
            }
            audioObf = attrs.getValue("obf");
        } else if (tag.equals("footer")) {
            // Opening a footer starts an empty markup buffer, which the inline tags below append
            // to.
            collectionLang = attrs.getValue("lang");
            if (collectionLang == null) {
                collectionLang = "";
            }
            pendingMarkup = "";
        } else if (tag.equals("a")) {
            String file = attrs.getValue("href");
            // Text collected before an inline tag is placed ahead of its opening tag; the end tag
            // appends the element text and the closing tag. The href is inserted as given, without
            // escaping.
            pendingMarkup += getPendingText() + "<a href=\"" + file + "\">";
        } else if (tag.equals("b")) {
            pendingMarkup += getPendingText() + "<b>";
        } else if (tag.equals("i")) {
            pendingMarkup += getPendingText() + "<i>";
        } else if (tag.equals("u")) {
            pendingMarkup += getPendingText() + "<u>";
        } else if (tag.equals("marker")) {
            // Markers need both name and type. getOrAddStyle creates the entry before the scope
            // check, so a marker with another scope is still registered, but without flags.
            String name = attrs.getValue("name");
            String type = attrs.getValue("type");
            if (name != null && type != null) {
                EnumSet<ExtraFlag> xflags = null;
                StyleType scope = StyleType.fromString(type);
                StyleRegistry reg = app.getConfig().getStyleRegistry();
                StyleEntry entry = reg.getOrAddStyle(name, scope);
                switch (scope) {
                case CHARACTER_STYLE:
                    xflags = EnumSet.of(ExtraFlag.CHARACTER_STYLING, ExtraFlag.INLINE);
                    break;
                case PARAGRAPH_STYLE:
                    xflags = EnumSet.of(ExtraFlag.PARAGRAPH);
                    break;
                default:
                    return;
                }
                entry.setFlags(xflags);
            }
        } else if (tag.equals("layouts")) {
            String mode = attrs.getValue("default");
            if (mode != null) {
                // Sets the layout mode used when none is chosen.
                app.getConfig().getLayouts().setDefaultMode(LayoutMode.fromString(mode));
            }
        } else if (tag.equals("layout")) {
            String mode = attrs.getValue("mode");
            if (mode != null) {
                // Unknown modes can leave currentLayout null, and then enabled is not read.
                currentLayout = app.getConfig().getLayouts().getLayout(LayoutMode.fromString(mode));
                if (currentLayout != null) {
                    String ena = attrs.getValue("enabled");
                    if (ena != null) {
                        // Boolean.parseBoolean returns true only for "true" in any case; any other
                        // text disables the layout.
                        boolean enabled = Boolean.parseBoolean(ena);
                        currentLayout.setEnabled(enabled);
                    }
                }
            }
        } else if (tag.equals("layout-collection")) {
            // Accepts either an 'id' or a 'name' attribute.
            String id = attrs.getValue("id");
            String type = attrs.getValue("type");
            if (id != null) {
                // A missing type means MAIN. An id is used directly, while a name is queued for
                // endDocument to resolve.
                LayoutCollectionType colltype = type != null ? LayoutCollectionType.fromString(type) : LayoutCollectionType.MAIN;
                currentLayout.getCollections().addCollection(colltype, id);
            } else {
                String name = attrs.getValue("name");
                if (name != null) {
                    LayoutCollectionType colltype = type != null ? LayoutCollectionType.fromString(type) : LayoutCollectionType.MAIN;
                    BookSelection selection = currentLayout.getCollections().addCollection(colltype, name);
                    // The collection id is resolved from the name in the endDocument method below.
                    layoutCollections.add(selection);
                }
            }
        } else if (tag.equals("page")) {
            // A non-integer num leaves currentPage unchanged. The optional char is stored on that
            // page's info, created if needed.
            String num = attrs.getValue("num");
            if (StringUtil.isInteger(num)) {
                currentPage = StringUtil.toInt(num);
                String ch = attrs.getValue("char");
                if (StringUtil.isNotEmpty(ch)) {
                    currentBook.getOrCreatePageInfo(currentPage).setCharacter(ch);
                }
            }
        } else if (tag.equals("portions")) {
            // Hidden pages are set only inside a book and only from a non-empty value.
            if (currentBook != null) {
                String val = attrs.getValue("value");
                if (StringUtil.isNotEmpty(val)) {
                    currentBook.setHiddenPages(val);
                }
            }
        } else if (tag.equals("image-motion")) {
            // Both start and end are required; the motion is attached to the page last set by a
            // page element.
            String start = attrs.getValue("start");
            String end = attrs.getValue("end");
            if (start != null && end != null) {
                ImageMotion motion = new ImageMotion(start, end);
                currentBook.getOrCreatePageInfo(currentPage).setImageMotion(motion);
            }
        } else if (tag.equals("verse-mapping")) {
            String from = attrs.getValue("from");
            String to = attrs.getValue("to");
            // Mappings go to the book's layout engine only when both ends are non-empty and a book
            // is open.
            if (currentBook != null && StringUtil.isNotEmpty(from) && StringUtil.isNotEmpty(to)) {
                currentBook.getLayoutEngine().addMapping(from, to);
            }
        } else if (tag.equals("bookshelf") && currentCollection != null) {
            // currentCollection points to the parent book collection we are in.
            String name = attrs.getValue("id");
            if (name != null) {
                currentCollection.setName(name);
            }
        }
    }

    /**
     * Shares the publication with the base handler as well, so both work on the same object.
     */
    public void setApp(Publication app) {
        this.app = app;
        setAppBase(app);
    }

    @Override
    protected void endElement(String tag, String contents) {
        // The base handler runs first, before the tag-specific handling below.
        super.endElement(tag, contents);

        if (tag.equals("book")) {
            if (currentBook == null) {
                return;
            }
            // Missing audio chapters are filled in only outside editor mode.
            if (!app.isEditorMode()) {
                ensureAudioChapters();
            }
            // A one-chapter book that has sections but no audio mode becomes SINGLE_FILE; an
            // explicit mode is left alone.
            if (!currentBook.getSections().isEmpty() && currentBook.getChapterCount() == 1 && currentBook.getAudioMode() == AudioMode.NONE) {
                // A single-chapter book with audio uses a single audio file.
                currentBook.setAudioMode(AudioMode.SINGLE_FILE);
            }
            // Clearing settings means that setting elements between books are ignored until the
            // next styles-info or books.
            currentBook = null;
            currentSettings = null;
        } else if (tag.equals("books")) {
            currentCollection = null;
            currentSettings = null;
        } else if (tag.equals("book-collection-name") || tag.equals("book-collection-abbrev")) {
            if (currentCollection == null) {
                return;
            }
            // A missing lang falls back to Titles.DEFAULT. A name goes to the primary text and an
            // abbreviation to the glossary text.
            String lang = StringUtil.isNotEmpty(collectionLang) ? collectionLang : Titles.DEFAULT;
            Titles col = (tag.equals("book-collection-name")) ? currentCollection.getPrimaryText() : currentCollection.getGlossaryText();
            col.setText(lang, contents);
        } else if (tag.equals("canon-name")) {
            if (currentCollection != null) {
                // Each canon-name replaces the collection's canon name with a new one holding this
                // element's text.
                CanonName name = new CanonName();
                name.setName(contents);
                currentCollection.setCanonName(name);
            }
        } else if (tag.equals("audio")) {
            currentAudio = null;
        } else if (tag.equals("audio-image-filename")) {
            if (currentBook != null) {
                currentBook.setAudioImageFilename(contents);
            }
        } else if (tag.equals("name")) {
            // A name directly under book renames the book; under additional-names it is added to
            // the book's list of extra names.
            if (getParentTag().equals("book")) {
                if (currentBook != null) {
                    currentBook.setName(contents);
                }
            } else if (getParentTag().equals("additional-names")) {
                currentBook.getAdditionalNames().add(contents);
            }
        } else if (tag.equals("abbrev")) {
            if (getParentTag().equals("book") && currentBook != null) {
                currentBook.setAbbreviation(contents);
            }
        } else if (tag.equals("group")) {
            if (getParentTag().equals("book") && currentBook != null) {
                currentBook.setBookGroup(contents);
            }
        } else if (tag.equals("sub-group")) {
            if (getParentTag().equals("book") && currentBook != null) {
                currentBook.setBookSubgroup(contents);
            }
        } else if (tag.equals("source")) {
            if (getParentTag().equals("book") && currentBook != null) {
                currentBook.setSource(contents);
            }
        } else if (tag.equals("footer")) {
            // Text is stored only when a language is set. "line1\nline2", written with a literal
            // backslash-n, becomes two lines. A book's footers take precedence over the
            // collection's, and with neither open the text is dropped.
            if (collectionLang != null) {
                pendingMarkup += contents;
                // Turn escaped "\n" sequences into real newlines.
                String val = pendingMarkup.replace("\\n", "\n");
                ExtraData xdata;
                if (currentBook != null) {
                    xdata = currentBook.getFooters();
                } else if (currentCollection != null) {
                    xdata = currentCollection.getFooters();
                } else {
                    return;
                }
                xdata.setText(collectionLang, val);
            }
        } else if (tag.equals("a")) {
            // The element's own text and the closing tag are appended, and the pending text is
            // cleared after each inline tag closes.
            pendingMarkup += contents + "</a>";
            clearPendingText();
        } else if (tag.equals("b")) {
            pendingMarkup += contents + "</b>";
            clearPendingText();
        } else if (tag.equals("i")) {
            pendingMarkup += contents + "</i>";
            clearPendingText();
        } else if (tag.equals("u")) {
            pendingMarkup += contents + "</u>";
            clearPendingText();
        } else if (tag.equals("f") || tag.equals("filename")) {
            // Under book, the text is the book's file name. Under audio, a track is built from the
            // buffered attributes, with the default source id used when src is missing or empty.
            if (getParentTag().equals("book")) {
                if (currentBook != null) {
                    currentBook.setFilename(contents);
                }
            } else if (getParentTag().equals("audio")) {
                if (StringUtil.isEmpty(audioSrc)) {
                    audioSrc = app.getConfig().getAudioSources().getDefaultSourceId();
                }
                AudioTrack track = null;
                if (currentAudio != null) {
                    // An id makes a new phrase track and switches the book to FILE_PER_PHRASE;
                    // without one, the section's main track is filled in.
                    if (StringUtil.isNotEmpty(audioFileId)) {
                        track = currentAudio.addPhraseTrack();
                        track.setId(audioFileId);
                        if (currentBook != null && currentBook.getAudioMode() != AudioMode.FILE_PER_PHRASE) {
                            currentBook.setAudioMode(AudioMode.FILE_PER_PHRASE);
                        }
                    } else {
                        track = currentAudio.getMainTrack();
                    }
                    track.setLength(audioLength);
                    track.setVolume(audioVolume);
                    track.setSource(audioSrc);
                    track.setFilename(contents);
                    if (StringUtil.isNotEmpty(audioObf)) {
                        // A non-empty obf value is added to the track as a second file, flagged
                        // true.
                        track.addFile(audioObf, true);
                    }
                } else if (currentAudioTrack != null) {
                    // For an app-level track, the file is added with flag false and no volume is
                    // applied.
                    currentAudioTrack.setSource(audioSrc);
                    currentAudioTrack.setLength(audioLength);
                    currentAudioTrack.addFile(contents, false);
                    track = currentAudioTrack;
                    if (StringUtil.isNotEmpty(audioObf)) {
                        track.addFile(audioObf, true);
                    }
                }
            }
            // src is cleared so a later background-filename without src falls back to the default
            // source.
            audioSrc = null;
        } else if (tag.equals("background-filename")) {
            if (currentAudio != null) {
                // The background track gets length, volume, file name and optional obf file, with
                // the default source used when src is empty.
                AudioTrack track = currentAudio.getBackgroundTrack();
                track.setLength(audioLength);
                track.setVolume(audioVolume);
                track.setFilename(contents);
                if (StringUtil.isNotEmpty(audioObf)) {
                    track.addFile(audioObf, true);
                }
                if (StringUtil.isEmpty(audioSrc)) {
                    audioSrc = app.getConfig().getAudioSources().getDefaultSourceId();
                }
                track.setSource(audioSrc);
            }
        } else if (tag.equals("cover-filename")) {
            // Uses whichever epub options were opened last.
            if (currentEpub != null) {
                currentEpub.setCoverFilename(contents);
            }
        } else if (tag.equals("tf") || tag.equals("timing-filename")) {
            if (currentAudio != null) {
                currentAudio.setTimingFilename(contents);
            }
        } else if (tag.equals("contents-filename")) {
            app.getContents().setFilename(contents);
        } else if (tag.equals("image-filename")) {
            // The image goes to the page info of the page last set by a page element.
            currentBook.getOrCreatePageInfo(currentPage).setImageFilename(contents);
        } else if (tag.equals("song-index-by-number-filename")) {
            if (currentBook != null) {
                currentBook.setSongIndexByNumberFilename(contents);
            }
        } else if (tag.equals("song-index-by-title-filename")) {
            if (currentBook != null) {
                currentBook.setSongIndexByTitleFilename(contents);
            }
        } else if (tag.equals("layout")) {
            currentLayout = null;
        }
    }

    @Override
    protected TextSettings getCurrentTexts()
    {
        // The book's texts are preferred, then the collection's; outside both the result is null.
        return currentBook != null ? currentBook.getTextSettings() : currentCollection != null ? currentCollection.getTextSettings() : null;
    }

    @Override
    protected FeatureSet getFeatureSet(String name) {
        // The base lookup always runs, but "sync" is replaced by the config's sync features.
        FeatureSet options = super.getFeatureSet(name);
        return StringUtil.isNotEmpty(name) && name.equals("sync") ? app.getConfig().getSyncFeatures() : options;
    }

    @Override
    protected StyleCollection getStyleCollection(String name)
    {
        // Only "main" and "books" are recognised; any other name gives null.
        if (name.equals("main")) {
            return app.getConfig().getStyleCollection();
        } else if (name.equals("books")){
            return app.getConfig().getBookStyles();
        }
        return null;
    }

    @Override
    public void endDocument()
    {
        // The post-processing steps that follow depend on their order.
        super.endDocument();

        // Without any audio chapters, drop a lone audio source of type NONE.
        if (!audioChapterSet) {
            AudioSources audio = app.getConfig().getAudioSources();
            if (audio.size() == 1) {
                AudioSource source = audio.get(0);
                if (source.getType() == AudioSourceType.NONE) {
                    audio.clear();
                }
            }
        }
        // Ids are assigned before the name lookup below, so a matched collection has an id to
        // copy.
        app.assignMissingBookCollectionIds();
        applyStyleFonts();
        registerStyles(); // After all styles have been loaded, then add any new ones to the old list
        // Now at the end of the processing, all collections can be attached to
        // each layout collection.
        if (!layoutCollections.isEmpty()) {
            // Each queued selection takes the id of the collection with its name; an unmatched
            // name leaves the selection unchanged.
            for (BookSelection selection : layoutCollections) {
                String name = selection.getName();
                BookCollection collection = app.findBookCollectionByName(name);
                if (collection != null) {
                    selection.setId(collection.getId());
                }
            }
        }
        // Runs last, after collections, ids and styles are complete.
        applySettings();
    }

    public Publication getApp() {
        return app;
    }
}
