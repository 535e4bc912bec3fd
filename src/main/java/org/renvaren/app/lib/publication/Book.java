/*
 * Holds one publication as pages, an optional introduction, audio sections and a per-page info
 * cache, and derives visible pages, song indexes and audio timing from them. Pages are made on
 * demand through getOrCreatePage and createPage, which index each page by number and reattach its
 * section and any cached page info. Before clear() empties the pages, it copies their character,
 * language and image motion into the info cache, so pages created later get those values back.
 * Total duration and page start offsets are computed from section durations, with 1000 added per
 * page gap, and stored in the settings map until clear() empties it. Most list and object getters
 * build their value on first call.
 */
package org.renvaren.app.lib.publication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.styles.AttributeMap;
import org.renvaren.app.lib.common.styles.AudioSource;
import org.renvaren.app.lib.common.styles.AudioSourceType;
import org.renvaren.app.lib.common.styles.FileRef;
import org.renvaren.app.lib.common.styles.Illustrations;
import org.renvaren.app.lib.common.styles.MediaFileList;
import org.renvaren.app.lib.common.styles.SettingMap;
import org.renvaren.app.lib.common.styles.TextSettings;
import org.renvaren.app.lib.common.styles.TextStore;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.common.util.TextUtil;
import org.renvaren.app.lib.publication.format.html.HtmlImporter;
import org.renvaren.app.lib.publication.format.layout.LayoutEngine;
import org.renvaren.app.lib.publication.settings.PageInfo;
import org.renvaren.app.lib.project.styles.ExtraFlag;
import org.renvaren.app.lib.scripture.config.LayoutSettings;

public class Book {
	private String bookId = "";
	private String subtitle = "";
	private String language = "";
	private String audioFile = "";
	private String fontFamily = "";
	private String altFontFamily = "";
	private String headerText = "";
	private String bookGroup = "";
	private String bookSubgroup = "";
	private String note;
	private MarkupFormat format = MarkupFormat.SFM;
	private boolean htmlImported = false;
	private ElementList frontMatter = null;
	private ElementList backMatter = null;
	private AudioSection introduction = null;
	private List<Entry> pages = null;
	/**
	 * Filtered page list built by getVisiblePages; null means it is built again on next use, which
	 * clearVisiblePages and applyPageRange trigger.
	 */
	private List<Entry> visiblePageList = null;
	private List<AudioChapter> sections = null;
	private IndexEntryList songIndex;
	private IndexEntryList alternateIndex;
	private AttributeMap features = null;
	private NoteList notes = null;
	private Illustrations illustrations = null;
	private TextStore textStore = null;
	private BookType bookType = BookType.UNDEFINED;
	private TextSettings texts = null;
	private List<String> additionalNames = null;
	private String primaryTitle;
	private String secondaryTitle;
	private LayoutEngine layoutEngine = null;
	/**
	 * Number-to-page lookup filled by createPage and getPageByNumber; clear() and applyPageRange
	 * empty it so removed pages cannot be returned from it.
	 */
	private Map<Integer, Entry> pagesByNumber = new HashMap<Integer, Entry>();
	/**
	 * Per-page character, language and image motion; clear() leaves this map intact, and
	 * createPage copies an entry back into any page created with that number.
	 */
	private Map<Integer, PageInfo> pageInfoByNumber = new HashMap<Integer, PageInfo>();
	private ExtraData footers;
	private String hiddenPages;
	/**
	 * Space-separated page selection such as "1 3-5"; when set, getVisiblePages returns every page
	 * unfiltered and addPagesFromSelection creates the listed pages.
	 */
	private String visiblePages;
	private AudioTracks epubOptions = null;
	private MediaFileList mediaFiles = null;
	private AudioMode audioMode = AudioMode.NONE;
	private LayoutSettings layoutSettings = new LayoutSettings();

	private int chapterCount;
	private int introCount;
	/**
	 * Besides general settings, this stores computed timing under "page-N" and "total-duration"
	 * keys, where a stored 0 is read as not yet computed.
	 */
	private SettingMap settings;
	private List<Entry> originalPages;
	private String pageRange;
	private String name = "";
	private String abbreviation = "";
	private String testament = "";
	private String source = "";
	private String filename = "";
	private String audioImageFilename;
	private String songIndexByNumberFilename;
	private String songIndexByTitleFilename;

	public Book() {
		layoutSettings.setEnabled(true);
		// Both counts start at -1 and keep it until a setter or setPageRange assigns them.
		chapterCount = -1;
		introCount = -1;
		settings = new SettingMap();
		originalPages = null;
	}

