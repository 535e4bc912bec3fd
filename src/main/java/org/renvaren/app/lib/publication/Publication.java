package org.renvaren.app.lib.publication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.AppBase;
import org.renvaren.app.lib.common.lang.LanguageInfo;
import org.renvaren.app.lib.common.lang.Transliterator;
import org.renvaren.app.lib.common.styles.AttributeMap;
import org.renvaren.app.lib.common.styles.ResourceItem;
import org.renvaren.app.lib.common.styles.TextSettings;
import org.renvaren.app.lib.common.styles.UserPreferences;
import org.renvaren.app.lib.common.styles.settings.SettingsList;
import org.renvaren.app.lib.common.styles.themes.PropertySet;
import org.renvaren.app.lib.common.styles.themes.StyleCollection;
import org.renvaren.app.lib.common.styles.themes.StyleProperty;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.scripture.audio.AudioSync;
import org.renvaren.app.lib.scripture.config.BookSelection;
import org.renvaren.app.lib.scripture.config.Layout;
import org.renvaren.app.lib.scripture.config.Project;
import org.renvaren.app.lib.scripture.config.StyleDefaults;
import org.renvaren.app.lib.html.LayoutMode;
import org.renvaren.app.lib.scripture.contents.MarkupTracker;

public class Publication extends AppBase {
	/**
	 * The list, map and tracker are created before reset() runs, because reset clears the list and
	 * map and resets the project.
	 */
	public Publication(String id) {
		super();
		
		project = new Project(id);
		bookCollections = new ArrayList<BookCollection>();
		bookCollectionsById = new HashMap<String, BookCollection>();
		contents = new MarkupTracker();
		reset();
	}

	/**
	 * For example, collection "C01" and book "GEN" give "C01-GEN-". Either argument being null
	 * gives "", so callers can prepend the result without a check.
	 */
	public static String makeKey(BookCollection book, Book chapter) {
		String key = "";
		
		if (book != null && chapter != null)
			key = book.getId() + "-" + chapter.getBookId() + "-";
		
		return key;
	}
	
	protected static String localize(String id) {
		return Localizer.INSTANCE.translate(id);
	}
	
	public boolean hasBookCollections() {
		return !bookCollections.isEmpty();
	}

	public Book getFirstBookOfCurrentCollection() {
		Book book = null;
		BookCollection bk = getCurrentBookCollection();
		if (bk != null) {
			book = bk.getFirstBook();
		}
		return book;
	}

	/**
	 * The list is created on first use and then reused. reset sets it back to null, so the next
	 * call starts a fresh empty list.
	 */
	public List<BookCollection> getSelectedBookCollections() {
		if (selectedBookCollections == null) {
			selectedBookCollections = new ArrayList<BookCollection>();
		}
		
		return selectedBookCollections;
	}

	/**
	 * The first selected collection wins. With no selection this falls back to the first loaded
	 * collection, or null when none are loaded.
	 */
	public BookCollection getCurrentBookCollection() {
		BookCollection book;
		
		if (!getSelectedBookCollections().isEmpty())
			book = getSelectedBookCollections().get(0);
		else
			book = getFirstBookCollection();
		
		return book;
	}

	public Book getCurrentBook() {
		return currentBook;
	}
	
	public boolean hasCurrentBook() {
		return currentBook != null;
	}

	/**
	 * This result gates the glossary entries built in buildSettings and addNoteOptions.
	 */
	public boolean hasGlossary() {
		boolean hasFlagged = false;
		
		for (BookCollection book : getBookCollections()) {
			if (book.hasGlossary()) {
				hasFlagged = true;
				break;
			}
		}
		
		return hasFlagged;
	}
	
	public Entry getCurrentPage() {
		return currentPage;
	}

	/**
	 * When no page is current, this falls back to the current book's introduction. It returns null
	 * when neither exists.
	 */
	public Entry getEffectivePage() {
		Entry verse = getCurrentPage();
		
		if (verse == null) {
			Book chapter = getCurrentBook();
			if (chapter != null && chapter.hasIntroduction())
				verse = chapter.getIntroduction();
		}
		
		return verse;
	}

