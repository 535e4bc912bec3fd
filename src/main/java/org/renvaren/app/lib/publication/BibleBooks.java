/*
 * Maps standard book codes to the reference data held in one static table, with one row per book
 * giving code, abbreviation, name, a number, testament, book group and chapter count. Every lookup
 * method scans the rows in order, compares the first column ignoring case, and reads a single
 * column from the first matching row. The testament predicates are built on getTestament, and
 * isCanonical combines those three predicates. Unknown or null codes fall through to an empty
 * string, zero or null, depending on the method.
 */
package org.renvaren.app.lib.publication;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * Rows run OT, then DC, then NT, with the peripheral rows before and after. The "number" column
 * rises strictly down the table. Front matter, introduction and the back-matter rows leave
 * testament, group and chapter count empty, so they are never canonical and report zero chapters.
 */
public class BibleBooks
{
  // code, abbreviation, name, number, testament, book group, chapter count
  static final String[][] BOOKS =
  {
    { "FRT", "",      "",                     "1",   "",   "",                  "" },
    { "INT", "",      "",                     "2",   "",   "",                  "" },
    { "GEN", "Gen",   "Genesis",              "11",  "OT", "Pentateuch",        "50" },
    { "EXO", "Exod",  "Exodus",               "12",  "OT", "Pentateuch",        "40" },
    { "LEV", "Lev",   "Leviticus",            "13",  "OT", "Pentateuch",        "27" },
    { "NUM", "Num",   "Numbers",              "14",  "OT", "Pentateuch",        "36" },
    { "DEU", "Deut",  "Deuteronomy",          "15",  "OT", "Pentateuch",        "34" },
    { "JOS", "Josh",  "Joshua",               "16",  "OT", "Historical",        "24" },
    { "JDG", "Judg",  "Judges",               "17",  "OT", "Historical",        "21" },
    { "RUT", "Ruth",  "Ruth",                 "18",  "OT", "Historical",        "4" },
    { "1SA", "1Sam",  "1 Samuel",             "19",  "OT", "Historical",        "31" },
    { "2SA", "2Sam",  "2 Samuel",             "20",  "OT", "Historical",        "25" },
    { "1KI", "1Kgs",  "1 Kings",              "21",  "OT", "Historical",        "22" },
    { "2KI", "2Kgs",  "2 Kings",              "22",  "OT", "Historical",        "25" },
    { "1CH", "1Chr",  "1 Chronicles",         "23",  "OT", "Historical",        "29" },
    { "2CH", "2Chr",  "2 Chronicles",         "24",  "OT", "Historical",        "36" },
    { "EZR", "Ezra",  "Ezra",                 "25",  "OT", "Historical",        "10" },
    { "NEH", "Neh",   "Nehemiah",             "26",  "OT", "Historical",        "13" },
    { "EST", "Esth",  "Esther",               "27",  "OT", "Historical",        "10" },
    { "JOB", "Job",   "Job",                  "28",  "OT", "PoetryWisdom",      "42" },
    { "PSA", "Ps",    "Psalms",               "29",  "OT", "PoetryWisdom",      "150" },
    { "PRO", "Prov",  "Proverbs",             "30",  "OT", "PoetryWisdom",      "31" },
    { "ECC", "Eccl",  "Ecclesiastes",         "31",  "OT", "PoetryWisdom",      "14" },
    { "SNG", "Song",  "Song of Songs",        "32",  "OT", "PoetryWisdom",      "8" },
    { "ISA", "Isa",   "Isaiah",               "33",  "OT", "MajorProphet",      "66" },
    { "JER", "Jer",   "Jeremiah",             "34",  "OT", "MajorProphet",      "52" },
    { "LAM", "Lam",   "Lamentations",         "35",  "OT", "MajorProphet",      "5" },
    { "EZK", "Ezek",  "Ezekiel",              "36",  "OT", "MajorProphet",      "48" },
    { "DAN", "Dan",   "Daniel",               "37",  "OT", "MajorProphet",      "14" },
    { "HOS", "Hos",   "Hosea",                "38",  "OT", "MinorProphet",      "14" },
    { "JOL", "Joel",  "Joel",                 "39",  "OT", "MinorProphet",      "4" },
    { "AMO", "Amos",  "Amos",                 "40",  "OT", "MinorProphet",      "9" },
    { "OBA", "Obad",  "Obadiah",              "41",  "OT", "MinorProphet",      "1" },
    { "JON", "Jonah", "Jonah",                "42",  "OT", "MinorProphet",      "4" },
    { "MIC", "Mic",   "Micah",                "43",  "OT", "MinorProphet",      "7" },
    { "NAM", "Nah",   "Nahum",                "44",  "OT", "MinorProphet",      "3" },
    { "HAB", "Hab",   "Habbakuk",             "45",  "OT", "MinorProphet",      "3" },
    { "ZEP", "Zeph",  "Zephaniah",            "46",  "OT", "MinorProphet",      "3" },
    { "HAG", "Hag",   "Haggai",               "47",  "OT", "MinorProphet",      "2" },
    { "ZEC", "Zech",  "Zechariah",            "48",  "OT", "MinorProphet",      "14" },
    { "MAL", "Mal",   "Malachi",              "49",  "OT", "MinorProphet",      "4" },
    { "TOB", "Tob",   "Tobit",                "80",  "DC", "Deuterocanonical",  "14" },
    { "JDT", "Jdt",   "Judith",               "81",  "DC", "Deuterocanonical",  "16" },
    { "ESG", "EsthGr","Greek Esther",         "82",  "DC", "Deuterocanonical",  "16" },
    { "WIS", "Wis",   "Wisdom",               "83",  "DC", "Deuterocanonical",  "19" },
    { "SIR", "Sir",   "Sirach",               "84",  "DC", "Deuterocanonical",  "51" },
    { "BAR", "Bar",   "Baruch",               "85",  "DC", "Deuterocanonical",  "6" },
    { "LJE", "EpJer", "Letter of Jeremiah",   "86",  "DC", "Deuterocanonical",  "1" },
    { "S3Y", "PsAzar","Prayer of Azariah",    "87",  "DC", "Deuterocanonical",  "1" },
    { "SUS", "Sus",   "Susanna",              "88",  "DC", "Deuterocanonical",  "1" },
    { "BEL", "Bel",   "Bel and the Dragon",   "89",  "DC", "Deuterocanonical",  "1" },
    { "1MA", "1Macc", "1 Maccabees",          "90",  "DC", "Deuterocanonical",  "16" },
    { "2MA", "2Macc", "2 Maccabees",          "91",  "DC", "Deuterocanonical",  "15" },
    { "1ES", "1Esd",  "1 Esdras",             "92",  "DC", "Deuterocanonical",  "9" },
    { "MAN", "PrMan", "Prayer of Manasseh",   "93",  "DC", "Deuterocanonical",  "1" },
    { "PS2", "AddPs", "Psalm 151",            "94",  "DC", "Deuterocanonical",  "1" },
    { "3MA", "3Macc", "3 Maccabees",          "95",  "DC", "Deuterocanonical",  "7" },
    { "2ES", "2Esd",  "2 Esdras",             "96",  "DC", "Deuterocanonical",  "16" },
    { "4MA", "4Macc", "4 Maccabees",          "97",  "DC", "Deuterocanonical",  "18" },
    { "MAT", "Matt",  "Matthew",              "140", "NT", "Gospel",            "28" },
    { "MRK", "Mark",  "Mark",                 "141", "NT", "Gospel",            "16" },
    { "LUK", "Luke",  "Luke",                 "142", "NT", "Gospel",            "24" },
    { "JHN", "John",  "John",                 "143", "NT", "Gospel",            "21" },
    { "ACT", "Acts",  "Acts",                 "144", "NT", "Acts",              "28" },
    { "ROM", "Rom",   "Romans",               "145", "NT", "PaulineEpistle",    "16" },
    { "1CO", "1Cor",  "1 Corinthians",        "146", "NT", "PaulineEpistle",    "16" },
    { "2CO", "2Cor",  "2 Corinthians",        "147", "NT", "PaulineEpistle",    "13" },
    { "GAL", "Gal",   "Galatians",            "148", "NT", "PaulineEpistle",    "6" },
    { "EPH", "Eph",   "Ephesians",            "149", "NT", "PaulineEpistle",    "6" },
    { "PHP", "Phil",  "Philippians",          "150", "NT", "PaulineEpistle",    "4" },
    { "COL", "Col",   "Colossians",           "151", "NT", "PaulineEpistle",    "4" },
    { "1TH", "1Thess","1 Thessalonians",      "152", "NT", "PaulineEpistle",    "5" },
    { "2TH", "2Thess","2 Thessalonians",      "153", "NT", "PaulineEpistle",    "3" },
    { "1TI", "1Tim",  "1 Timothy",            "154", "NT", "PaulineEpistle",    "6" },
    { "2TI", "2Tim",  "2 Timothy",            "155", "NT", "PaulineEpistle",    "4" },
    { "TIT", "Titus", "Titus",                "156", "NT", "PaulineEpistle",    "3" },
    { "PHM", "Phlm",  "Philemon",             "157", "NT", "PaulineEpistle",    "1" },
    { "HEB", "Heb",   "Hebrews",              "158", "NT", "GeneralEpistle",    "13" },
    { "JAS", "Jas",   "James",                "159", "NT", "GeneralEpistle",    "5" },
    { "1PE", "1Pet",  "1 Peter",              "160", "NT", "GeneralEpistle",    "5" },
    { "2PE", "2Pet",  "2 Peter",              "161", "NT", "GeneralEpistle",    "3" },
    { "1JN", "1John", "1 John",               "162", "NT", "GeneralEpistle",    "5" },
    { "2JN", "2John", "2 John",               "163", "NT", "GeneralEpistle",    "1" },
    { "3JN", "3John", "3 John",               "164", "NT", "GeneralEpistle",    "1" },
    { "JUD", "Jude",  "Jude",                 "165", "NT", "GeneralEpistle",    "1" },
    { "REV", "Rev",   "Revelation",           "166", "NT", "Revelation",        "22" },
    { "BAK", "",      "Back Matter",          "500", "",   "",                  "" },
    { "CNC", "",      "Concordance",          "501", "",   "",                  "" },
    { "GLO", "",      "Glossary",             "502", "",   "",                  "" },
    { "TDX", "",      "Topical Index",        "503", "",   "",                  "" },
    { "NDX", "",      "Names Index",          "504", "",   "",                  "" },
  };