    public static boolean isSongBook(Book oPub) {
		return (oPub != null) && (oPub.isSongBookType());
    }

    public static boolean isPictureStory(Book oPub) {
		return (oPub != null) && (oPub.isPictureStoryType());
    }

    public static boolean isSingleFilePictureStory(Book oPub) {
		return (oPub != null) ? oPub.isPictureStorySingleFile() : false;
    }

	public void clearVisiblePages() {
		visiblePageList = null;
	}

	/**
	 * Counts the list from getVisiblePages, so hidden or audio-less pages may be excluded; 0 when
	 * no page list exists yet.
	 */
	public int getVisiblePageCount() {
		int n = 0;
		List<Entry> pages = getVisiblePages();
		if (pages != null) {
			n = pages.size();
		}
		return n;
	}

	public boolean hasIntroduction() {
		// An introduction object with no fields counts as absent, so creating one lazily through
		// getIntroduction does not by itself make this true.
		return ((introduction != null) && !introduction.getFields().isEmpty());
	}

	public boolean isGlossaryType() {
		return (bookType == BookType.GLOSSARY);
	}

	public boolean isSongBookType() {
		return (bookType == BookType.SONG_BOOK);
	}

	public boolean isPictureStoryType() {
		return (bookType == BookType.PICTURE_STORY);
	}

	public boolean hasContent() {
		// Unlike hasIntroduction, any introduction object counts here, even an empty one, so one
		// call to getIntroduction makes this true.
		return (((pages != null) && !pages.isEmpty()) || (introduction != null));
	}

	// Convenience method to add empty section
	public AudioChapter addEmptySection(int startIndex) {
		return addSection(startIndex, "");
	}

	public AudioChapter getPageSection(Entry oEntry) {
		AudioChapter oSection = null;
		// The page's own chapter is used only when the page reports audio; otherwise single-file
		// picture stories fall back to the first section, which carries timing for every page.
		if ((oEntry != null) && oEntry.hasAudio()) {
			oSection = oEntry.getAudioChapter();
		}
		if ((oSection == null) && isPictureStorySingleFile()) {
			oSection = getFirstSection();
		}
		return oSection;
	}

	public Entry getLastPage() {
		return hasPages() ? pages.get(pages.size()-1) : null;
	}

	public void setVisiblePages(String sPages) {
		visiblePages = sPages;
	}

	public AudioChapter getSectionByNumber(int index) {
		if (sections != null) {
			for (AudioChapter oSection : sections) {
				// Matches on start page rather than list position and returns the first match;
				// start page 0 is the section that getIntroduction attaches.
				if (oSection.getStartPage() == index) {
					return oSection;
				}
			}
		}
		return null;
	}

	public AudioChapter getSectionFor(Entry oEntry) {
		return isPictureStorySingleFile() ? getFirstSection() : getPageSection(oEntry);
	}

	public void setHiddenPages(String sPages) {
		hiddenPages = sPages;
	}

	public boolean hasPages() {
		return ((pages != null) && !pages.isEmpty());
	}

	public void setBookId(String id) {
		bookId = id;
	}

	public String getBookCode() {
		return BookCodes.toCode(bookId);
	}

	public void addPagesFromSelection() {
		if (StringUtil.isNotEmpty(visiblePages)) {
			// Each group is either "a-b", whose first and last integers bound an inclusive range,
			// or a single number; pages are appended in selection order and not sorted here.
			for(String oPageGroup : StringUtil.split(visiblePages, ' ')) {
				if (oPageGroup.contains("-")) {
					int startIndex = StringUtil.parseFirstInt(oPageGroup);
					int endIndex = StringUtil.parseLastInt(oPageGroup);
					for(int i = startIndex; i <= endIndex; i++) {
						getOrCreatePage(i);
					}
				}
				else {
					int nPage = StringUtil.parseFirstInt(oPageGroup);
					getOrCreatePage(nPage);
				}
			}
		}
	}

	public void setFontFamily(String name) {
		fontFamily = name;
	}

	public String getFontFamily(boolean bAlternate) {
		return bAlternate ? altFontFamily : fontFamily;
	}

	public int findPageIndexForOffset(int offset) {
		int result = 0;
		int count = getPages().size();
		// The loop counter is passed as a page number, and the result is the largest one whose
		// start offset is at or below offset, or 0 if none is. Example: page 1 starts at 0 and
		// lasts 5000, so page 2 starts at 6000; offset 3000 gives 1 and offset 7000 gives 2.
		for (int i = 1; i <= count; i++) {
			if (offset >= getPageStartOffset(i)) {
				result = i;
			}
		}
		return result;
	}