	public String getCurrentReference() {
		return currentReference;
	}

	public boolean hasCurrentReference() {
		return StringUtil.isNotEmpty(currentReference);
	}

	/**
	 * Each collection lacking an id gets "C" plus a counter padded by zeroPad to width 2. The
	 * counter starts at the collection's 1-based position and climbs past ids already in use; for
	 * example, the second collection tries counter 2 and moves on to 3 if that id is taken.
	 */
	public void assignMissingBookCollectionIds() {
		int num = 0;
		
		for (BookCollection book : bookCollections) {
			num++;
			
			if (!book.hasId()) {
				String id;
				StringBuilder sb;
				
				sb = new StringBuilder();
				sb.append("C");
				while (true) {
					sb.append(StringUtil.zeroPad(num, 2));
					id = sb.toString();
					
					if (!hasBookCollectionId(id))
						break;
					
					// The counter stays advanced for the rest of the loop, so later collections
					// start from the higher number.
					num++;
					sb = new StringBuilder();
					sb.append("C");
				}
				
				book.setId(id);
				// The map is cleared so that no entry keyed under the old, missing id survives.
				// findBookCollectionById then finds renamed collections by scanning the list.
				bookCollectionsById.clear();
			}
		}
	}

	public BookCollection getFirstBookCollection() {
		if (bookCollections.size() > 0)
			return bookCollections.get(0);
		
		return null;
	}

	public List<Note> getSearchResults() {
		return searchResults;
	}

	public boolean hasSearchResults() {
		return searchResults != null && !searchResults.isEmpty();
	}

	/**
	 * This replaces the list instead of clearing it, so a list handed out earlier by
	 * getSearchResults is left unchanged.
	 */
	public void resetSearchResults() {
		searchResults = new ArrayList<Note>();
	}

	public UserPreferences getPreferences() {
		return preferences;
	}

	/**
	 * For every book group name with no style yet, a style is added and every project style
	 * property gets its default value from the project's default theme.
	 */
	public void addMissingBookGroupProperties() {
		for (BookCollection book : getBookCollections()) {
			List<String> groupNames = book.getBookGroups();
			StyleCollection styles = getProject().getBookStyles();
			
			for (String groupName : groupNames) {
				if (getProject().getBookStyles().contains(groupName))
					continue;
				
				PropertySet properties = styles.addStyle(groupName);
				
				// The new style's index is its position after being added. For example, adding to
				// a collection of two styles makes size 3 and index 2.
				int defaultStyleNo = styles.size() - 1;
				for (StyleProperty element : getProject().getStyleProperties()) {
					String value = StyleDefaults.getValue(getProject().getDefaultTheme(), element.getName(), defaultStyleNo);
					properties.addEntry(element.getName(), value);
				}
			}
		}
	}

	public boolean isReady() {
		return ready;
	}

	public MarkupTracker getContents() {
		return contents;
	}

	public boolean isContentsComplete() {
		return getContents().isComplete();
	}

	/**
	 * setSelectedBookCollections reads the layout kept for the project's current layout mode and
	 * ends by resetting every book's pages.
	 */
	public void applyLayoutSelection() {
		Project project = getProject();
		LayoutMode mode = project.getLayoutMode();
		Layout layout = project.getLayouts().getLayout(mode);
	
		setSelectedBookCollections(layout);
	}

	/**
	 * Every book of every collection is asked to reset its pages. setSelectedBookCollections calls
	 * this after each change of selection.
	 */
	public void refreshBooks() {
		for (BookCollection book : getBookCollections()) {
			for (Book chapter : book.getBooks()) {
				chapter.resetPages();
			}
		}
	}

	public AudioSync getAudio() {
		return audio;
	}

	public boolean hasAudio() {
		return audio != null;
	}

	/**
	 * Only illustrations listed by the book get the makeKey prefix. For example, "map.png" listed
	 * in book GEN of collection C01 becomes "illustrations/C01-GEN-map.png", otherwise
	 * "illustrations/map.png". The book must not be null, since its list is read first.
	 */
	public String getIllustrationPath(String name, BookCollection book, Book chapter) {
		String prefix = "";
		
		if (chapter.getIllustrations().contains(name))
			prefix = makeKey(book, chapter);
		
		String path = "illustrations/" + prefix + name;
		
		return path;
	}

