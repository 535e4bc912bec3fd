/*
 * Holds an ordered list of books together with the collection-wide titles, settings, metadata and
 * default layout. addBook builds each book with its testament and group taken from BibleBooks,
 * then appends it to the list and records it in a name map. findBook reads that map first and
 * falls back to a linear scan, caching what the scan finds. Offsets count chapters plus
 * introductions across the books in list order: offsetOfBook gives where a book starts, and
 * bookAtOffset maps an offset back to its book.
 */
package org.renvaren.app.lib.publication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.lib.scripture.layout.AttributeDefaults;
import org.renvaren.app.lib.scripture.config.LayoutSettings;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.common.styles.AttributeMap;
import org.renvaren.app.lib.common.styles.LookupCache;
import org.renvaren.app.lib.common.styles.TextSettings;
import org.renvaren.app.lib.common.styles.Titles;

//-------------------------------- class BookCollection ---------------------------------

public class BookCollection
{
  // - - - - - - - - - - - Attributes - - - - - - - - - - -

  private String id;
  /**
   * Order matters: previous/next navigation, the first-book lookups and every offset calculation
   * follow this list.
   */
  private List<Book> books;
  /**
   * Lookup cache keyed by the exact string given to addBook or findBook. The key is
   * case-sensitive, and it is filled lazily by findBook as well as by addBook.
   */
  private Map<String, Book> booksByName;
  private String name;
  private Titles primaryText;
  private Titles glossaryText;
  private Settings settings;
  private AttributeMap metadata;
  private AudioTracks epubOptions;
  private ExtraData footers;
  private TextSettings texts;
  private LayoutSettings defaultStyle;
  /**
   * Only grows, because addToOffsetCount ignores zero and negative deltas.
   */
  private int offsetCount;
  private LookupCache cache;
  private CanonName  canonName;


  // - - - - - - - - - - - Constructor - - - - - - - - - - -

  public BookCollection(String collectionId)
  {
    this.cache = null;
    this.id = collectionId;
    books = new ArrayList<>();
    booksByName = new HashMap<>();
    primaryText = new Titles();
    glossaryText = new Titles();
    settings = new Settings();
    metadata = new AttributeMap();
    // The fresh metadata map is handed to AttributeDefaults.apply before any caller can read it.
    AttributeDefaults.apply(metadata);
    epubOptions = new AudioTracks();
    footers = new ExtraData();
    texts = new TextSettings();
    defaultStyle = new LayoutSettings();
    offsetCount = 0;
  }


  // - - - - - - - - - - - Getter/Setter Methods - - - - - - - - - - -

  public String getId()
  {
    // Normalises a null id to an empty string, so callers never receive null from here.
    return (StringUtil.isNotEmpty(id)) ? id : "";
  }

  public boolean hasId()
  {
    return StringUtil.isNotEmpty(id);
  }

  public void setId(String value)
  {
    id = value;
  }

  public void setCanonName(CanonName value)
  {
    canonName = value;
  }

  public List<Book> getBooks()
  {
    return books;
  }

  public Settings getSettings()
  {
    return settings;
  }

  public Book getGlossary()
  {
    return findBookByType(BookType.GLOSSARY);
  }

  public void setGlossaryText(String value)
  {
    glossaryText.setText(Titles.DEFAULT, value);
  }

  public Titles getPrimaryText()
  {
    return primaryText;
  }

  public Titles getGlossaryText()
  {
    return glossaryText;
  }

  public AudioTracks getEpubOptions()
  {
    return epubOptions;
  }

  public ExtraData getFooters()
  {
    return footers;
  }

  public TextSettings getTextSettings()
  {
    return texts;
  }

  public int getOffsetCount()
  {
    return offsetCount;
  }

  public void setName(String value)
  {
    name = value;
  }


  // - - - - - - - - - - - Public Accessor Methods - - - - - - - - - - -