	public int getPageStartOffset(int nPage) {
		String sKey = "page-" + nPage;
		int nOffset = getSettings().getInt(sKey, 0);
		// A stored 0 and a missing key look the same, so a page whose real start is 0 is computed
		// again on each call; that computation stops at the first page.
		if (nOffset == 0) {
			nOffset = computePageOffset(nPage);
			getSettings().putInt(sKey, nOffset);
		}
		return nOffset;
	}

	public int getPageCount() {
		int count = 0;
		if (pages != null) {
			count = pages.size();
		}
		// The introduction adds one to the count only when it has fields.
		return hasIntroduction() ? count+1 : count;
	}

	public void setHeaderText(String text) {
		headerText = text;
	}

	public boolean containsVisiblePage(int pageNum) {
		List<Entry> entries = getVisiblePages();
		if (entries != null) {
			for (Entry oPage : entries) {
				if (oPage.getNumber() == pageNum) {
					return true;
				}
			}
		}
		return false;
	}

	public void setChapterCount(int n) {
		chapterCount = n;
	}

	public void setAudioFile(String sPath) {
		audioFile = sPath;
	}

	public boolean isAudioOnly() {
		return (bookType == BookType.AUDIO_ONLY);
	}

	public void setIntroCount(int n) {
		introCount = n;
	}

	public void setBookGroup(String sCode) {
		bookGroup = sCode;
	}

	public boolean hasAnyAudio() {
		boolean hasAudio = false;
		for (Entry oPage : getPages()) {
			if (oPage.hasAudio()) {
				hasAudio = true;
				break;
			}
		}
		if (!hasAudio && hasIntroduction()) {
			hasAudio = getIntroduction().hasAudio();
		}
		return hasAudio;
	}

	public int countFlaggedSections() {
		int nFlagged = 0;
		if (sections != null) {
			for (AudioChapter oSection : sections) {
				if (oSection.isFlagged()) {
					nFlagged++;
				}
			}
		}
		return nFlagged;
	}

	public String buildBookGroupId(String sMasterTitle) {
		String sBookGroupId = "";
		if (StringUtil.isNotEmpty(sMasterTitle)) {
			// Example: "New Songs" gives "Book_Group_New_Songs"; an empty title gives "".
			sBookGroupId = "Book_Group_" + sMasterTitle;
			sBookGroupId = sBookGroupId.replace(" ", "_");
		}
		return sBookGroupId;
	}

	public PageInfo getPageInfo(int nPage) {
		return pageInfoByNumber.get(nPage);
	}

	public boolean anySectionFlagged() {
		if (sections != null) {
			for (AudioChapter oSection : sections) {
				if (oSection.isFlagged()) {
					return true;
				}
			}
		}
		return false;
	}

	// Convenience function that creates PageInfo if necessary
	public PageInfo getOrCreatePageInfo(int nPage) {
		PageInfo oInfo = getPageInfo(nPage);
		if (oInfo == null) {
			oInfo = new PageInfo(nPage);
			pageInfoByNumber.put(nPage, oInfo);
		}
		return oInfo;
	}

	public String getPageId(int nPage) {
		return formatPageId(nPage, false);
	}