	/**
	 * The key is looked up in the book's features, then the collection's metadata, then the
	 * project features. The first map holding a value wins, and the project map is used even when
	 * it lacks the key.
	 */
	public String lookupStyle(BookCollection book, Book chapter, String key) {
		AttributeMap map;
		
		if (chapter != null && chapter.getFeatures().hasValue(key))
			map = chapter.getFeatures();
		else if (book != null && book.getMetadata().hasValue(key))
			map = book.getMetadata();
		else
			map = getProject().getFeatures();
		
		return map.getValue(key);
	}

	/**
	 * The text is the book's subtitle (or the raw book code when the collection lacks that book),
	 * then the start chapter, the verse text after a metadata separator defaulting to ":", and an
	 * end chapter and verse when the range spans chapters. A null collection yields "".
	 */
	public String formatReference(BookCollection book, ScriptureRef ref) {
		String reference = "";
		
		if (book != null) {
			Book chapter = book.findBook(ref.getBook());
			if (chapter != null)
				reference = chapter.getSubtitle();
			else
				reference = ref.getBook();
			
			// This flag drives the leading space and the U+200F right-to-left marks added below. A
			// Latin-script name in a right-to-left collection gets none of them.
			boolean containsRtl = book.isRightToLeft() && (!StringUtil.isLatin(reference));
			String separator = book.getMetadata().getValue("ref-chapter-verse-separator");
			if (StringUtil.isEmpty(separator))
				separator = ":";
			
			if (ref.getStartChapter() > 0) {
				String s = Integer.toString(ref.getStartChapter());
				s = book.getDefaultStyle().formatNumber(s);
				reference = (containsRtl ? " " : "") + reference + " " + s;
			}
			else if (ref.getStartChapter() == 0)
				reference = reference + " " + localize("Chapter_Introduction_Title");
			
			if (ref.hasStartVerse()) {
				String s = ref.getVerseText();
				s = book.getDefaultStyle().formatNumber(s);
				if (StringUtil.isNotEmpty(s)) {
					if (containsRtl)
						reference = reference + "\u200F" + separator + s.replace("-", "\u200F-");
					else
						reference = reference + separator + s;
				}
			}
			
			if (ref.spansChapters()) {
				String s = Integer.toString(ref.getEndChapter());
				s = book.getDefaultStyle().formatNumber(s);
				// "&#8212;" is the HTML entity for an em dash, so the reference text is meant for
				// HTML output.
				reference = reference + "&#8212;" + s;
				
				if (ref.getEndVerse() > 0) {
					if (containsRtl)
						reference = reference + "\u200F";
					reference = reference + separator + book.getDefaultStyle().formatNumber(Integer.toString(ref.getEndVerse()));
				}
			}
		}
		
		return reference;
	}

	/**
	 * Within a book, a visible page steps to the page before it, and the first page steps to the
	 * book's introduction. A page missing from the list gets index -1 and is treated like the
	 * first. A hidden page, or a book with no earlier entry, moves to the last page of the
	 * previous book. The result is null for a null page or when no previous book exists.
	 */
	public Navigation findPrevious(BookCollection book, Book chapter, Entry verse) {
		Navigation nav = null;
		
		if (verse != null) {
			if (!verse.isHidden()) {
				List<Entry> verses = getPages(chapter);
				
				if (verses != null) {
					int i = verses.indexOf(verse);
					
					if (i > 0)
						nav = new Navigation(book, chapter, verses.get(--i));
					else if (chapter.hasIntroduction())
						nav = new Navigation(book, chapter, chapter.getIntroduction());
				}
			}
			
			if (nav == null) {
				Book c = book.getPreviousBook(chapter);
				if (c != null) {
					// loadPages runs before getLastPage so that the previous book's page list is
					// built and cached first.
					loadPages(c);
					Entry v = c.getLastPage();
					nav = new Navigation(book, c, v);
				}
			}
		}
		
		return nav;
	}

