/*
 * Builds and shows a popup for picking a book, chapter and verse of a publication, and reports the
 * choice to the host activity through OnSelectListener. Each picker is a Selector: a scroll pane
 * holding rows of PaneButtons, placed either alone in the popup or as one page of a tabbed
 * ViewPager. Grids are sized from project style rules. Building the chapter grid sets columnCount
 * and contentWidth, and the verse grid reuses both, so the chapter grid is built before the verse
 * grid. Touch tracking compares raw screen coordinates with button rectangles cached once per
 * build, and each tap either moves the pager to the next page or dismisses the popup and notifies
 * the listener.
 */
package org.renvaren.app.android.scripture.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.renvaren.app.android.common.components.BookCodeListener;
import org.renvaren.app.android.common.components.BookListView;
import org.renvaren.app.android.common.components.PaneButton;
import org.renvaren.app.android.common.components.ScrollPane;
import org.renvaren.app.android.common.components.ScrollViewListener;
import org.renvaren.app.android.common.popup.BasePopupMenu;
import org.renvaren.app.android.common.util.ScreenUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.ScriptureManager;
import org.renvaren.app.android.scripture.adapters.SectionPagerAdapter;
import org.renvaren.app.android.scripture.dialogs.FootnoteDialog;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.scripture.config.Project;
import org.renvaren.app.lib.scripture.html.HtmlPage;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Entry;
import org.renvaren.app.lib.publication.EntryData;
import org.renvaren.app.lib.publication.Publication;

public class ScriptureSelectorPopup extends BasePopupMenu  implements ScrollViewListener
{
	/**
	 * Tag put on the chapter-introduction button; the chapter click handler checks for it and
	 * treats that choice as chapter 0.
	 */
	private static String INTRO_TAG = "intro";
	/**
	 * Back-stack name given to the first footnote transaction, so dismiss can pop it and
	 * everything stacked above it in one call.
	 */
	private static String FIRST_POPUP_TAG = "ft-first-popup";

	/**
	 * Callbacks the host activity must implement, since the constructor casts the activity to this
	 * type. Every path that ends a selection dismisses the popup first and then calls exactly one
	 * of these methods.
	 */
	public interface OnSelectListener
	{
		void onBookSelected(int value);
		void onChapterSelected(int value);
		void onPassageSelected(Book book, int chapter, int verse);
		void onChapterVerseSelected(int chapter, int verse);
	}

	/**
	 * Pixel offset of the row holding the current book, recorded while building the book grid;
	 * buildPopup scrolls the book pane to it after the popup is shown.
	 */
	private int scrollOffset = 0;
	/**
	 * Height of one book button in pixels, stored by buildBookGrid and used with scrollOffset to
	 * decide whether the delayed scroll is needed.
	 */
	private int itemHeight;
	/**
	 * Book tapped in this popup session; null until a book is tapped. When it differs from the
	 * publication's current book, chapter and verse taps report a full passage instead of a
	 * chapter.
	 */
	private Book selectedBook = null;
	/**
	 * Chapter whose verses the verse grid shows. It is set from the effective page when the popup
	 * opens, from the book's first page when a book is tapped, or from the tapped chapter.
	 */
	private int selectedChapter = 0;
	private OnSelectListener selectListener;
	private Publication bibleProject;
	/**
	 * Column count chosen by buildChapterGrid's fitting loop; buildVerseGrid wraps its rows after
	 * the same number of buttons.
	 */
	private int columnCount;
	/**
	 * Sum of outer margins, cell margins, insets and selector paddings in pixels, computed by
	 * buildChapterGrid. It is the starting size for the chapter grid's width and height and for
	 * the verse grid's height.
	 */
	private int contentWidth;
	private View popupView;
	private FragmentManager fragmentManager = null;
	private Selector bookSelector;
	private Selector chapterSelector;
	private Selector verseSelector;
	/**
	 * Selectors in the order they were added, which is also the pager page order and tab order;
	 * tab and click handlers map a position to a selector by its index here.
	 */
	private List<Selector> selectors;
	private BookListView bookListView;
	/**
	 * Cleared whenever a grid is rebuilt; the cached button rectangles of all selectors are then
	 * measured again on the next layout pass or touch, and the flag is set.
	 */
	private boolean buttonRectsUpdated;
	/**
	 * Set from the "book-show-glossary" feature while the book grid is built; isBookEnabled reads
	 * it to hide or show glossary books.
	 */
	private boolean showGlossary;
	/**
	 * Pager holding the selector pages in tabbed mode; null when a selector sits directly in the
	 * popup, which also leaves out the extra selector padding.
	 */
	private ViewPager pager;
	/**
	 * Spacing and default sizes in dp, converted with dpToPx before use; positive widths and
	 * heights from style rules replace the defaults.
	 */
	private final int wideMargin = 8;
	private final int cellMargin = 6;
	private final int smallPadding = 3;
	private final int itemPadding = 3;
	private final int verseButtonWidth = 50;
	private final int verseButtonHeight = 50;
	private final int groupTitleHeight = 30;
	private final int gridGap = 2;
	private final int tabPadding = 3;
	private final int bookButtonWidth = 50;
	private final int bookButtonHeight = 50;
	private final int introHeight = 35;
	private final int verseGap = 2;
	private final int verseInset = 3;

	// Constructor