	public String formatPageId(int nPage, boolean bAlternate) {
		// Each character of the padded number is shifted by position, the result is reversed and
		// the font family appended, so default and alternate fonts give different ids. Example: if
		// padNumber(7, 3) yields "007", the shifts give 'D', 'b', 'K', and the reversed text is
		// "KbD" followed by the font family.
		String sNumber = StringUtil.padNumber(nPage, 3);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < sNumber.length(); i++) {
			int ch = sNumber.charAt(i);
			// Shift characters at even positions by 20 and at odd positions by 50
			if (i % 2 == 0) {
				ch += 20;
			}
			else {
				ch += 50;
			}
			builder.append((char) ch);
		}
		builder.reverse();
		return builder.append(getFontFamily(bAlternate)).toString();
	}

	public void setBookSubgroup(String bookSubgroup) {
		this.bookSubgroup = bookSubgroup;
	}

	public String getSubtitle() {
		// Falls back to the book name when no subtitle was set.
		return StringUtil.isNotEmpty(subtitle) ? subtitle : name;
	}

	public List<AudioChapter> getSections() {
		if (sections == null) {
			sections = new ArrayList<AudioChapter>();
		}
		return sections;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getBookSubgroup() {
		return bookSubgroup;
	}

	public AudioChapter getFirstSection() {
		AudioChapter oSection = null;
		List<AudioChapter> oAllSections =  getSections();
		if (!oAllSections.isEmpty()) {
			oSection = oAllSections.get(0);
		}
		return oSection;
	}

	public boolean hasAudioFile() {
		return StringUtil.isNotEmpty(audioFile);
	}

	public String getBookGroup() {
		return bookGroup;
	}

	public boolean hasBookGroup() {
		return StringUtil.isNotEmpty(bookGroup);
	}

	public ExtraData getFooters() {
		if (footers == null) {
			createFooters();
		}
		return footers;
	}

	public void createFooters() {
		footers = new ExtraData();
	}

	public boolean hasFooters() {
		return footers != null;
	}

	public String getAudioFile() {
		return audioFile;
	}

	public void setBookType(BookType type) {
		bookType = type;
	}

	public BookType getBookType() {
		return bookType;
	}

	public void setSecondaryTitle(String title) {
		// Both titles go through TextUtil.normalizeText when set, so the getters return the
		// normalized text.
		secondaryTitle = TextUtil.normalizeText(title);
	}

	public void setPrimaryTitle(String title) {
		primaryTitle = TextUtil.normalizeText(title);
	}

	public String getDefaultFontFamily() {
		return fontFamily;
	}

	public String getBookId() {
		return bookId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public void setTestament(String testament) {
		this.testament = testament;
	}

	public void setSource(String source) {
		this.source = source;
	}

	// The book's text file in the assets
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setAudioImageFilename(String filename) {
		audioImageFilename = filename;
	}

	public void setSongIndexByNumberFilename(String filename) {
		songIndexByNumberFilename = filename;
	}

	public void setSongIndexByTitleFilename(String filename) {
		songIndexByTitleFilename = filename;
	}

	public int getTotalDuration() {
		// Zero counts as not computed, and clear() empties settings, so the total is computed
		// again after a clear.
		int nDuration = settings.getInt("total-duration", 0);
		if (nDuration == 0) {
			nDuration = computeTotalDuration();
			settings.putInt("total-duration",  nDuration);
		}
		return nDuration;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setPageRange(String sRange) {
		pageRange = sRange;
		// The chapter count is the number of page numbers the range expands to, duplicates
		// included: "1 4 6-8" gives 5.
		setChapterCount(parsePageNumbers().size());
	}

	// Keeps only the pages listed in the page range, creating any that are missing
	public void applyPageRange() {
		List<Integer> pageNumbers = parsePageNumbers();
		// Pages whose number is not in the range are removed in place. The caches are then cleared
		// so getOrCreatePage cannot hand back removed pages, and listed numbers that have no page
		// are appended at the end without sorting.
		if (pages != null) {
			List<Entry> removedPages = new ArrayList<Entry>();
			for (Entry oPage : pages) {
				if (pageNumbers.indexOf(oPage.getNumber()) < 0) {
					removedPages.add(oPage);
				}
			}
			pages.removeAll(removedPages);
		}
		clearVisiblePages();
		pagesByNumber.clear();
		for (Integer nPage : pageNumbers) {
			getOrCreatePage(nPage.intValue());
		}
	}

	private List<Integer> parsePageNumbers() {
		// This converts page ranges of the form "1 4 6-8 10" into a list: [1, 4, 6, 7, 8, 10]
		List<Integer> pageNumbers = new ArrayList<Integer>();
		if (StringUtil.isNotEmpty(pageRange)) {
			// Finds each number or "a-b" pair and skips any other characters; a range whose end is
			// below its start, such as "8-6", adds nothing.
			Pattern pattern = Pattern.compile("(\\d+)(?:-(\\d+))?");
			Matcher matcher = pattern.matcher(pageRange);
			while (matcher.find()) {
				String startPageStr = matcher.group(1);
			    String endPageStr = matcher.group(2);
			    if (StringUtil.isNotEmpty(endPageStr)) {
			    	// It's a range
					int startPage = StringUtil.toInt(startPageStr);
					int endPage = StringUtil.toInt(endPageStr);
					for (int i = startPage; i <= endPage; i++) {
						pageNumbers.add(i);
					}
			    }
			    else {
			    	// Just an individual number
			    	int startPage = StringUtil.toInt(startPageStr);
			    	pageNumbers.add(startPage);
			    }
			}
		}
		return pageNumbers;
	}

	private boolean hasSongIndex() {
		// An empty index counts as missing, so getSongIndex builds it again on every call while no
		// entries are found.
		return (songIndex != null) && (!songIndex.isEmpty());
	}

	private int computeTotalDuration() {
		int nDuration = 0;
		// In single-file mode the whole duration comes from the first section's info; otherwise
		// each page's chapter duration is summed in page-list order.
		if (isPictureStorySingleFile()) {
			AudioChapter oSection = getSectionFor(null);
			if (oSection != null) {
				nDuration = oSection.getInfo().getDuration();
			}
		}
		else {
			for (Entry oPage : getPages()) {
				AudioChapter oSection = oPage.getAudioChapter();
				if (oSection != null) {
					nDuration += oSection.getDuration();
				}
			}
		}
		if (nDuration > 0) {
			// Add 1000 for each page break
			nDuration += ((getPages().size() -1) * 1000);
		}
		return nDuration;
	}

	private int computePageOffset(int nPage) {
		if (!isPictureStorySingleFile()) {
			int nOffset = 0;
			boolean bFound = false;
			// Walks pages in list order and adds each earlier page's chapter duration plus a 1000
			// gap until it reaches nPage. Example: with earlier pages of 4000 and 5000, page 3
			// starts at 4000+1000+5000+1000 = 11000. A number not in the list gives 0.
			for (Entry oPage : getPages()) {
				if (oPage.getNumber() == nPage) {
					bFound = true;
				}
				else {
					bFound = false;
				}
				if (bFound) {
					break;
				}
				AudioChapter oSection = oPage.getAudioChapter();
				if (oSection != null) {
					nOffset += oSection.getDuration();
				}
				nOffset += 1000;
			}
			return bFound ? nOffset : 0;
		}
		else {
			// In single file mode the first section holds the anchors for every page
			int nOffset = 0;
			AudioChapter oTimingSection = getSectionFor(null);
			if (oTimingSection != null) {
				// 1000 for each previous page:
				nOffset = (nPage -1) * 1000;
				Anchor oAnchor = oTimingSection.getAnchors().getAnchorForPage(nPage);
				nOffset += (oAnchor != null) ? oAnchor.getStartIndex() : 0;
			}
			return Math.max(0, nOffset);
		}
	}

	private void deriveBookId(String sId) {
		// An id that is already set is kept. Otherwise the text before the first space is used
		// with commas and periods removed: "GEN Genesis" gives "GEN" and "MAT." gives "MAT". A
		// space at index 0 keeps the whole string.
		if (StringUtil.isEmpty(bookId)) {
			final String kSpace = " ";
			int nSpace = sId.indexOf(kSpace);
			bookId = (nSpace > 0) ? sId.substring(0, nSpace) : sId;
			bookId = bookId.replace(",", "").replace(".", ""); // Remove commas and periods
		}
	}

	public List<String> getAdditionalNames() {
		if (additionalNames == null) {
			additionalNames = new ArrayList<String>();
		}
		return additionalNames;
	}

	public boolean hasAdditionalNames() {
		return ((additionalNames != null) && (!additionalNames.isEmpty()));
	}

	public  ElementList getFrontMatter() {
		if (frontMatter == null) {
			frontMatter = new ElementList();
		}
		return frontMatter;
	}

	public  ElementList getBackMatter() {
		if (backMatter == null) {
			backMatter = new ElementList();
		}
		return backMatter;
	}

	public AudioSection getIntroduction() {
		if (introduction == null) {
			introduction = new AudioSection();
			// The new introduction is bound to the section starting at page 0, if one exists at
			// this point.
			introduction.setAudioChapter(getSectionByNumber(0));
		}
		return introduction;
	}

	public List<Entry> getPages() {
		if (pages == null) {
			pages = new ArrayList<Entry>();
		}
		return pages;
	}

	public Entry getFirstPage() {
		Entry oPage = null;
		if (pages == null) {
			return oPage;
		}
		if (!pages.isEmpty()) {
			oPage = pages.get(0);
		}
		return oPage;
	}

	public int getFirstPageNumber() {
		Entry oPage = getFirstPage();
		return (oPage != null) ? oPage.getNumber() : 0;
	}

	public Entry getCurrentPage() {
		return hasIntroduction() ? getIntroduction() : getFirstPage();
	}

	public Entry getFirstVisiblePage() {
		List<Entry> oPages = getVisiblePages();
		if (oPages == null) {
			return null;
		}
		return !oPages.isEmpty() ? oPages.get(0) : null;
	}

	public List<Entry> getVisiblePages() {
		// Built once until the cache is cleared; returns null while no page list exists. With a
		// selection set, the page list itself is returned, so later changes to pages show through
		// it. Otherwise a new list is filtered: audio-only books keep pages with audio, other
		// books keep pages that are not hidden.
		if ((visiblePageList == null) && (pages != null)) {
			if (StringUtil.isNotEmpty(visiblePages)) {
				visiblePageList = pages;
			}
			else {
				visiblePageList = new ArrayList<Entry>();
				for (Entry oPage : pages) {
					boolean bCreatePage;
					if (!isAudioOnly()) {
						bCreatePage = !oPage.isHidden();
					}
					else {
						bCreatePage = oPage.hasAudio();
					}
					if (bCreatePage) {
						visiblePageList.add(oPage);
					}
				}
			}
		}
		return visiblePageList;
	}

	public boolean hasNote() {
		return StringUtil.isNotEmpty(note);
	}

	public boolean hasAnyPageWithVerses() {
		boolean result = false;
		for (Entry oPage : getPages()) {
			if (oPage.hasVerses()) {
				result = true;
				break;
			}
		}
		return result;
	}

	public MarkupFormat getFormat() {
		return format;
	}

	public MediaFileList getMediaFiles() {
		if (mediaFiles == null) {
			mediaFiles = new MediaFileList();
		}
		return mediaFiles;
	}

	public void processAllMedia() {
		processMedia(null);
	}

	public AudioMode getAudioMode() {
		return audioMode;
	}

	public boolean hasMediaFiles() {
		return ((mediaFiles != null) && (!mediaFiles.isEmpty()));
	}

	public List<Entry> getOriginalPages() {
		return originalPages;
	}

	public TextSettings getTextSettings() {
		if (texts == null) {
			texts = new TextSettings();
		}
		return texts;
	}

	public AttributeMap getFeatures() {
		if (features == null) {
			features = new AttributeMap();
		}
		return features;
	}

	public LayoutSettings getLayoutSettings() {
		return layoutSettings;
	}

	public void resetPages() {
		if (pages != null) {
			for (Entry oPage : pages) {
				oPage.clearGloss();
			}
		}
		if (introduction != null) {
			introduction.clearGloss();
		}
	}

	public String getPrimaryTitle() {
		return primaryTitle;
	}

	public String getSecondaryTitle() {
		return secondaryTitle;
	}

	public IndexEntryList getSongIndex() {
		// A missing or empty index is rebuilt using only the first heading field of each page.
		if (!hasSongIndex()) {
			songIndex = buildSongIndex(false);
		}
		return songIndex;
	}

	public IndexEntryList getAlternateIndex() {
		return alternateIndex;
	}

	public Illustrations getIllustrations() {
		if (illustrations == null) {
			illustrations = new Illustrations("illustration");
		}
		return illustrations;
	}

	public LayoutEngine getLayoutEngine() {
		if (layoutEngine == null) {
			layoutEngine = new LayoutEngine(getBookId());
		}
		return layoutEngine;
	}

	public boolean isLayoutEngineCreated() {
		return (layoutEngine != null);
	}

	public IndexEntryList buildSongIndex(boolean bAllEntries) {
		IndexEntryList oIndex = new IndexEntryList();
		if (pages != null) {
			for (Entry oPage : pages) {
				for(Field oField : oPage.getFields()) {
					// Fields of type "s" or "zs" are headings. With bAllEntries false, only the
					// first such field per page is looked at, and if its text is empty that page
					// adds nothing. Position is the page number and reference is the page's
					// character.
					if (oField.getType().equals("s") || oField.getType().equals("zs")) {
						String sEntry = oField.getText();
						if (StringUtil.isNotEmpty(sEntry)) {
							IndexEntry oIndexEntry = new IndexEntry();
							oIndexEntry.setPosition(oPage.getNumber());
							oIndexEntry.setReference(oPage.getCharacter());
							oIndexEntry.setKey(sEntry);
							oIndex.add(oIndexEntry);
						}
						if (!bAllEntries) {
							break;
						}
					}
				}
			}
		}
		return oIndex;
	}

	public Entry getPageByNumber(int n) {
		Entry oPage = null;
		// Numbers at or below 0 mean the introduction, which may be null. In that case, or when
		// the cache misses, the page list is searched by number and any hit is cached.
		if (n > 0) {
			oPage = pagesByNumber.get(n);
		}
		else {
			oPage = introduction;
		}
		if ((oPage == null) && (pages != null)) {
			for (Entry oCheckPage : pages) {
				if (oCheckPage.getNumber() == n) {
					pagesByNumber.put(n, oCheckPage); // Cache the lookup for this page number
					oPage = oCheckPage;
					break;
				}
			}
		}
		return oPage;
	}

	public Entry getPageByString(String sPageNum) {
		if (StringUtil.isInteger(sPageNum)) {
			return getPageByNumber(Integer.parseInt(sPageNum));
		}
		return null;
	}

	public Entry getPreviousPage(Entry oPage) {
		// Needs the page list to exist; a page not in the list gives index -1 and so null.
		int nIndex = pages.indexOf(oPage);
		return (nIndex > 0) ? pages.get(nIndex -1) : null;
	}

	public void setAlternateIndex(IndexEntryList alternateIndex) {
		this.alternateIndex = alternateIndex;
	}

	/**
	 * Orders pages ascending by number; being a raw Comparator, it casts both arguments to Entry.
	 */
	public class PageComparator implements Comparator {
		public int comparePages(Entry oLeft, Entry oRight) {
			if (oLeft.getNumber() > oRight.getNumber()) {
				return 1;
			}
			if (oLeft.getNumber() < oRight.getNumber()) {
				return -1;
			}
			return 0;
		}

		@Override
		public int compare(Object left, Object right) {
			return comparePages((Entry)left, (Entry)right);
		}
	}

	public void sortPages() {
		if (pages != null) {
			// Collections.sort is stable, so pages with equal numbers keep their relative order.
			Collections.sort(pages, new PageComparator());
		}
	}

	public Field addMetaEntry(String tag, EnumSet<ExtraFlag> flags, String sValue) {
		Field newMarker = null;
		// Nothing is made when both tag and value are empty, and null is returned.
		if ((!tag.equals("")) || (!sValue.equals(""))) {
			newMarker = new Field(tag, "", sValue);
			// An "id" field only sets the book id if none is set; it and comment fields are
			// returned to the caller but attached to nothing here.
			if (tag.equals("id")) {
				deriveBookId(sValue);
			}
			else if (flags.contains(ExtraFlag.COMMENT)) {
				/* nothing */
			}
			else if (flags.contains(ExtraFlag.INTRODUCTION)) {
				// Introduction fields go into the introduction until the first page exists, and
				// after that to the last page.
				if (!hasPages()) {
					getIntroduction().addFieldEntry(newMarker);
				}
				else {
					getLastPage().addFieldEntry(newMarker);
				}
			}
			else if (flags.contains(ExtraFlag.BOOK_HEADER)) {
				ElementList oPool = getFrontMatter();
				oPool.add(newMarker);
			}
			else if (flags.contains(ExtraFlag.MAJOR_TITLE)) {
				// Major titles attach to the latest page, else to an introduction that already has
				// fields, else to the back matter.
				if (hasPages()) {
					getLastPage().addFieldEntry(newMarker);
				}
				else if (hasIntroduction()) {
					getIntroduction().addFieldEntry(newMarker);
				}
				else {
					ElementList oPool = getBackMatter();
					oPool.add(newMarker);
				}
			}
		}
		return newMarker;
	}

	public void clear() {
		if (frontMatter != null) {
			frontMatter.clear();
		}
		if (backMatter != null) {
			backMatter.clear();
		}
		if (introduction != null) {
			// Reset, then dropped, so the next getIntroduction builds a fresh introduction bound
			// to the page 0 section.
			introduction.reset();
			introduction = null;
		}
		if (pages != null) {
			// Save page fields into the page info cache:
			syncCache();
			pages.clear();
		}
		if (notes != null) {
			notes.clear();
		}
		if (textStore != null) {
			textStore.clear();
		}
		if (mediaFiles != null) {
			mediaFiles.reset();
		}
		pagesByNumber.clear();
		// Emptying settings also drops the stored page offsets and total duration, so they are
		// computed again from the new content.
		settings.clear();

		clearVisiblePages();
	}

	private void syncCache() {
		for (Entry oPage : pages) {
			PageInfo oCacheEntry = getPageInfo(oPage.getNumber());
			if ((oCacheEntry == null) && (oPage.hasLanguage() || oPage.hasImageMotion() || oPage.hasCharacter())) {
				// Only create cache if it hasn't already been created and we are updating a field in it
				oCacheEntry = getOrCreatePageInfo(oPage.getNumber());
			}
			// An existing entry is overwritten with the page's current values, even empty ones.
			if (oCacheEntry != null) {
				oCacheEntry.setCharacter(oPage.getCharacter());
				oCacheEntry.setLanguage(oPage.getLanguage());
				oCacheEntry.setImageMotion(oPage.getImageMotion());
			}
		}
	}

	public void setOriginalPages(List<Entry> pages) {
		originalPages = pages;
	}

	public void setSongIndex(IndexEntryList songIndex) {
		this.songIndex = songIndex;
	}

	public void setAudioMode(AudioMode audioMode) {
		this.audioMode = audioMode;
	}

	public void setFormat(MarkupFormat fmt) {
		format = fmt;
	}

	public AudioTracks getEpubOptions() {
		if (epubOptions == null) {
			epubOptions = new AudioTracks();
		}
		return epubOptions;
	}

	public SettingMap getSettings() {
		return settings;
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public int getIntroCount() {
	    return introCount;
	}

	public boolean isPictureStorySingleFile() {
		return (isPictureStoryType() && (getAudioMode() == AudioMode.SINGLE_FILE));
	}

	public void processMedia(AudioSource oMediaSource) {
		// Only valid refs with a path count. For an HTML book with an HTML file the file goes
		// through HtmlImporter; any other ref makes sure its page exists and sets the path as that
		// page's note.
		for (FileRef oFileRef : getMediaFiles()) {
			if (oFileRef.isValid()) {
				String sPath = oFileRef.getPath();
				if (sPath != null) {
					if ((format == MarkupFormat.HTML) && HtmlImporter.isHtmlFile(sPath)) {
						HtmlImporter oHtml = new HtmlImporter(this);
						oHtml.importFile(sPath, oMediaSource);
						htmlImported = true;
					}
					else {
						Entry oPage = getOrCreatePage(oFileRef.getPageNumber());
						oPage.setNote(sPath);
					}
				}
			}
		}
		// Make sure every page with stored page info exists:
		for (PageInfo oPageInfo : pageInfoByNumber.values()) {
			getOrCreatePage(oPageInfo.getPageNumber());
		}
		// Sorting last puts pages appended by the import, by file refs or from page info into
		// number order.
		sortPages();
	}

	public boolean hasMatchingSection(AudioSourceType eSource) {
		if (sections != null) {
			for (AudioChapter oSection : sections) {
				if (oSection.matchesSource(eSource)) {
					return true;
				}
			}
		}
		return false;
	}

	public String getNote() {
		return note;
	}

	public AudioChapter addSection(int nTypedStartingPage, String sTitle) {
		AudioChapter oSection = new AudioChapter();
		oSection.setStartPage(nTypedStartingPage);
		oSection.getInfo().setTitle(sTitle);
		List<AudioChapter> oAllSections = getSections();
		boolean bInserted = false;
		int nPosition = 0;
		// The new section goes before the first section with a larger start page, so the list
		// stays sorted and an equal start goes after existing ones. Example: starts [1, 5, 9] plus
		// 5 inserts at index 2. Adding while looping is harmless because the loop breaks at once.
		for (AudioChapter oCheck : getSections()) {
			if (oCheck.getStartPage() > nTypedStartingPage) {
				oAllSections.add(nPosition, oSection);
				bInserted = true;
				break;
			}
			nPosition++;
		}
		if (!bInserted) {
			oAllSections.add(oSection);
		}
		// Attach the section to its page if the page exists
		Entry oPage = getPageByNumber(nTypedStartingPage);
		// A page created later gets this section from createPage through getSectionByNumber.
		if (oPage != null) {
			oPage.setAudioChapter(oSection);
		}
		return oSection;
	}

	public Entry getOrCreatePageByString(String sPage) {
		int nPage = StringUtil.toInt(sPage);
		// A parsed value of 0 maps to page 1.
		return getOrCreatePage(nPage == 0 ? 1 : nPage);
	}

	public Entry getOrCreatePage(int nTypedPage) {
		Entry oPage = getPageByNumber(nTypedPage);
		if (oPage == null) {
			// getPages() creates the list before createPage, which uses the pages field directly;
			// the new page's insert index is the current list size.
			oPage = createPage(nTypedPage, getPages().size());
		}
		return oPage;
	}

	public Entry getNextPage(Entry oPage) {
		if (oPage != null) {
			int nPageIndex = pages.indexOf(oPage);
			return (nPageIndex < (pages.size() -1) ) ? pages.get(nPageIndex +1) : null;
		}
		return null;
	}

	private Entry createPage(int nTypedPage, int nInsertPage) {
		// The first argument is the list position when the page is created, and the second is the
		// typed page number used for lookups.
		Entry newPage = new Entry(nInsertPage, nTypedPage);
		pages.add(newPage);
		pagesByNumber.put(nTypedPage, newPage);
		// Null when no section starts at this page number.
		newPage.setAudioChapter(getSectionByNumber(nTypedPage));
		// Apply any cached page info:
		PageInfo oInfo = getPageInfo(nTypedPage);
		if (oInfo != null) {
			newPage.setCharacter(oInfo.getCharacter());
			newPage.setLanguage(oInfo.getLanguage());
			newPage.setImageMotion(oInfo.getImageMotion());
		}
		return newPage;
	}
}