	@Override
	public void reset() {
		// This clears the project, collections, selection, current position and preferences.
		// Search results, audio and the contents tracker are not touched here.
		super.reset();
		
		project.reset();
		bookCollections.clear();
		bookCollectionsById.clear();
		currentBook = null;
		currentPage = null;
		currentReference = "";
		selectedBookCollections = null;
		ready = false;
		preferences = null;
	}

	/**
	 * The shared selection list is rebuilt in place from the layout's collection ids, skipping ids
	 * that match no loaded collection. An empty result falls back to the first collection.
	 */
	public void setSelectedBookCollections(Layout layout) {
		List<BookCollection> selected = getSelectedBookCollections();
		int count = getBookCollections().size();
		
		selected.clear();		
		for (BookSelection item : layout.getCollections()) {
			BookCollection book = findBookCollectionById(item.getId());
			
			if (book != null)
				selected.add(book);
		}
		
		if (selected.isEmpty() && count > 0)
			selected.add(getBookCollections().get(0));
		
		// Any mode other than SINGLE_PANE is topped up to two collections when at least two exist.
		// With collections A and B and only B selected, A is added; with only A or only a third
		// collection selected, B is added.
		if (layout.getMode() != LayoutMode.SINGLE_PANE && selected.size() < 2 && count > 1)
			selected.add(getBookCollections().get(selected.contains(getBookCollections().get(1)) ? 0 : 1));
		
		refreshBooks();
	}

	public void setAudio(AudioSync audio) {
		this.audio = audio;
	}

	public void setCurrentBook(Book currentBook) {
		this.currentBook = currentBook;
	}

	public void setCurrentPage(Entry page) {
		currentPage = page;
	}

	public void setPreferences(UserPreferences preferences) {
		this.preferences = preferences;
	}