  /**
   * Returns "OT", "NT" or "DC" for scripture books. It returns an empty string for the peripheral
   * rows and for codes not in the table.
   */
  public static String getTestament(String bookCode)
  {
    // The empty default is what the callers compare against, so an unknown code reads as "no
    // testament" rather than raising an error.
    String testament = "";

    for (String[] book : BOOKS)
    {
      // The comparison ignores case, so "gen" and "Gen" both find the GEN row. A null bookCode
      // never matches, because equalsIgnoreCase(null) is false, and so it yields the empty
      // default.
      if (book[0].equalsIgnoreCase(bookCode))
      {
        testament = book[4];
        // Codes are unique in the table, so stopping at the first hit loses nothing.
        break;
      }
    }

    return testament;
  }

  /**
   * Canonical here means any of the three testaments. For example, "MAT" gives "NT" and so true,
   * while "GLO" or "BAK" give "" and so false.
   */
  public static boolean isCanonical(String bookCode)
  {
    // Each predicate calls getTestament again, so this may scan the table up to three times. The
    // result is the same as one lookup tested against the three values.
    return isNewTestament(bookCode) || isOldTestament(bookCode) || isDeuterocanonical(bookCode);
  }

  public static boolean isNewTestament(String bookCode)
  {
    // getTestament never returns null, so calling equals on its result is always safe to evaluate,
    // even for unknown codes.
    return BibleBooks.getTestament(bookCode).equals("NT");
  }

