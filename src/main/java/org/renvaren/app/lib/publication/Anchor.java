/*
 * Holds one anchor into a publication: a start and end index parsed from time strings, verse,
 * phrase and heading keys, an occurrence count, a label, a level and a note. getKey combines these
 * fields into a lookup key. The level set through setLevel decides which keys getKey joins, and a
 * positive occurrence adds a numeric suffix. setLevel must be called before getKey, because a null
 * level makes the switch throw.
 */
package org.renvaren.app.lib.publication;

import org.renvaren.app.lib.common.util.StringUtil;

public class Anchor {

	public Anchor() {
		verseKey = "";
		phraseKey = "";
		occurrence = 0;
		label = "";
		headingKey = "";
	}

	public Anchor(String start, String end) {
		setStartIndex(start);
		setEndIndex(end);
		
		// The end is pulled back onto the start when it lies less than 10 past it, or before it.
		// For example, start 100 and end 105 leave both at 100, while 100 and 150 keep the span.
		if ((getEndIndex() - getStartIndex()) < 10)
			setEndIndex(startIndex);
		
		verseKey = "";
		phraseKey = "";
		occurrence = 0;
		label = "";
		headingKey = "";
	}

	/**
	 * The prefix and key are joined with "=" only when the prefix has content. ("3","b") gives
	 * "3=b", ("","b") gives "b", and a blank prefix such as " " is kept, giving " b".
	 */
	public static String buildKey(String prefix, String key) {
		String combined;
		
		if (StringUtil.isEmpty(prefix) || StringUtil.isBlank(prefix))
			combined = prefix + key;
		else
			combined = prefix + "=" + key;
		
		return combined;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setEndIndex(int value) { 
		endIndex = value;
	}

	public void setStartIndex(String start) {
		startIndex = StringUtil.parseTime(start);
	}

	public void setLevel(AnchorLevel level) {
		this.level = level;
	}
	
	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(String end) {
		endIndex = StringUtil.parseTime(end);
	}
	
	public void setOccurrence(int value) {
		occurrence = value;
	}

	/**
	 * Verse level uses the verse key alone, phrase level joins verse and phrase through buildKey,
	 * and heading level uses the heading key; any other level starts from "". For example, verse
	 * "3", phrase "b" and occurrence 2 at phrase level yield "3=b_2".
	 */
	public String getKey() {
		String key;
		
		switch (getLevel()) {
		case VERSE_LEVEL:
			key = getVerseKey();
			break;
		case PHRASE_LEVEL:
			key = buildKey(getVerseKey(), getPhraseKey());
			break;
		case HEADING_LEVEL:
			key = getHeadingKey();
			break;
		default:
			key = "";
			break;
		}
		
		if (hasOccurrence())
			key += "_" + getOccurrence();
		
		return key;
	}

	public void setLabel(String value) {
		label = value;
	}

	public AnchorLevel getLevel() {
		return level;
	}

	public void setVerseKey(String key) {
		verseKey = key;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setPhraseKey(String key) {
		phraseKey = key;
	}

	public String getVerseKey() {
		return verseKey;
	}

	public void setHeadingKey(String key) {
		headingKey = key;
	}

	public String getHeadingKey() {
		return headingKey;
	}

	public int getVerseNumber() {
		return StringUtil.parseInt(verseKey);
	}
	
	public void setNote(String n) {
		note = n;
	}
	
	public Integer getOccurrence() {
		return occurrence;
	}
	
	/**
	 * Both constructors start this at zero, so getKey adds no suffix until setOccurrence gives a
	 * positive value.
	 */
	public boolean hasOccurrence() {
		return occurrence > 0;
	}
	
	public String getPhraseKey() {
		return phraseKey;
	}

	public boolean hasPhraseKey() {
		return StringUtil.isNotEmpty(getPhraseKey());
	}
	
	public String getNote() {
		return note;
	}

	public boolean hasNote() {
		return StringUtil.isNotEmpty(getNote());
	}
	
	private int startIndex;
	private int endIndex;
	private String verseKey;
	private String headingKey;
	private String phraseKey;
	private int occurrence;
	private String label;
	private AnchorLevel level;
	private String note;
}