	/**
	 * The settings list is rebuilt from scratch. Each entry is added only when its "settings-"
	 * feature is on and the project supports it, and its default comes from the matching feature
	 * value. The order is text display, audio, navigation and layout, and the protected add hooks
	 * are called at fixed points so subclasses can change those entries.
	 */
	@Override
	protected void buildSettings(SettingsList settingsList) {
		Project project = getProject();
		AttributeMap details = project.getFeatures();
		boolean isBible = project.isBible();
		
		settingsList.clear();

		/**
		 * Text Display category 
		 */
		
		boolean hasVerseNumbers = project.hasFlag("has-verse-numbers");
		if (details.getBoolean("settings-verse-numbers") && isBible && hasVerseNumbers) {
			LanguageInfo data = settingsList.addSetting(Transliterator.CHECKBOX);
			data.setCategory("Settings_Category_Text_Display");
			data.setTitle("Settings_Verse_Numbers");
			data.setKey("verse-numbers");
			data.setDefaultChecked(details.getBoolean("show-verse-numbers"));
		}
		
		if (details.getBoolean("settings-verse-layout") && isBible && hasVerseNumbers) {
			LanguageInfo data = settingsList.addSetting(Transliterator.LIST);
			data.setCategory("Settings_Category_Text_Display");
			data.setTitle("Settings_Verse_Layout");
			data.setKey("verse-layout");
			data.setDefaultValue(details.getValue("verse-layout"));
			String[] optionNames = new String[] { "Settings_Verse_Layout_Paragraphs", "Settings_Verse_Layout_One_Per_Line" };
			String[] optionValues = new String[] { "paragraphs", "one-per-line" };
			data.setEntries(optionNames);
			data.setEntryValues(optionValues);
		}
		
		// The border checkbox default follows the user's current border choice, not a feature
		// value.
		if (details.getBoolean("settings-show-border") && project.hasBorder()) {
			LanguageInfo data = settingsList.addSetting(Transliterator.CHECKBOX);
			data.setCategory("Settings_Category_Text_Display");
			data.setTitle("Settings_Show_Border");
			data.setSummary("Settings_Show_Border_Summary");
			data.setKey("show-border");
			data.setDefaultChecked(isBorderEnabled());
		}
		
		if (details.getBoolean("settings-red-letters") && isBible) {
			LanguageInfo data = settingsList.addSetting(Transliterator.CHECKBOX);
			data.setCategory("Settings_Category_Text_Display");
			data.setTitle("Settings_Red_Letters");
			data.setSummary("Settings_Red_Letters_Summary");
			data.setKey("red-letters");
			data.setDefaultChecked(details.getBoolean("show-red-letters"));
		}
		
		if (details.getBoolean("settings-glossary-links") && isBible && hasGlossary()) {
			LanguageInfo data = settingsList.addSetting(Transliterator.CHECKBOX);
			data.setCategory("Settings_Category_Text_Display");
			data.setTitle("Settings_Glossary_Words");
			data.setKey("glossary-words");
			data.setDefaultChecked(details.getBoolean("show-glossary-words"));
		}
		
		/**
		 * Audio category 
		 */

		if (details.getBoolean("settings-audio-highlight-phrase") && project.hasFlag("has-sync-audio")) {
			LanguageInfo data = settingsList.addSetting(Transliterator.CHECKBOX);
			data.setCategory("Settings_Category_Audio");
			data.setTitle("Settings_Audio_Highlight_Phrase");
			data.setSummary("Settings_Audio_Highlight_Phrase_Summary");
			data.setKey("audio-highlight-phrase");
			data.setDefaultChecked(details.getBoolean("audio-highlight-phrase"));
		}
		
		if (details.getBoolean("settings-audio-speed") && project.hasFlag("has-audio")) {
			LanguageInfo data = settingsList.addSetting(Transliterator.LIST);
			data.setCategory("Settings_Category_Audio");
			data.setTitle("Settings_Audio_Speed");
			data.setKey("audio-speed");
			data.setDefaultValue("1.0");
			// There are eight speeds. The 1.0 entry uses a localized label key instead of "1.0x"
			// and matches the default value.
			String[] names = new String[8];
			String[] values = new String[8];
			names[0] = "0.4x";
			values[0] = "0.4";
			names[1] = "0.6x";
			values[1] = "0.6";
			names[2] = "0.7x";
			values[2] = "0.7";
			names[3] = "0.8x";
			values[3] = "0.8";
			names[4] = "Settings_Audio_Speed_Normal";
			values[4] = "1.0";
			names[5] = "1.2x";
			values[5] = "1.2";
			names[6] = "1.4x";
			values[6] = "1.4";
			names[7] = "1.6x";
			values[7] = "1.6";
			data.setEntries(names);
			data.setEntryValues(values);
		}
		
		// This hook is called here so its audio entry lands after the other audio entries and
		// before navigation.
		addSectionOptions(settingsList, details);

		/**
		 * Navigation category 
		 */
		
		if (details.getBoolean("settings-book-selection") && isBible && project.hasFlag("has-multiple-books")) {
			LanguageInfo data = settingsList.addSetting(Transliterator.LIST);
			data.setCategory("Settings_Category_Navigation");
			data.setTitle("Settings_Book_Selection");
			data.setKey("book-selection");
			data.setDefaultValue(details.getValue("book-select"));
			String[] optionNames = new String[] { "Settings_Book_Selection_List", "Settings_Book_Selection_Grid" };
			String[] optionValues = new String[] { "list", "grid" };
			data.setEntries(optionNames);
			data.setEntryValues(optionValues);
		}
		
		if (details.getBoolean("settings-verse-selection") && isBible && hasVerseNumbers) {
			LanguageInfo data = settingsList.addSetting(Transliterator.CHECKBOX);
			data.setCategory("Settings_Category_Navigation");
			data.setTitle("Settings_Verse_Selection");
			data.setKey("verse-selection");
			data.setDefaultChecked(details.getBoolean("show-verse-selector"));
		}

		addBookOptions(settingsList, details);
		addLayoutOptions(settingsList, details);
		addNoteOptions(settingsList, details);
		addStyleOptions(settingsList, details);
	}

