/*
 * Parses and holds a scripture reference made of an optional source, a book, a chapter range and a
 * verse range, with -1 marking an absent chapter or verse. The string constructor normalizes
 * separators and matches them against one regular expression. The other constructors take the
 * parts directly and share parseVerses for the verse portion. toReferenceString rebuilds a text
 * form from the fields. equals compares all six parts while hashCode uses only the book and the
 * start chapter, so equal references always hash alike.
 */
package org.renvaren.app.lib.publication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.util.IntUtil;
import org.renvaren.app.lib.common.util.StringUtil;

public class ScriptureRef {
    private String source;
    /**
     * These defaults stay in place when the string constructor gets an empty reference; source
     * stays null in that case.
     */
    private String book = "";
    private int startChapter = -1;
    private int endChapter = -1;
    private int startVerse = -1;
    private int endVerse = -1;

    public ScriptureRef(String reference) {
        if (StringUtil.isNotEmpty(reference)) {
            // "%20", colons and spaces all become dots and an en dash becomes a hyphen, so "Gen
            // 1:3–5" turns into "Gen.1.3-5".
            String sAdjustedReference = reference.replace("%20", ".").replace(":", ".").replace(" ", ".").replace("–", "-");
            // Groups: an optional source ending in "|" or "/", the book word, then optional
            // chapter and verse parts of digits and hyphens, each after one separator character.
            // "Gen.1.3-5" gives no source, book "Gen", chapter "1" and verses "3-5", while
            // "ESV|Gen.1" gives source "ESV".
            Pattern referencePattern = Pattern.compile("(?:(\\w+)[|/])?(\\w+)(?:.([0-9-]+))?(?:.([0-9-]+))?");
            Matcher matcher = referencePattern.matcher(sAdjustedReference);
            if (matcher.find()) {
                this.source = matcher.group(1);
                this.book = matcher.group(2);
                String sChapter = matcher.group(3);
                // A plain integer chapter fills both ends; any other chapter text goes to
                // parseChapters, which splits a range such as "1-2" into 1 and 2.
                if (StringUtil.isInteger(sChapter)) {
                    this.startChapter = StringUtil.parseInt(sChapter);
                    this.endChapter = this.startChapter;
                } else {
                    parseChapters(sChapter);
                }

                String sVerse = matcher.group(4);
                if (StringUtil.isNotEmpty(sVerse)) {
                    parseVerses(sVerse);
                    // Returning here keeps the parsed verses; when no verse part matched,
                    // execution falls through and both verse fields are set to -1.
                    return;
                }
            } else {
                // On a failed match the source becomes "" rather than null; equals treats both as
                // "no source".
                this.source = "";
                this.book = "";
                this.startChapter = -1;
                this.endChapter = -1;
            }
            this.startVerse = -1;
            this.endVerse = -1;
        }
    }

    /**
     * Leaves source null and takes a single chapter, so the chapter start and end are equal.
     */
    public ScriptureRef(String book, int chapter, String versePortion) {
        this.book = book;
        this.startChapter = chapter;
        this.endChapter = chapter;
        parseVerses(versePortion);
    }

    public ScriptureRef(String source, String book, int chapter) {
        initialize(source, book, Integer.toString(chapter), null);
    }

    public ScriptureRef(String source, String book, int chapter, String versePortion) {
        initialize(source, book, Integer.toString(chapter), versePortion);
    }

    public ScriptureRef(String source, String book, String chapterPortion, String versePortion) {
        initialize(source, book, chapterPortion, versePortion);
    }

    private void initialize(String source, String book, String chapterPortion, String versePortion) {
        this.source = source;
        this.book = book;
        if (StringUtil.isNotEmpty(chapterPortion)) {
            // The chapter text is read through StringUtil.getIntValue, so this path takes no
            // chapter ranges, unlike parseChapters.
            this.startChapter = StringUtil.getIntValue(chapterPortion);
            this.endChapter = this.startChapter;
        } else {
            this.startChapter = -1;
            this.endChapter = -1;
        }

        parseVerses(versePortion);
    }

    private void parseChapters(String chapterPortion) {
        if (StringUtil.isNotEmpty(chapterPortion)) {
            chapterPortion = StringUtil.removeSpaces(chapterPortion.replace("–", "-"));
            int pos = chapterPortion.indexOf("-");
            // Requiring pos > 0 means a hyphen at the start is not a range separator; the whole
            // text then goes to IntUtil.parse.
            if (pos > 0) {
                this.startChapter = IntUtil.parse(chapterPortion.substring(0, pos));
                this.endChapter = IntUtil.parse(chapterPortion.substring(pos + 1));
            } else {
                this.startChapter = IntUtil.parse(chapterPortion);
                this.endChapter = this.startChapter;
            }
        } else {
            this.startChapter = -1;
            this.endChapter = -1;
        }
    }