  public String getDisplayName()
  {
    // The glossary title is preferred. The primary title is used only when the glossary default is
    // empty, and the result can still be empty if both are.
    String displayName = getGlossaryText().getDefault();
    if (StringUtil.isEmpty(displayName))
      displayName = getPrimaryText().getDefault();

    return displayName;
  }

  public AttributeMap getMetadata()
  {
    return metadata;
  }

  public Book findBookByType(BookType bookType)
  {
    Book Section = null;
    for (Book doc : books)
    {
      // Enum identity comparison. Only the first book of the requested type is returned, and null
      // if none has it.
      if (doc.getBookType() == bookType)
      {
        Section = doc;
        break;
      }
    }
    return Section;
  }

  public boolean isRightToLeft()
  {
    return getDefaultStyle().isRightToLeft();
  }

  public LayoutSettings getDefaultStyle()
  {
    return defaultStyle;
  }

  // Falls back to the collection's default style when the book has none of its own
  public LayoutSettings getLayoutSettings(Book book)
  {
    return book.getLayoutSettings().isDefault() ? defaultStyle : book.getLayoutSettings();
  }

  public boolean containsBook(Book book)
  {
    boolean found = false;
    for (Book doc : books)
    {
      // Compares by reference, so an equal but distinct Book object is not found here, whereas
      // indexOfBook goes through List.indexOf and therefore equals.
      if (doc == book)
      {
        found = true;
        break;
      }
    }
    return found;
  }

  public int indexOfBook(Book book)
  {
    int index = -1;

    if (book != null)
      index = books.indexOf(book);

    return index;
  }

  public Book bookAtOffset(int offset)
  {
    Book bk = null;
    // Starting at -1 makes offsets zero-based. For example, book A has 2 chapters and 1 intro, and
    // B has 3 chapters. After A the total is 2, so offsets 0 to 2 give A. After B it is 5, so
    // offsets 3 to 5 give B, and 6 gives null.
    int idx = -1;

    for (Book doc : books)
    {
      // Negative counts are skipped, so a book with unknown counts adds nothing to the running
      // total.
      if (doc.getChapterCount() >= 0)
        idx += doc.getChapterCount();
      if (doc.getIntroCount() >= 0)
        idx += doc.getIntroCount();
      if (offset <= idx)
      {
        bk = doc;
        break;
      }
    }

    return bk;
  }

  public void addToOffsetCount(int offsetDelta)
  {
    if (offsetDelta > 0)
      offsetCount += offsetDelta;
  }

  /**
   * A repeated name adds a second list entry, and the map then points only at the newer book.
   */
  public Book addBook(String bookName)
  {
    Book book = createBook(bookName);
    books.add(book);
    booksByName.put(bookName, book);
    clearCache();

    return book;
  }

  public boolean hasBooks() { return books.size() > 0; }

  public boolean hasGlossary()
  {
    return getGlossary() != null;
  }

  public int offsetOfBook(Book book)
  {
    int index = 0;

    if (book != null)
    {
      for (Book doc : books)
      {
        // Sums the counts of the books before the target, mirroring bookAtOffset. In the same
        // example, B starts at 3. If the book is not in the list, the result is the total of all
        // books.
        if (doc == book)
          break;
        if (doc.getChapterCount() >= 0)
          index += doc.getChapterCount();
        if (doc.getIntroCount() >= 0)
          index += doc.getIntroCount();
      }
    }

    return index;
  }

  public int indexOfBookId(String systemId)
  {
    return indexOfBook(findBook(systemId));
  }

  public Book findBook(String bookId)
  {
    // The map is tried first, and a miss falls back to scanning the books by their id. A hit from
    // the scan is cached under the requested string, so later calls skip the scan.
    Book book = booksByName.get(bookId);
    if (book == null)
    {
      for (Book doc : books)
      {
        if (doc.getBookId().equals(bookId))
        {
          book = doc;
          booksByName.put(bookId, book);
          break;
        }
      }
    }

    return book;
  }