	// Audio of a chapter: go on to the next chapter when one ends
	protected void addSectionOptions(SettingsList settingsList, AttributeMap details) {
		Project project = getProject();
		
		if (details.getBoolean("settings-audio-goto-next-chapter") && project.hasFlag("has-audio")) {
			LanguageInfo data = settingsList.addSetting(Transliterator.CHECKBOX);
			data.setCategory("Settings_Category_Audio");
			data.setTitle("Settings_Audio_Goto_Next_Chapter");
			data.setKey("audio-goto-next-chapter");
			data.setDefaultChecked(details.getBoolean("audio-goto-next-chapter"));
		}
	}

	// Swiping past the last chapter of a book goes on to the next book
	protected void addBookOptions(SettingsList settingsList, AttributeMap details) {
		Project project = getProject();
		
		if (details.getBoolean("settings-book-swipe-between-books") && project.hasFlag("has-multiple-books")) {
			LanguageInfo data = settingsList.addSetting(Transliterator.CHECKBOX);
			data.setCategory("Settings_Category_Navigation");
			data.setTitle("Settings_Book_Swipe_Between_Books");
			data.setKey("book-swipe-between-books");
			data.setDefaultChecked(details.getBoolean("book-swipe-between-books"));
		}
	}

	// Layout of the book selector: group titles between the books
	protected void addLayoutOptions(SettingsList settingsList, AttributeMap details) {
		if (details.getBoolean("settings-book-group-titles") && getProject().hasFlag("has-multiple-books")) {
			LanguageInfo data = settingsList.addSetting(Transliterator.CHECKBOX);
			data.setCategory("Settings_Category_Navigation");
			data.setTitle("Settings_Book_Group_Titles");
			data.setKey("book-group-titles");
			data.setDefaultChecked(details.getBoolean("book-group-titles"));
		}
	}

	// The glossary among the books of the book selector
	protected void addNoteOptions(SettingsList settingsList, AttributeMap details) {
		if (details.getBoolean("settings-show-glossary") && hasGlossary()) {
			LanguageInfo data = settingsList.addSetting(Transliterator.CHECKBOX);
			data.setCategory("Settings_Category_Navigation");
			data.setTitle("Settings_Show_Glossary");
			data.setKey("book-show-glossary");
			data.setDefaultChecked(details.getBoolean("book-show-glossary"));
		}
	}

	// Direction (style) of the app's screens (0 left to right, 1 right to left, as "layout-direction")
	protected void addStyleOptions(SettingsList settingsList, AttributeMap details) {
		if (details.getBoolean("settings-layout-direction")) {
			LanguageInfo data = settingsList.addSetting(Transliterator.LIST);
			data.setCategory("Settings_Category_Layout");
			data.setTitle("Settings_Layout_Direction");
			data.setKey("app-layout-direction");
			String value = details.getValue("layout-direction");
			// An empty layout-direction feature defaults to "0", left to right, the first of the
			// two values offered.
			data.setDefaultValue(StringUtil.isNotEmpty(value) ? value : "0");
			String[] optionNames = new String[] { "Settings_Layout_Direction_LTR", "Settings_Layout_Direction_RTL" };
			String[] optionValues = new String[] { "0", "1" };
			data.setEntries(optionNames);
			data.setEntryValues(optionValues);
		}
	}

	// The user has not switched the page border off
	public boolean isBorderEnabled() {
		// shouldShowBorder starts from this result before applying book-level overrides.
		AttributeMap userSettings = getProject().getUserSettings();
		return !userSettings.hasValue("border-enabled") || userSettings.getBoolean("border-enabled");
	}

	/**
	 * A book's show-border feature (show-border-intro for a hidden page) overrides the user
	 * setting when it reads yes/true or no/false. Any other value, or a null book, leaves the user
	 * setting in place.
	 */
	public boolean shouldShowBorder(Book chapter, Entry page) {
		boolean result = isBorderEnabled();
		
		if (chapter != null) {
			String token;
			
			if (page != null && page.isHidden())
				token = "show-border-intro";
			else
				token = "show-border";
			
			String value = chapter.getFeatures().getValue(token);
			
			if (StringUtil.isNotEmpty(value)) {
				if (value.equals("yes") || value.equals("true"))
					result = true;
				else if (value.equals("no") || value.equals("false"))
					result = false;
			}
		}
		
		return result;
	}