  public static boolean isOldTestament(String bookCode)
  {
    return BibleBooks.getTestament(bookCode).equals("OT");
  }

  public static boolean isDeuterocanonical(String bookCode)
  {
    return BibleBooks.getTestament(bookCode).equals("DC");
  }

  /**
   * Returns the category column, for example "Pentateuch" for "EXO" or "Gospel" for "JHN". It
   * returns an empty string for peripheral rows and unknown codes.
   */
  public static String getBookGroup(String bookCode)
  {
    String bookGroup = "";

    for (String[] book : BOOKS)
    {
      // Matching uses the same case-insensitive rule as getTestament, so all these lookups agree
      // on which row a code selects.
      if (book[0].equalsIgnoreCase(bookCode))
      {
        bookGroup = book[5];
        break;
      }
    }

    return bookGroup;
  }

  /**
   * Converts the text chapter count to an int. For example, "psa" matches the PSA row and its
   * "150" becomes 150. Peripheral rows such as "GLO", and unknown codes, give 0.
   */
  public static int getChapterCount(String bookCode)
  {
    // Zero stands for both "not found" and "no chapter count recorded", so callers cannot tell
    // those two cases apart from the result.
    int count = 0;

    for (String[] book : BOOKS)
    {
      if (book[0].equalsIgnoreCase(bookCode))
      {
        String cc = book[6];
        // Only a non-empty cell is parsed, which keeps Integer.parseInt away from the empty
        // strings in the peripheral rows.
        if (StringUtil.isNotEmpty(cc))
          count = Integer.parseInt(cc);
        // The loop ends at the first matching row whether or not a count was parsed.
        break;
      }
    }

    return count;
  }

  /**
   * Unlike the other lookups, this one returns null for an unknown code. A known peripheral code
   * such as "CNC" returns an empty string instead, so callers can tell the two cases apart.
   */
  public static String getAbbreviation(String bookCode)
  {
    for (String[] book : BOOKS)
    {
      // Returns straight from inside the loop, so no later row is examined.
      if (book[0].equalsIgnoreCase(bookCode))
        return book[1];
    }

    // Reached only when no row's code matched, including when bookCode is null.
    return null;
  }
}