	/**
	 * Create instance
	 * @param activity	parent activity.  Must implement OnSelectListener
	 * @param passage	passage information
	 * @param anchorView	view that is used to position the popup menu
	 */
	public ScriptureSelectorPopup(Activity activity, Publication passage, View anchorView)
	{
		super(activity, passage, anchorView);
		this.bibleProject = passage;
		this.selectors = new ArrayList<>();
		try
		{
			// This cast is the only way the listener is obtained. An activity that does not
			// implement OnSelectListener fails here with a message naming it, not later when a
			// choice is made.
			this.selectListener = (OnSelectListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnSelectListener");
		}

	}

	/**
	 * Measures the rectangles of all three selectors at most once per build. Each grid rebuild
	 * clears the flag, so rectangles taken from the old buttons are not reused for the new ones.
	 */
	private void updateButtonRectsOnce()
	{
		if (!buttonRectsUpdated)
		{
			updateButtonRects(bookSelector);
			updateButtonRects(chapterSelector);
			updateButtonRects(verseSelector);

			buttonRectsUpdated = true;
		}
	}

	private FragmentManager getFragmentManager()
	{
		return this.fragmentManager;
	}

	private ScriptureApplication getScriptureApp()
	{
		// Assumes the application context is a ScriptureApplication; the cast throws otherwise.
		return (ScriptureApplication)getActivity().getApplicationContext();
	}

	private ScriptureManager getScriptureManager()
	{
		return getScriptureApp().getScriptureManager();
	}

	@SuppressLint("RtlHardcoded")
	private int gravityFor(BookCollection collection)
	{
		// Right-to-left collections get right-aligned, vertically centered text; all others are
		// left-aligned.
		return collection.isRightToLeft()
			? Gravity.RIGHT | Gravity.CENTER_VERTICAL
			: Gravity.LEFT | Gravity.CENTER_VERTICAL;
	}

	/**
	 * Reads an integer dp size from a style rule and returns it in pixels. A value that parses to
	 * zero or below falls back to defVal; for example, a "height" of 0 with defVal 50 yields
	 * dpToPx(50).
	 */
	private int readDimension(StyleRule rules, String name, int defVal)
	{
		int value = StringUtil.parseIntOrZero(rules.getProperty(name));
		if (value <= 0)
		{
			value = defVal;
		}
		return dpToPx(value);
	}

	/**
	 * Returns the view's on-screen bounds shifted left by leftAdjust pixels. Width and height come
	 * from the view's current size, so the view must already be laid out for the rectangle to be
	 * useful.
	 */
	private Rect getScreenRect(View view, int leftAdjust)
	{
		int[] p = new int[2];
		view.getLocationOnScreen(p);

		Rect rect = new Rect();
		rect.left = p[0] - leftAdjust;
		rect.top = p[1];
		rect.right = rect.left + view.getWidth();
		rect.bottom = rect.top + view.getHeight();
		return rect;
	}

	/**
	 * Creates one selector page: a scroll pane with cell margins that reports its scrolls to this
	 * popup, wrapping a vertical LinearLayout that button rows are added to. The page is added to
	 * tabHost and appended to selectors, so the order of calls sets the tab order.
	 */
	private Selector addSelector(String name, ViewGroup tabHost)
	{
		ScrollPane scrollPane = new ScrollPane(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = dpToPx(cellMargin);
		params.setMargins(margin, margin, margin, margin);
		scrollPane.setLayoutParams(params);
		scrollPane.setScrollViewListener(this);
		scrollPane.setOverScrollMode(View.OVER_SCROLL_NEVER);

		LinearLayout layoutParent = new LinearLayout(getActivity());
		LinearLayout.LayoutParams insideParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParent.setLayoutParams(insideParams);
		layoutParent.setOrientation(LinearLayout.VERTICAL);
		int innerSide = dpToPx(smallPadding);
		// The horizontal padding is twice the vertical padding: with smallPadding at 3 dp, the
		// sides get 6 dp and the top and bottom get 3 dp.
		int innerRight = dpToPx(smallPadding) + innerSide;
		layoutParent.setPadding(innerRight, innerSide, innerRight, innerSide);
		scrollPane.addView(layoutParent);

		tabHost.addView(scrollPane);

		Selector selector = new Selector(name, scrollPane, layoutParent);
		selectors.add(selector);
		return selector;
	}

	/**
	 * Maps a scroll pane back to its selector by identity; it returns null for a pane that none of
	 * the three owns.
	 */
	private Selector findSelector(ScrollPane pane)
	{
		Selector result = null;
		if (bookSelector != null && pane == bookSelector.getScrollPane())
		{
			result = bookSelector;
		}
		if (chapterSelector != null && pane == chapterSelector.getScrollPane())
		{
			result = chapterSelector;
		}
		if (verseSelector != null && pane == verseSelector.getScrollPane())
		{
			result = verseSelector;
		}
		return result;
	}

	/**
	 * Applies the tab font to every TextView inside each tab view and keeps the text out of all
	 * caps. The TextViews are reached through the TabLayout's first child, which holds one view
	 * group per tab.
	 */
	private void styleTabs(TabLayout tabs)
	{
		Typeface typeface = getFontManager().getTypeface(bibleProject, "ui.selector.tabs", getActivity());
		ViewGroup viewGroup = (ViewGroup)tabs.getChildAt(0);
		int tabCount = viewGroup.getChildCount();
		for (int index = 0; index < tabCount; index++)
		{
			ViewGroup vgTab = (ViewGroup)viewGroup.getChildAt(index);
			int tabChildCount = vgTab.getChildCount();
			for (int i = 0; i < tabChildCount; i++)
			{
				View tabViewChild = vgTab.getChildAt(i);
				if (tabViewChild instanceof TextView)
				{
					TextView tv = (TextView)tabViewChild;
					getFontManager().applyFont(bibleProject, tv, "ui.selector.tabs", typeface);
					tv.setAllCaps(false);
				}
			}
		}
	}

	/**
	 * Highlights the button under the finger on down, move and up events. The raw Y is shifted by
	 * the pane's scroll so it can be matched against rectangles measured once after layout. On up,
	 * every button goes back to its own back color, so no highlight is left behind.
	 */
	private void highlightButtons(MotionEvent event, Selector selector)
	{
		ScrollPane visibleScrollPane = selector.getScrollPane();
		Map<PaneButton, Rect> buttonRects = selector.getButtonRects();

		if (event.getAction() == MotionEvent.ACTION_DOWN ||
			event.getAction() == MotionEvent.ACTION_MOVE ||
			event.getAction() == MotionEvent.ACTION_UP)
		{
			int findX = (int)event.getRawX();
			int findY = (int)event.getRawY() + visibleScrollPane.getScrollY();

			// The rectangles may not be measured yet if a touch arrives before the layout listener
			// has fired.
			updateButtonRectsOnce();

			for (Map.Entry<PaneButton, Rect> entry : buttonRects.entrySet())
			{
				PaneButton button = entry.getKey();
				// Change background color if finger is outside the view
				button.setBackgroundColor((entry.getValue().contains(findX, findY) &&
								event.getAction() != MotionEvent.ACTION_UP ?
								getButtonSelectedColor() : button.getBackColor()));
			}
		}
	}

	/**
	 * Registers a one-shot layout listener: it removes itself on its first call and then measures
	 * the button rectangles if the flag says they are stale.
	 */
	private void attachGlobalLayoutListener(final View rootView)
	{
		rootView.getViewTreeObserver()
			.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				updateButtonRectsOnce();
			}
		});
	}

	/**
	 * On a book tap, looks up the book by the collection index stored in the view's tag, tells the
	 * manager, and chooses the next step. A book with chapters moves the pager to the chapter
	 * page, with the chapter grid rebuilt for that book and the verse grid rebuilt for its first
	 * page. A glossary with exactly one page, a song book, or a popup without a chapter selector
	 * instead dismisses and reports the book index.
	 */
	private void bindBookClick(TextView textView)
	{
		textView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						TextView textView = (TextView)view;
						String selectedTag = (String)textView.getTag();
						int value = StringUtil.parseIntTag(selectedTag);
						selectedBook = getPassageInfo().getBooks().get(value);
						getScriptureManager().selectBook(getPassageInfo(), selectedBook);

						boolean showChapterPopup = chapterSelector != null && selectedBook != null &&
											(!selectedBook.isGlossaryType() || selectedBook.getPageCount() != 1) &&
											!selectedBook.isSongBookType();
						if (showChapterPopup) {
							// Starting at the first page keeps selectedChapter in step with the
							// verse grid built below for that same page.
							selectedChapter = selectedBook.getFirstPageNumber();
							buildChapterGrid(selectedBook);
							// The popup height follows the page that is about to be shown.
							updateHeight(chapterSelector.getHeight());
							int index = selectors.indexOf(chapterSelector);
							pager.setCurrentItem(index, true);

							if (verseSelector != null) {
								buildVerseGrid(selectedBook, selectedBook.getFirstPage());
							}
						} else {
							dismiss();
							notifyBookSelected(value);
						}

					}
				});

	}

	/**
	 * Clears the selector's rectangle map and refills it with the screen bounds of every button; a
	 * null selector, such as an absent verse selector, is skipped.
	 */
	private void updateButtonRects(Selector selector)
	{
		if (selector != null)
		{
			Map<PaneButton, Rect> selectorButtonRects = selector.getButtonRects();
			selectorButtonRects.clear();
			for (PaneButton item : selector.getButtons())
			{
				Rect rect = getScreenRect(item, selector.getScrollPane().getLeft());
				selectorButtonRects.put(item, rect);
			}
		}
	}

	private void populateBooks(Book currentBook, boolean useList)
	{
		this.buildBookGrid(currentBook, useList);
	}

	private void notifyPassageSelected(Book book, int chapter, int verse)
	{
		this.selectListener.onPassageSelected(book, chapter, verse);
	}

	/**
	 * Rebuilds the verse grid for one page, falling back to the book's first page when verse is
	 * null; if neither exists, the grid is left empty. Buttons run from the page's first verse
	 * number to its last, inclusive, and a row wraps after columnCount buttons. A first verse of 0
	 * becomes the chapter-introduction symbol, so first 0 and last 3 give four buttons: the
	 * symbol, 1, 2 and 3.
	 */
	private void buildVerseGrid(Book book, Entry verse)
	{
		Entry verseToUse = verse;
		verseSelector.clear();
		if (verse == null)
		{
			verseToUse = book.getFirstPage();
		}
		if (verseToUse != null)
		{
			Project project = bibleProject.getProject();
			BookCollection passageInfo = getPassageInfo();
			// The page is selected in the manager as soon as its verses are shown, before any
			// verse is tapped.
			getScriptureManager().selectEntry(passageInfo, book, verseToUse);

			int verseCount = StringUtil.parseIntOrZero(verseToUse.getFirstVerse());
			int maxVerseCount = StringUtil.parseIntValue(verseToUse.getLastVerse());

			StyleRule styleRules = project.getStyle("ui.button.verse-number", passageInfo, book);
			int itemWidth = readDimension(styleRules, "width", verseButtonWidth);
			int itemHeight = readDimension(styleRules, "height", verseButtonHeight);
			int marginSize = dpToPx(verseGap);
			int marginInnerSize = dpToPx(verseInset);
			int verticalInnerSize = dpToPx(verseInset);

			// Height of one row: the button height plus its margin above and below.
			int boxSize = itemHeight + (marginSize * 2);

			int backgroundColor = Color.parseColor(project.getProperty(styleRules, "background-color"));
			String fontColor = project.getProperty(styleRules, "color");
			int backgroundForeColor = (StringUtil.isColor(fontColor)) ? Color.parseColor(fontColor) : Color.BLACK;
			Typeface buttonFont = getFontManager().getTypeface(getActivity(), bibleProject, styleRules);
			int buttonFontSize = styleRules.getIntValue("font-size");
			int buttonFontStyle = getFontManager().getTextStyle(bibleProject, styleRules);
			// Starting height before any rows are added. Each new row adds boxSize, so n buttons
			// in c columns add ceil(n / c) rows.
			int totalHeight = contentWidth - (verticalInnerSize * 2) + getSelectorPadding();
			boolean rightToLeft = passageInfo.isRightToLeft();

			LinearLayout layout = verseSelector.getLayout();
			ViewGroup banner = null;
			PaneButton lastButton = null;
			int columnCount = 0;
			while (verseCount <= maxVerseCount)
			{
				// Each button needs an id, because right-to-left rows place each button LEFT_OF
				// the previous one by its id.
				int myId = verseCount + 1000;
				String sNumber = Integer.toString(verseCount);
				String label;
				if (verseCount > 0)
				{
					label = passageInfo.getDefaultStyle().formatNumber(sNumber);
				}
				else
				{
					label = localize("Chapter_Introduction_Symbol");
				}

				// A new row starts with the first button and again after every full row of
				// columnCount buttons. Right-to-left rows are RelativeLayouts: the first button is
				// pinned to the right edge and each later one sits to the left of the one before
				// it.
				if (banner == null || columnCount == this.columnCount)
				{
					if (!rightToLeft)
					{
						banner = new LinearLayout(getActivity());
						((LinearLayout)banner).setOrientation(LinearLayout.HORIZONTAL);
					}
					else
					{
						banner = new RelativeLayout(getActivity());
						RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						banner.setLayoutParams(rParams);
					}
					layout.addView(banner);
					columnCount = 0;
					lastButton = null;
					totalHeight = totalHeight + boxSize;
				}

				PaneButton item = createItemView(itemWidth, itemHeight, marginSize, marginInnerSize, rightToLeft ? 1 : 0);
				item.setId(myId);
				item.setBackgroundColor(backgroundColor);
				item.setTextColor(backgroundForeColor);
				item.setTypeface(buttonFont, buttonFontStyle);
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonFontSize);
				item.setText(label);
				// The tag holds the plain number rather than the formatted label, so the click
				// handler can parse it back.
				item.setTag(sNumber);
				bindVerseClick(item);
				if (rightToLeft)
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)item.getLayoutParams();
					if (lastButton == null)
					{
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					else
					{
						params.addRule(RelativeLayout.LEFT_OF, lastButton.getId());
					}
				}

				banner.addView(item);
				verseSelector.getButtons().add(item);
				lastButton = item;
				columnCount++;
				verseCount++;
			}

			// The new buttons make the cached rectangles stale.
			buttonRectsUpdated = false;
			verseSelector.setHeight(totalHeight);
		}
	}

	/**
	 * Rebuilds the chapter grid for bookFilter, or for the publication's current book when
	 * bookFilter is null. It first picks a column count, then adds an optional full-width
	 * introduction row, then one button per page, and stores the resulting width and height on the
	 * selector. It also sets the shared columnCount and contentWidth that buildVerseGrid relies
	 * on.
	 */
	private void buildChapterGrid(Book bookFilter)
	{
		Project project = bibleProject.getProject();
		BookCollection passageInfo = getPassageInfo();

		Book specificBook = (bookFilter != null) ? bookFilter : bibleProject.getCurrentBook();
		StyleRule buttonStyleRule = project.getStyle("ui.button.chapter-number", passageInfo, specificBook);
		StyleRule introStyleRule = project.getStyle("ui.button.chapter-intro", passageInfo, specificBook);
		int itemWidth = readDimension(buttonStyleRule, "width", bookButtonWidth);
		int itemHeight = readDimension(buttonStyleRule, "height", bookButtonHeight);
		int introHeight = readDimension(introStyleRule, "height", this.introHeight);
		int marginSize = dpToPx(verseGap);
		int marginInnerSize = dpToPx(verseInset);
		int verticalInnerSize = dpToPx(verseInset);
		int marginOuterWidth = dpToPx(wideMargin);
		int marginSelectorSmallSize = dpToPx(smallPadding);

		chapterSelector.clear();
		LinearLayout layout = chapterSelector.getLayout();
		List<Entry> verses = bibleProject.getPages(specificBook);

		int heightAdjust = verticalInnerSize * 2;
		int buttonAdjust = marginSize * 2;
		// contentWidth adds up the outer margins, cell margins, insets and, two lines below, the
		// selector paddings, each counted on both sides.
		contentWidth = (marginOuterWidth * 2) + (dpToPx(cellMargin) * 2) + heightAdjust;
		int heightPadding = marginSelectorSmallSize * 2;
		contentWidth = contentWidth + heightPadding;

		int maxWidth = getMaxPopupWidth();
		// The grid aims to fit within 80% of the screen height, and the fitting loop below keeps
		// its width within 97% of the screen width.
		int maxHeight = (int)(0.8 * ScreenUtils.getScreenHeight(getActivity()));
		int boxSize = itemHeight + buttonAdjust;
		int boxHeavySize = introHeight + buttonAdjust;
		// Starts at five columns and adds one at a time while the grid is taller than maxHeight
		// and another column still fits. For example, 50 pages in 5 columns give 10 rows; if
		// contentWidth plus 10 rows exceeds maxHeight and there is room, 6 columns give 9 rows and
		// the check runs again. The loop stops as soon as the grid fits or no wider layout is
		// allowed.
		columnCount = 5;
		boolean done = false;
		while (!done)
		{
			double count = (double)verses.size();
			double cols = (double)columnCount;
			int rows = (int)Math.ceil(count / cols);
			int calcHeight = contentWidth + (rows * boxSize);
			int calcWidth = contentWidth + (columnCount * (itemWidth + buttonAdjust));
			if (specificBook.hasIntroduction())
			{
				calcHeight = calcHeight + boxHeavySize;
			}
			if (calcHeight > maxHeight && calcWidth < (maxWidth - (itemWidth + buttonAdjust)))
			{
				columnCount++;
			}
			else
			{
				done = true;
			}
		}

		buttonRectsUpdated = false;

		// The chapter height starts from contentWidth without the selector padding; each row then
		// adds boxSize.
		int totalHeight = contentWidth - heightPadding;
		int totalWidth = contentWidth + (columnCount * (itemWidth + buttonAdjust));
		if (specificBook.hasIntroduction())
		{
			LinearLayout banner = new LinearLayout(getActivity());
			banner.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(banner);

			totalHeight = totalHeight + (buttonAdjust + introHeight);
			// The introduction button spans the whole row: the column widths plus the margins
			// between them. With 5 columns of 100 px and a 4 px adjust, that is 500 + 16 = 516 px.
			int buttonWidth = (columnCount * itemWidth) + (buttonAdjust * (columnCount - 1));
			PaneButton buttonIntro = createItemView(buttonWidth, introHeight, marginSize, marginInnerSize, 0);

			int introFontColor;
			buttonIntro.setBackgroundColor(Color.parseColor(project.getProperty(introStyleRule, "background-color")));
			String introColor = project.getProperty(introStyleRule, "color");
			introFontColor = (StringUtil.isColor(introColor)) ? Color.parseColor(introColor) : Color.BLACK;

			buttonIntro.setTextColor(introFontColor);
			applyTextStyle(buttonIntro, introStyleRule);
			buttonIntro.setText(localize("Chapter_Introduction_Title"));

			// The introduction tag is not a number, and bindChapterClick checks for it before
			// parsing.
			buttonIntro.setTag(INTRO_TAG);
			bindChapterClick(buttonIntro);

			banner.addView(buttonIntro);
			this.chapterSelector.getButtons().add(buttonIntro);
		}

		int chapterButtonBackgroundColor = Color.parseColor(project.getProperty(buttonStyleRule, "background-color"));
		String chapterColor = project.getProperty(buttonStyleRule, "color");
		int chapterFontColor = (StringUtil.isColor(chapterColor)) ? Color.parseColor(chapterColor) : Color.BLACK;

		Typeface chapterFont = getFontManager().getTypeface(getActivity(), bibleProject, buttonStyleRule);
		int chapterFontSize = buttonStyleRule.getIntValue("font-size");
		int chapterFontStyle = getFontManager().getTextStyle(bibleProject, buttonStyleRule);
		boolean rightToLeft = passageInfo.isRightToLeft();
		ViewGroup banner = null;
		PaneButton lastButton = null;
		// Local count of buttons in the current row; it shadows the field that holds the row
		// width.
		int columnCount = 0;
		for (int i = 0; i < verses.size(); i++)
		{
			// Ids are needed for the right-to-left LEFT_OF rules.
			int myId = (i + 100);
			Entry verse = verses.get(i);
			String sNumber = verse.getNumberText();
			String label;
			// A page with a character label shows that label in place of its formatted number, and
			// the tag still holds the number text.
			if (verse.hasCharacter())
			{
				label = verse.getCharacter();
			}
			else
			{
				label = passageInfo.getDefaultStyle().formatNumber(sNumber);
			}

			if (banner == null || columnCount == this.columnCount)
			{
				if (!rightToLeft)
				{
					banner = new LinearLayout(getActivity());
					((LinearLayout)banner).setOrientation(LinearLayout.HORIZONTAL);
				}
				else
				{
					banner = new RelativeLayout(getActivity());
					RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					banner.setLayoutParams(rParams);
				}
				layout.addView(banner);
				totalHeight = totalHeight + boxSize;
				lastButton = null;
				columnCount = 0;
			}

			PaneButton item = createItemView(itemWidth, itemHeight, marginSize, marginInnerSize, rightToLeft ? 1 : 0);
			item.setId(myId);
			item.setBackgroundColor(chapterButtonBackgroundColor);
			item.setTextColor(chapterFontColor);
			item.setTypeface(chapterFont, chapterFontStyle);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, chapterFontSize);
			item.setText(label);

			item.setTag(sNumber);
			bindChapterClick(item);
			if (rightToLeft)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)item.getLayoutParams();
				if (lastButton == null)
				{
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				else
				{
					params.addRule(RelativeLayout.LEFT_OF, lastButton.getId());
				}
			}

			banner.addView(item);
			chapterSelector.getButtons().add(item);
			lastButton = item;

			columnCount++;
		}
		// Tabbed popups add getSelectorPadding to the height.
		if (pager != null)
		{
			totalHeight = totalHeight + getSelectorPadding();
		}

		chapterSelector.setWidth(totalWidth);
		chapterSelector.setHeight(totalHeight);

		int backColor = getPopupBackgroundColor();
		// The inside view and the grid share the popup background color.
		popupView.findViewById(R.id.insideView).setBackgroundColor(backColor);
		layout.setBackgroundColor(backColor);
		attachGlobalLayoutListener(layout);
	}

	/**
	 * Rebuilds the book grid in list mode or grid mode. List mode uses one full-width column, and
	 * grid mode fits as many fixed-width buttons as the popup width allows. Books are walked in
	 * collection order, skipping disabled ones, with optional group title rows and subgroup
	 * colors. Along the way, the selector height is accumulated and the row offset of currentBook
	 * is stored in scrollOffset.
	 */
	private void buildBookGrid(Book currentBook, boolean useList)
	{
		Project projectSettings = bibleProject.getProject();
		BookCollection passageInfo = getPassageInfo();

		int oneLine = dpToPx(gridGap);
		int oneLineLeft = dpToPx(smallPadding);
		int marginIncrement = dpToPx(smallPadding);
		int marginRemainderWidth = dpToPx(wideMargin);

		LinearLayout layout = bookSelector.getLayout();
		int screenWidth = getPopupWidth();
		int marginSize = oneLine;
		int columnCount;
		int marginTotalWidth;
		int buttonWidth;
		int marginHalfWidth = (marginRemainderWidth * 2) + (dpToPx(cellMargin) * 2) + (oneLineLeft * 2);
		int marginTwoSizes = marginIncrement * 2;
		int buttonPadding;
		int scrollBarPlace = marginHalfWidth + marginTwoSizes;
		StyleRule styleRules = projectSettings.getStyle(useList ? "ui.button.book-list" : "ui.button.book-grid", passageInfo);
		int bookButtonHeight;
		if (useList)
		{
			bookButtonHeight = readDimension(styleRules, "height", this.bookButtonHeight);
			buttonPadding = dpToPx(itemPadding) * 2;
			columnCount = 1;
			marginTotalWidth = screenWidth - scrollBarPlace;
			buttonWidth = marginTotalWidth - (marginSize * 2);
		}
		else
		{
			bookButtonHeight = readDimension(styleRules, "height", this.bookButtonHeight);
			buttonWidth = readDimension(styleRules, "width", bookButtonWidth);
			buttonPadding = dpToPx(itemPadding);
			marginTotalWidth = (marginSize * 2) + buttonWidth;
			// Example: a 1000 px popup width, a 100 px scrollBarPlace and 154 px per cell give 900
			// / 154 = 5 columns, since the integer division already drops the remainder.
			columnCount = (int)Math.floor((screenWidth - scrollBarPlace) / marginTotalWidth);
		}

		this.itemHeight = bookButtonHeight;
		int textAllowedWidth = buttonWidth - dpToPx(9);

		StyleRule headerStyleRules = projectSettings.getStyle("ui.text.book-group-title", passageInfo);
		int headerItemHeight = readDimension(headerStyleRules, "height", groupTitleHeight);
		int selectorWidth = scrollBarPlace + (marginTotalWidth * columnCount);

		buttonRectsUpdated = false;
		// This must be set before the loop, because isBookEnabled reads it for every glossary
		// book.
		showGlossary = projectSettings.isFeatureEnabled("book-show-glossary");
		String currentTheme = projectSettings.getCurrentTheme();
		int selectorHeight = scrollBarPlace - marginTwoSizes;

		// The books are refreshed before the collection's list is read below.
		bibleProject.refreshBooks();
		int backgroundColor = ScreenUtils.parseColorOr(projectSettings.getProperty(styleRules, "background-color"), Color.WHITE);
		String fontColor = projectSettings.getProperty(styleRules, "color");
		int backgroundForeColor = ScreenUtils.parseColorOr(fontColor, Color.BLACK);
		Typeface buttonFont = getFontManager().getTypeface(getActivity(), bibleProject, styleRules);
		int buttonFontSize = styleRules.getIntValue("font-size");
		int buttonFontStyle = getFontManager().getTextStyle(bibleProject, styleRules);

		boolean useGroupTitles = projectSettings.isFeatureEnabled("book-group-titles");
		int bookCount = passageInfo.getBooks().size();
		boolean rightToLeft = passageInfo.isRightToLeft();
		String lastGroup = "";
		String lastSubgroup = "";
		ViewGroup banner = null;
		boolean groupDisplayed = false;
		PaneButton lastButton = null;
		int backgroundColor2 = backgroundColor;
		int columnCount2 = 0;
		int scrollPosition = 0;
		for (int index = 0; index < bookCount; index++)
		{
			Book book = passageInfo.getBooks().get(index);
			if (isBookEnabled(book))
			{
				// A group title row is added whenever the group differs from that of the previous
				// enabled book. It forces a new button row by clearing banner, and its height plus
				// margins is added to selectorHeight.
				if (useGroupTitles && !book.getBookGroup().equals(lastGroup))
				{
					lastGroup = book.getBookGroup();

					String strBookGroup = localize(book.buildBookGroupId(lastGroup));
					ViewGroup vgGroup = new LinearLayout(getActivity());
					((LinearLayout)vgGroup).setOrientation(LinearLayout.HORIZONTAL);
					layout.addView(vgGroup);
					TextView item = new TextView(getActivity());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, headerItemHeight);
					params.setMargins(oneLine, oneLine, oneLine, oneLine);
					item.setLayoutParams(params);
					applyTextStyle(item, headerStyleRules);
					item.setGravity(gravityFor(passageInfo));
					if (rightToLeft)
					{
						strBookGroup = " " + strBookGroup;
					}
					item.setText(strBookGroup);
					vgGroup.addView(item);

					selectorHeight = selectorHeight + (oneLine * 2) + headerItemHeight;
					banner = null;
					groupDisplayed = true;
				}

				// Subgroup colors apply only in grid mode. An empty subgroup uses the style's
				// background; otherwise the book styles' color for the subgroup and theme is used,
				// with backgroundColor passed to parseColorOr as the fallback.
				if (!book.getBookSubgroup().equals(lastSubgroup) && !useList)
				{
					lastSubgroup = book.getBookSubgroup();
					if (StringUtil.isEmpty(lastSubgroup))
					{
						backgroundColor2 = backgroundColor;
					}
					else
					{
						String color = projectSettings.getBookStyles().getColor(book.getBookSubgroup(), currentTheme);
						backgroundColor2 = ScreenUtils.parseColorOr(color, backgroundColor);
					}
				}
				if (banner == null || columnCount2 == columnCount)
				{
					if (!rightToLeft)
					{
						banner = new LinearLayout(getActivity());
						((LinearLayout)banner).setOrientation(LinearLayout.HORIZONTAL);
					}
					else
					{
						banner = new RelativeLayout(getActivity());
						RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						banner.setLayoutParams(rParams);
					}
					layout.addView(banner);
					// scrollPosition is the top offset of the row inside the pane: the height so
					// far minus the fixed starting padding. When a group title was just added, the
					// offset is moved up by the title's height, so scrolling to this book also
					// shows its group title.
					scrollPosition = selectorHeight - scrollBarPlace + marginTwoSizes;
					if (groupDisplayed)
					{
						scrollPosition = scrollPosition - (oneLine * 2) - headerItemHeight;
					}

					selectorHeight = selectorHeight + bookButtonHeight + (oneLine * 2);

					lastButton = null;
					columnCount2 = 0;
					groupDisplayed = false;
				}

				// Books are compared by identity, and the current book's row offset becomes the
				// scroll target.
				if (book == currentBook)
				{
					this.scrollOffset = scrollPosition;
				}
				// In list mode with a chapter selector, the button fills the row; otherwise it
				// keeps the computed width.
				int itemWidth = useList && this.chapterSelector != null
					? LinearLayout.LayoutParams.MATCH_PARENT
					: buttonWidth;
				PaneButton item = createItemView(itemWidth, bookButtonHeight, marginSize, buttonPadding, rightToLeft ? 1 : 0);
				// The tag holds the book's index in the full collection, skipped glossary books
				// included, so bindBookClick can index getBooks directly.
				item.setId(index + 100);
				item.setTag(Integer.toString(index));
				item.setBackgroundColor(backgroundColor2);
				item.setTextColor(backgroundForeColor);
				item.setTypeface(buttonFont, buttonFontStyle);
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonFontSize);
				String label;
				if (useList)
				{
					item.setGravity(gravityFor(passageInfo));
					label = book.getSubtitle();
					if (StringUtil.isEmpty(label))
					{
						label = book.getBookId();
					}
					if (rightToLeft)
					{
						label = " " + label;
					}
					item.setText(label);
				}
				else
				{
					// Grid labels prefer the abbreviation, then the subtitle, then the book id;
					// list labels skip the abbreviation.
					label = book.getAbbreviation();
					if (StringUtil.isEmpty(label))
					{
						label = book.getSubtitle();
					}
					if (StringUtil.isEmpty(label))
					{
						label = book.getBookId();
					}
					item.setText(label);

					if (rightToLeft)
					{
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)item.getLayoutParams();
						if (lastButton == null)
						{
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						}
						else
						{
							params.addRule(RelativeLayout.LEFT_OF, lastButton.getId());
						}
					}

				}
				ScreenUtils.ellipsize(item, textAllowedWidth);
				// Only grid buttons get touch highlighting.
				if (!useList)
				{
					trackBookTouch(item);
				}
				bindBookClick(item);
				banner.addView(item);
				bookSelector.getButtons().add(item);
				columnCount2++;
				lastButton = item;
			}
		}
		if (pager != null)
		{
			selectorHeight = selectorHeight + this.getSelectorPadding();
		}

		bookSelector.setWidth(selectorWidth);
		bookSelector.setHeight(selectorHeight);

		backgroundColor = getPopupBackgroundColor();
		layout.setBackgroundColor(backgroundColor);
		attachGlobalLayoutListener(layout);
	}

	/**
	 * Builds the main selector popup. When "show-chapter-selector-after-book" is set, a tabbed
	 * layout gets book and chapter pages, plus a verse page when verse selection is allowed;
	 * otherwise only the book page is created. Grids are built in book, chapter, verse order. The
	 * popup width is the wider of the book grid and the capped chapter grid, and its height comes
	 * from the book selector.
	 */
	@SuppressLint({"RtlHardcoded", "InflateParams"})
	private void buildPopup(boolean useList)
	{
		// Reset so that an offset from an earlier opening causes no scroll when the current book
		// is not found this time.
		this.scrollOffset = 0;
		LayoutInflater layoutInflater =
				(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (getConfig().getSettings().getBoolean("show-chapter-selector-after-book")){
			popupView = layoutInflater.inflate(R.layout.popup_select_tabs, null);

			pager = (ViewPager)popupView.findViewById(R.id.pager);
			bookSelector = addSelector("Selector_Book", pager);
			chapterSelector = addSelector("Selector_Chapter", pager);
			if (hasVerseSelector())
			{
				verseSelector = addSelector("Selector_Verse", pager);
			}
			setupTabs();
		} else {
			popupView = layoutInflater.inflate(R.layout.popup_select, null);
			bookSelector = addSelector("Selector_Book", (ViewGroup)popupView.findViewById(R.id.insideView));
		}

		Book currentBook = bibleProject.getCurrentBook();
		populateBooks(currentBook, useList);
		if (this.chapterSelector != null)
		{
			buildChapterGrid(currentBook);
		}

		if (verseSelector != null)
		{
			Entry currentVerse = bibleProject.getEffectivePage();
			if (currentVerse == null)
			{
				currentVerse = currentBook.getFirstPage();
			}
			// With no page at all, the selected chapter becomes 0.
			selectedChapter = currentVerse != null ? currentVerse.getNumber() : 0;
			buildVerseGrid(currentBook, currentVerse);
		}

		int popupWidth = bookSelector.getWidth();
		if (chapterSelector != null)
		{
			int chapterWidth = Math.min(getMaxPopupWidth(), chapterSelector.getWidth());
			if (chapterWidth > popupWidth)
			{
				popupWidth = chapterWidth;
			}
		}

		int popupGravity = isRightToLeft() ? Gravity.RIGHT : Gravity.LEFT;
		showPopup(popupView, popupWidth, bookSelector.getHeight(), popupGravity);

		// The scroll is posted with a delay so the pane has a height once the popup is shown. It
		// scrolls only when the pane is shorter than the offset plus one row, that is, when the
		// current book's row would be out of view.
		if (scrollOffset > 0)
		{
			final Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					if (bookSelector.getScrollPane().getHeight() < scrollOffset + itemHeight)
					{
						bookSelector.getScrollPane().scrollTo(0, scrollOffset);
					}
				}
			};
			Handler handler = new Handler();
			handler.postDelayed(r, 100);
		}
	}

	/**
	 * Glossary books are listed only when the glossary feature is on, and every other book always
	 * is.
	 */
	private boolean isBookEnabled(Book book)
	{
		boolean result = true;
		if (book.isGlossaryType())
		{
			result = showGlossary;
		}

		return result;
	}

	/**
	 * On a chapter tap, parses the tag (the introduction tag counts as 0) and uses the tapped
	 * book, or else the current one. A numbered chapter is selected in the manager; if it has
	 * verses and a verse page exists, the verse grid is rebuilt and the pager moves to it.
	 * Otherwise the popup closes and reports a passage at verse 0 for another book, or only the
	 * chapter number for the current book.
	 */
	private void bindChapterClick(TextView textView)
	{
		trackChapterTouch(textView);

		textView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						TextView textView = (TextView)view;
						String sVerse = (String)textView.getTag();
						int value;
						boolean isIntroduction = sVerse.equals(INTRO_TAG);
						if (isIntroduction)
						{
							value = 0;
						}
						else
						{
							value = Integer.parseInt(sVerse);
						}

						Entry currentVerse = null;
						boolean selectVerse = false;
						Book specificBook = (selectedBook != null) ? selectedBook : bibleProject.getCurrentBook();
						// Chapter 0, the introduction, never looks up a page and never opens the
						// verse page.
						if (value > 0)
						{
							currentVerse = specificBook.getPageByNumber(value);
							getScriptureManager().selectEntry(getPassageInfo(), specificBook, currentVerse);
							selectVerse = (verseSelector != null &&
										currentVerse.hasVerses());
						}
						if (selectVerse)
						{
							selectedChapter = value;
							buildVerseGrid(specificBook, currentVerse);
							updateHeight(verseSelector.getHeight());
							int index = selectors.indexOf(verseSelector);
							pager.setCurrentItem(index, true);
						}
						else
						{
							dismiss();

							if (specificBook != bibleProject.getCurrentBook())
							{
								notifyPassageSelected(specificBook, value, 0);
							}
							else
							{
								notifyChapterSelected(value);
							}
						}
					}
				});

	}

	/**
	 * Handles codes from the HTML book list. Only codes starting with "B-" act, and the rest of
	 * the code is the book index, so "B-3" dismisses the popup and reports book 3. A non-numeric
	 * remainder makes Integer.parseInt throw.
	 */
	private void handleBookCode(String code)
	{
		String book = StringUtil.normalize(code);
		if (book.startsWith("B-"))
		{
			dismiss();
			notifyBookSelected(Integer.parseInt(book.substring(2)));
		}
	}

	/**
	 * Verse selection needs passage mode and the "show-verse-selector" setting. With a book, it
	 * also needs at least one page with verses; with null, it is allowed, which hasVerseSelector
	 * relies on before any book is known.
	 */
	private boolean canShowVerses(Book currentChapter)
	{
		boolean result = false;
		Project project = bibleProject.getProject();
		if (project.isPassageMode() &&
				project.getSettings().getBoolean("show-verse-selector"))
		{
			result = (currentChapter != null)
				? currentChapter.hasAnyPageWithVerses()
				: true;
		}
		return result;
	}

	/**
	 * The touch listeners return false so the click listener still receives the tap.
	 */
	private void trackBookTouch(TextView textView)
	{
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				highlightButtons(event, bookSelector);

				return false;
			}
		});
	}

	private void trackChapterTouch(TextView textView)
	{
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				highlightButtons(event, chapterSelector);
				return false;
			}
		});
	}

	private void trackVerseTouch(TextView textView)
	{
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				highlightButtons(event, verseSelector);
				return false;
			}
		});
	}

	/**
	 * On a verse tap, closes the popup and reports the choice. A tapped book other than the
	 * current one yields a full passage with selectedChapter and the verse number. Otherwise a
	 * positive number reports the chapter and verse, and 0, the introduction button, reports only
	 * the chapter.
	 */
	private void bindVerseClick(TextView textView)
	{
		trackVerseTouch(textView);

		textView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						TextView textView = (TextView)view;
						String verse = (String)textView.getTag();
						int count = StringUtil.parseIntTag(verse);
						dismiss();

						boolean canShowPassage = selectedBook != null && selectedBook != bibleProject.getCurrentBook();
						if (canShowPassage)
						{
							notifyPassageSelected(selectedBook, selectedChapter, count);
						}
						else
						{
							if (count > 0)
							{
								notifyChapterVerseSelected(selectedChapter, count);
							}
							else
							{
								notifyChapterSelected(selectedChapter);
							}
						}
					}
				});
	}

	/**
	 * Notify listeners that the given book was selected
	 * @param bookId	numeric book id
	 */
	private void notifyBookSelected(int bookId)
	{
		this.selectListener.onBookSelected(bookId);
	}

	/**
	 * Notify listeners that the given chapter was selected
	 * @param chapterId  numeric chapter id
	 */
	private void notifyChapterSelected(int chapterId)
	{
		this.selectListener.onChapterSelected(chapterId);
	}

	private void notifyChapterVerseSelected(int chapter, int verse)
	{
		this.selectListener.onChapterVerseSelected(chapter, verse);
	}

	/**
	 * Clears all selectors and the session's picks before a new popup is built. This keeps
	 * selector indices in line with the new pager and keeps the build methods from touching old
	 * selectors.
	 */
	private void resetSelectors()
	{
		selectors.clear();
		bookSelector = null;
		chapterSelector = null;
		verseSelector = null;
		pager = null;
		selectedBook = null;
		selectedChapter = 0;
	}

	private boolean isSelectorMode()
	{
		return getScriptureApp().isSelectorModeEnabled();
	}

	/**
	 * The requested width is 250 dp for the list and 400 dp for the grid, capped at the screen
	 * width minus 20 px. For example, on a 720 px screen at density 2.0, 400 dp is 800 px, so the
	 * result is 700 px.
	 */
	private int getPopupWidth()
	{
		int requestedPopupWidth = usesBookList() ? 250 : 400;
		return Math.min(ScreenUtils.getScreenWidth(getActivity())-20, dpToPx(requestedPopupWidth));
	}

	private int getMaxPopupWidth()
	{
		return (int)(0.97 * ScreenUtils.getScreenWidth(getActivity()));
	}

	/**
	 * An empty "book-select" setting, or "list" in any letter case, means list mode.
	 */
	private boolean usesBookList()
	{
		String selectStyle = getConfig().getSettings().getValue("book-select");
		return StringUtil.isEmpty(selectStyle) ||
			selectStyle.equalsIgnoreCase("list");
	}

	/**
	 * Shows the HTML-based book list instead of the grids. Any previous list view is released, and
	 * a new one fills the inside view, loads HTML built for the popup width in dp, and sends book
	 * codes to handleBookCode. The popup size comes from the page's own width and height in dp.
	 */
	private void showBookListViewPopup()
	{
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
		final View popupView = inflater.inflate(R.layout.popup_select, null);

		if (bookListView != null)
		{
			bookListView.release();
			bookListView = null;
		}

		LinearLayout insideView = (LinearLayout)popupView.findViewById(R.id.insideView);
		insideView.removeAllViews();

		bookListView = getScriptureApp().createBookList(bibleProject, getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 2.0f);
		bookListView.setLayoutParams(params);
		insideView.addView((View)bookListView, 0);

		bookListView.init();
		bookListView.load();

		BookCodeListener listener = new BookCodeListener() {
			@Override
			public void onBookCode(String content) {
				handleBookCode(content);
			}
		};
		bookListView.setBookCodeListener(listener);

		HtmlPage htmlPage = new HtmlPage(bibleProject);
		// HtmlPage works in dp, so the pixel width is converted before the HTML is built.
		int popupWidth = pxToDp(getPopupWidth());
		String html = htmlPage.buildHtml(getPassageInfo(), popupWidth);
		bookListView.setContent(html);

		final int popupGravity = isRightToLeft() ? Gravity.RIGHT : Gravity.LEFT;
		showPopup(popupView, dpToPx(htmlPage.getWidth()), dpToPx(htmlPage.getHeight()), popupGravity);
	}

	/**
	 * Reads the layout direction from the integer settings, defaulting to left-to-right.
	 */
	public boolean isRightToLeft()
	{
		return getConfig().getIntSettings().getInt("layout-direction", View.LAYOUT_DIRECTION_LTR) ==
			View.LAYOUT_DIRECTION_RTL;
	}

	private BookCollection getPassageInfo()
	{
		return bibleProject.getCurrentBookCollection();
	}

	/**
	 * Styles the tab strip, when the layout has one, and links it to the pager. The adapter gets
	 * the same selectors list, so a tab's position indexes that list, and selecting a tab resizes
	 * the popup to that selector's height.
	 */
	private void setupTabs()
	{
		TabLayout tabs = (TabLayout)popupView.findViewById(R.id.tabs);
		if (tabs != null)
		{
			String bgColor = getConfig().getStyleProperty("ui.selector.tabs", "background-color");
			if (StringUtil.isColor(bgColor))
			{
				tabs.setBackgroundColor(Color.parseColor(bgColor));
			}
			String fgColor = getConfig().getStyleProperty("ui.selector.tabs", "color");
			if (StringUtil.isColor(fgColor))
			{
				int newColor = Color.parseColor(fgColor);
				tabs.setSelectedTabIndicatorColor(newColor);
				// Unselected tab text is light gray, while the selected tab and the indicator use
				// the configured color.
				tabs.setTabTextColors(Color.LTGRAY, newColor);
			}

			tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
			tabs.setSelectedTabIndicatorHeight(dpToPx(4));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				tabs.setLayoutDirection(getLayoutDirection());
			}

			tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
			{
				@Override
				public void onTabSelected(TabLayout.Tab tab)
				{
					int index = tab.getPosition();
					Selector visibleSelector = selectors.get(index);

					int selectorHeight = visibleSelector.getHeight();
					updateHeight(selectorHeight);
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab)
				{

				}

				@Override
				public void onTabReselected(TabLayout.Tab tab)
				{

				}
			});

			SectionPagerAdapter adapter = new SectionPagerAdapter(selectors);
			pager.setAdapter(adapter);
			// Keeps two pages on each side of the current one alive, which covers all three
			// selectors.
			pager.setOffscreenPageLimit(2);
			tabs.setupWithViewPager(pager);

			styleTabs(tabs);
		}
	}

	private boolean hasVerseSelector()
	{
		return canShowVerses(null);
	}

	/**
	 * 48 dp in pixels, added to selector heights in tabbed mode.
	 */
	private int getSelectorPadding()
	{
		return dpToPx(48);
	}

	@Override
	public void dismiss()
	{
		// Also pops the footnote back stack up to and including the first footnote entry;
		// setFragmentManager must have been called before this.
		super.dismiss();
		getFragmentManager().popBackStack(FIRST_POPUP_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void setFragmentManager(FragmentManager fragmentManager)
	{
		this.fragmentManager = fragmentManager;
	}

	/**
	 * Shows a footnote dialog tagged "popup". When none is showing, the transaction is named
	 * FIRST_POPUP_TAG; when one is, it is removed and the new one is added under no name, so
	 * dismiss's inclusive pop of FIRST_POPUP_TAG clears the whole chain.
	 */
	public void showFootnote(String strBody, EntryData entryData)
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("popup");
		String transactionName = FIRST_POPUP_TAG;
		if (prev != null)
		{
			transactionName = null;
			ft.remove(prev);
		}

		ft.addToBackStack(transactionName);
		String backgroundColor = bibleProject.getProject().getStyleProperty(
				"body.footnote", "background-color");
		// Color.parseColor throws IllegalArgumentException if the style value is not a color.
		int colorParsed = Color.parseColor(backgroundColor);
		FootnoteDialog dialog = FootnoteDialog.newInstance(strBody, colorParsed);
		dialog.setEntryData(entryData);
		dialog.show(ft, "popup");
	}

	@Override
	public void onScrollChanged(ScrollPane source, int l, int t, int oldl, int oldt)
	{
		// Any vertical scroll of a selector pane resets all its buttons to their own back colors,
		// dropping a highlight left by a touch that turned into a scroll.
		final Selector selector = findSelector(source);
		if (selector != null && t != oldt)
		{
			Map<PaneButton, Rect> selectorButtonRects = selector.getButtonRects();

			for (Map.Entry<PaneButton, Rect> entry : selectorButtonRects.entrySet())
			{
				PaneButton item = entry.getKey();
				item.setBackgroundColor(item.getBackColor());
			}
		}
	}

	@Override
	protected int getSeekBarId()
	{
		return R.id.seekBar1;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.popup_fontsize;
	}

	/**
	 * Shows only the chapter grid, with a verse page in tabs when the current book allows verse
	 * selection. The selected chapter starts at the effective page, or the book's first page, and
	 * the chapter grid is built before the verse grid. side is compared with sideRight to choose
	 * right or left gravity.
	 */
	@SuppressLint({"RtlHardcoded", "InflateParams"})
	public void showChapterPopupFor(int side)
	{
		resetSelectors();

		LayoutInflater layoutInflater =
				(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Book currentBook = bibleProject.getCurrentBook();
		boolean useTabs = canShowVerses(currentBook);
		if (useTabs)
		{
			popupView = layoutInflater.inflate(R.layout.popup_select_tabs, null);

			pager = (ViewPager)popupView.findViewById(R.id.pager);

			chapterSelector = addSelector("Selector_Chapter", pager);
			verseSelector = addSelector("Selector_Verse", pager);

			setupTabs();
		}
		else
		{
			popupView = layoutInflater.inflate(R.layout.popup_select, null);
			chapterSelector = addSelector("Selector_Chapter", (ViewGroup)popupView.findViewById(R.id.insideView));
		}

		Entry currentVerse = bibleProject.getEffectivePage();
		if (currentVerse == null)
		{
			currentVerse = currentBook.getFirstPage();
		}
		selectedChapter = currentVerse != null ? currentVerse.getNumber() : 0;
		this.buildChapterGrid(currentBook);

		if (verseSelector != null) {
			buildVerseGrid(currentBook, currentVerse);
		}

		int popupWidth = Math.min(getMaxPopupWidth(), chapterSelector.getWidth());

		final int popupGravity = (side == sideRight ? Gravity.RIGHT : Gravity.LEFT);
		showPopup(popupView, popupWidth, chapterSelector.getHeight(), popupGravity);
	}

	/**
	 * Show the drop-down of books, chapters, or verses in this menu
	 */
	public void showSelectorPopup()
	{
		// Resets the session, then shows the HTML book list in selector mode, or otherwise the
		// grid popup, with list or grid layout taken from the "book-select" setting.
		resetSelectors();
		if (isSelectorMode())
		{
			showBookListViewPopup();
		}
		else
		{
			this.buildPopup(usesBookList());
		}
	}

}