	/**
	 * The book's cached page list is returned when present; otherwise loadPages builds and caches
	 * it. A null book gives null.
	 */
	public List<Entry> getPages(Book chapter) {
		List<Entry> verses = null;
		
		if (chapter != null) {
			verses = chapter.getOriginalPages();
			
			if (verses == null)
				verses = loadPages(chapter);
		}
		
		return verses;
	}

	/**
	 * A hidden page goes to the first page of the list, and a visible one to the page after it. A
	 * page missing from the list has index -1, so it also goes to the first page. At the end of
	 * the list, or on an empty list, control passes to the next book's current page after that
	 * book's pages are loaded.
	 */
	public Navigation findNext(BookCollection book, Book chapter, Entry verse) {
		Navigation nav = null;
		
		if (verse != null) {
			List<Entry> verses = getPages(chapter);
			
			if (verses != null) {
				Entry t = null;
				
				if (verse.isHidden()) {
					if (verses.isEmpty())
						t = null;
					else
						t = verses.get(0);
				}
				else {
					int i = verses.indexOf(verse);
					
					if (i >= verses.size() - 1)
						t = null;
					else
						t = verses.get(i + 1);
				}
				
				if (t != null)
					nav = new Navigation(book, chapter, t);
			}
			
			if (nav == null) {
				Book c = book.getNextBook(chapter);
				
				if (c != null) {
					loadPages(c);
					Entry t = c.getCurrentPage();
					
					nav = new Navigation(book, c, t);
				}
			}
		}
		
		return nav;
	}

	public int countPages(Book chapter) {
		List<Entry> verses = getPages(chapter);
		return verses != null ? verses.size() : 0;
	}

	/**
	 * With hide-empty-chapters enabled, only the visible pages are kept. The chosen list is stored
	 * as the book's original pages, and getPages returns it from then on without reloading.
	 */
	public List<Entry> loadPages(Book chapter) {
		List<Entry> verses = null;
		
		if (chapter != null) {
			Project project = getProject();
			
			if (project.isFeatureEnabled("hide-empty-chapters"))
				verses = chapter.getVisiblePages();
			else
				verses = chapter.getPages();
			
			chapter.setOriginalPages(verses);
		}
		
		return verses;
	}

	public void setReady(boolean value) {
		ready = value;
	}

	@Override
	public String resolveText(String key) {
		String text = super.resolveText(key);
		BookCollection book = null;
		TextSettings settings;
		
		if (key.startsWith("copyright")) {
			Pattern pattern = Pattern.compile("copyright-(\\w*)(?::(.*))?");
			Matcher matcher = pattern.matcher(key);
			if (!matcher.find())
				return text;
			String type = matcher.group(1);
			String bookId = matcher.group(2);
			
			if (!StringUtil.isNotEmpty(type))
				return text;
			
			if (StringUtil.isNotEmpty(bookId))
				book = findBookCollection(bookId);
			
			if (book == null)
				book = getFirstBookCollection();
			
			settings = book.getTextSettings();
			String styleName;
			
			if (type.equals("text"))
				styleName = "copyright-text";
			else if (type.equals("audio"))
				styleName = "copyright-audio";
			else if (type.equals("images"))
				styleName = "copyright-images";
			else
				return text;
			
			text = settings.getText(styleName);
		}
		else if (key.startsWith("license")) {
			Pattern pattern = Pattern.compile("license-(\\w*)(?::(.*))?");
			Matcher matcher = pattern.matcher(key);
			if (!matcher.find())
				return text;
			String type = matcher.group(1);
			String bookId = matcher.group(2);
			
			if (!StringUtil.isNotEmpty(type))
				return text;
			
			if (StringUtil.isNotEmpty(bookId))
				book = findBookCollection(bookId);
			
			if (book == null)
				book = getFirstBookCollection();
			
			settings = book.getTextSettings();
			String styleName;
			
			if (type.equals("text"))
				styleName = "license-text";
			else if (type.equals("audio"))
				styleName = "license-audio";
			else if (type.equals("images"))
				styleName = "license-images";
			else
				return text;

			text = settings.getText(styleName);
		}			
		
		return text;
	}