    private void parseVerses(String versePortion) {
        if (StringUtil.isNotEmpty(versePortion)) {
            versePortion = StringUtil.removeSpaces(versePortion.replace("–", "-"));
            int pos = versePortion.indexOf("-");
            if (pos > 0) {
                this.startVerse = IntUtil.parse(versePortion.substring(0, pos));
                this.endVerse = IntUtil.parse(versePortion.substring(pos + 1));
            } else {
                this.startVerse = IntUtil.parse(versePortion);
                // A single verse leaves endVerse at -1 rather than equal to startVerse, e.g. "7"
                // gives 7 and -1 while "3–5" gives 3 and 5.
                this.endVerse = -1;
            }
        } else {
            this.startVerse = -1;
            this.endVerse = -1;
        }
    }

    //region Getters & Setters
    public String getSource() { return this.source; }

    public void setVerses(String versePortion) {
        parseVerses(versePortion);
    }

    public void setEndChapter(int chapterNum) {
        this.endChapter = chapterNum;
    }

    public void setEndVerse(String versePortion) {
        this.endVerse = StringUtil.isNotEmpty(versePortion) ? IntUtil.parse(versePortion) : -1;
    }

    /**
     * Inclusive range check when the reference spans verses, e.g. 3-5 contains 4 and 5; otherwise
     * only startVerse matches.
     */
    public boolean containsVerse(int verseNum) {
        boolean isInRange = false;
        if (spansVerses()) {
            if (verseNum >= this.startVerse && verseNum <= this.endVerse)
                isInRange = true;
        } else if (verseNum == this.startVerse)
            isInRange = true;

        return isInRange;
    }

    public String getBook() {
        return this.book;
    }

    public boolean hasSource() {
        return StringUtil.isNotEmpty(this.source);
    }

    public boolean hasBook() {
        return StringUtil.isNotEmpty(this.book);
    }

    public int getStartChapter() {
        return this.startChapter;
    }

    public int getEndChapter() {
        return this.endChapter;
    }

    public boolean spansChapters() {
        return this.endChapter > this.startChapter;
    }

    /**
     * Appends "-end" only when endVerse is positive and the reference stays in one chapter, e.g. 3
     * and 5 give "3-5"; with no start verse the result is "".
     */
    public String getVerseText() {
        String verseText = "";
        if (this.startVerse >= 0) {
            verseText = Integer.toString(this.startVerse);

            if (this.endVerse > 0 && !spansChapters()) {
                verseText += "-" + this.endVerse;
            }
        }

        return verseText;
    }

    public boolean hasStartVerse() {
        return (this.startVerse >= 0);
    }

    public int getStartVerse() {
        return this.startVerse;
    }

    public int getEndVerse() {
        return this.endVerse;
    }
    //endregion

    public String toReferenceString() {
        String referenceText = this.book;

        if (isMultiChapter()) {
            referenceText += "." + this.startChapter;
            if (this.startVerse > 0)
                referenceText += ":" + this.startVerse;
            referenceText += "-" + this.endChapter;
            if (this.endVerse > 0)
                referenceText += ":" + this.endVerse;
        } else {
            if (this.startChapter >= 0)
                referenceText += "." + this.startChapter;
            if (hasStartVerse())
                referenceText += "." + getVerseText();
        }

        if (hasSource()) {
            referenceText = this.getSource() + "|" + referenceText;
        }

        return referenceText;
    }

    public boolean spansVerses() {
        return this.endVerse > this.startVerse;
    }

    public boolean isMultiChapter() {
        return (this.endChapter > this.startChapter);
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof ScriptureRef) {
            ScriptureRef ref = (ScriptureRef) obj;
            // Null and empty source or book count as the same value, so references built by
            // different constructors can still be equal.
            String source = this.hasSource() ? this.getSource() : "";
            String refSource = ref.hasSource() ? ref.getSource() : "";
            String book = this.hasBook() ? this.getBook() : "";
            String refBook = ref.hasBook() ? ref.getBook() : "";
            isEqual = source.equals(refSource) && book.equals(refBook) && ref.getStartChapter() == this.getStartChapter() && ref.getEndChapter() == this.getEndChapter() && ref.getStartVerse() == this.getStartVerse() && ref.getEndVerse() == this.getEndVerse();
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, after the same null-to-empty handling of the
        // book.
        return (hasBook() ? getBook() : "").hashCode() * 31 + getStartChapter();
    }
}