  public boolean hasBook(String bookId)
  {
    return findBook(bookId) != null;
  }

  public String findBookIdByName(String name)
  {
    String id = null;
    for (Book doc : getBooks())
    {
      // Comparison ignores case and also accepts the abbreviation followed by a period, for
      // example "Gen." for "Gen". A match on the name or abbreviation ends the scan immediately.
      if (name.equalsIgnoreCase(doc.getName()) || name.equalsIgnoreCase(doc.getAbbreviation()) || name.equalsIgnoreCase(doc.getAbbreviation() + "."))
      {
        id = doc.getBookId();
        break;
      }
      if (doc.hasAdditionalNames())
      {
        // A match on an additional name records the id but lets the scan go on to later books.
        for (String var : doc.getAdditionalNames())
        {
          if (name.equalsIgnoreCase(var))
            id = doc.getBookId();
        }
      }
    }

    return id;
  }

  public Book getFirstBook()
  {
    return (!books.isEmpty()) ? books.get(0) : null;
  }

  public Book getFirstCanonicalBook()
  {
    Book canonicalBook = null;
    for (Book book : getBooks())
    {
      // Uses the BibleBooks table, so front matter, introductions and glossaries are passed over,
      // and the first OT, DC or NT book in list order wins.
      if (BibleBooks.isCanonical(book.getBookId()))
      {
        canonicalBook = book;
        break;
      }
    }

    return canonicalBook;
  }

  public Book getPreviousBook(Book book)
  {
    // Returns null for the first book and for a book that is not in the list, because indexOf
    // gives -1 there.
    int index = books.indexOf(book);
    return ((index > 0) ? books.get(index - 1) : null);
  }

  public Book getNextBook(Book book)
  {
    int index = books.indexOf(book);
    return ((index >= 0 && index < books.size() - 1) ? books.get(index + 1) : null);
  }

  public List<String> getBookGroups()
  {
    List<String> bookGroups = new ArrayList<>();

    for (Book book : books)
    {
      String bg = book.getBookGroup();
      // Keeps each non-empty group once, in order of first appearance.
      if (StringUtil.isNotEmpty(bg) && (!bookGroups.contains(bg)))
          bookGroups.add(bg);
    }

    return bookGroups;
  }

  public int countMatchingNames(String text)
  {
    int numMatches = 0;

    for (Book doc : getBooks())
    {
      // This is a suffix match, and each book counts at most once even when both its name and its
      // abbreviation match.
      if (doc.getName().endsWith(text) || doc.getAbbreviation().endsWith(text))
        numMatches++;
    }

    return numMatches;
  }

  public List<String> findNames(String text)
  {
    List<String> names = new ArrayList<>();

    for (Book doc : getBooks())
    {
      // Name and abbreviation are checked independently, so a book whose two are equal, such as
      // Ruth, contributes the same string twice.
      if (doc.getName().endsWith(text))
        names.add(doc.getName());
      if (doc.getAbbreviation().endsWith(text))
        names.add(doc.getAbbreviation());
      if (doc.hasAdditionalNames())
      {
        for (String s : doc.getAdditionalNames())
        {
          if (s.endsWith(text))
            names.add(s);
        }
      }
    }

    StringUtil.sort(names);
    return names;
  }


  // - - - - - - - - - - - Methods - - - - - - - - - - -

  private void clearCache()
  {
    cache = null;
  }

  private Book createBook(String bookCode)
  {
    Book book = new Book();

    String canon = BibleBooks.getTestament(bookCode);
    String bookGroup = BibleBooks.getBookGroup(bookCode);
    book.setBookId(bookCode);
    // The exact-case "GLO" check is the only thing that marks a book as a glossary. BibleBooks
    // lookups ignore case, but this check does not, so "glo" would get the table data without the
    // glossary type.
    if (bookCode.equals("GLO"))
      book.setBookType(BookType.GLOSSARY);
    book.setTestament(canon);
    book.setBookGroup(bookGroup);

    return book;
  }
}