	public BookCollection findBookCollectionOf(Book chapter) {
		if (chapter != null) {
			for (BookCollection book : getBookCollections()) {
				if (book.containsBook(chapter))
					return book;
			}
		}
		
		return null;
	}

	/**
	 * The project's audio-goto-next-chapter feature is the starting value. A book's own value
	 * overrides it only when it is exactly "yes" or "no".
	 */
	public boolean shouldGotoNextChapter(Book chapter) {
		boolean result = getProject().isFeatureEnabled("audio-goto-next-chapter");
		
		if (chapter != null) {
			String prop = chapter.getFeatures().getValue("audio-goto-next-chapter");
			
			if (prop != null) {
				if (prop.equals("yes"))
					result = true;
				else if (prop.equals("no"))
					result = false;
			}
		}
		
		return result;
	}

	public boolean shouldAdvanceChapter(Book chapter) {
		return shouldGotoNextChapter(chapter);
	}

	@Override
	public Project getConfig() {
		return project;
	}

	/**
	 * The id map is tried first, then the list is scanned in order. The scan also finds
	 * collections renamed after the map was cleared, but its result is not put back into the map.
	 */
	public BookCollection findBookCollectionById(String id) {
		BookCollection book = bookCollectionsById.get(id);
		
		if (book == null) {
			for (BookCollection c : bookCollections) {
				if (c.getId().equals(id)) {
					book = c;
					break;
				}
			}
		}
		
		return book;
	}

	public BookCollection findBookCollection(String name) {
		return findBookCollectionById(name);
	}

	public boolean hasBookCollection(String name) {
		return findBookCollectionById(name) != null;
	}

	/**
	 * The result is the first collection owning a glossary or primary text resource with the given
	 * code. Glossary texts are checked before primary texts within each collection, and null is
	 * returned when nothing matches.
	 */
	public BookCollection findBookCollectionByName(String code) {
		BookCollection result = null;
		
		for (BookCollection collection : bookCollections) {
			for (ResourceItem t : collection.getGlossaryText()) {
				if (t.getCode().equals(code)) {
					result = collection;
					break;
				}
			}
			
			if (result == null) {
				for (ResourceItem t : collection.getPrimaryText()) {
					if (t.getCode().equals(code)) {
						result = collection;
						break;
					}
				}
			}

			if (result != null)
				break;
		}
		
		return result;
	}

	public void setCurrentReference(String reference) {
		currentReference = reference;
	}

	/**
	 * The new collection is mapped under the id it reports, so later lookups by that id hit the
	 * map directly.
	 */
	public BookCollection addBookCollection(String id) {
		BookCollection book = new BookCollection(id);
		bookCollections.add(book);
		
		bookCollectionsById.put(book.getId(), book);
		
		return book;
	}

	/**
	 * This scans the list rather than the map, so it sees ids assigned after the map was cleared.
	 */
	public boolean hasBookCollectionId(String id) {
		for (BookCollection book : bookCollections) {
			if (book.getId().equals(id))
				return true;
		}
		
		return false;
	}

	public Project getProject() {
		return project;
	}

	public boolean firstBookCollectionHasBooks() {
		return getFirstBookCollection() != null && getFirstBookCollection().hasBooks();
	}

	public List<BookCollection> getBookCollections() {
		return bookCollections;
	}

	private boolean ready;
	/**
	 * This stays null until getSelectedBookCollections first creates it.
	 */
	private List<BookCollection> selectedBookCollections;
	private Book currentBook;
	private Entry currentPage;
	private String currentReference;
	/**
	 * This stays null until resetSearchResults runs; hasSearchResults allows for that.
	 */
	private List<Note> searchResults;
	private UserPreferences preferences = null;
	private AudioSync audio = null;
	private Project project;
	/**
	 * The list keeps the collections in order and is what lookups fall back to.
	 */
	private List<BookCollection> bookCollections;
	/**
	 * This map only speeds up lookups by id and may be cleared at any time.
	 */
	private Map<String, BookCollection> bookCollectionsById;
	private MarkupTracker contents;
}
