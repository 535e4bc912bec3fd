/*
 * Describes one setting: title, summary, key, category, a Transliterator type, and parallel
 * entries/entryValues arrays for a choice list. The current and default values are both stored as
 * strings, and checkbox-style booleans become "true" or "false" text that isChecked parses back.
 * getEntry maps the current value to its display entry by its position in entryValues.
 */
package org.renvaren.app.lib.common.lang;

import org.renvaren.app.lib.common.util.StringUtil;

public class LanguageInfo {
		private String title;
		private Transliterator type;
		private String defaultValue;
		private String[] entries;
		private String category;
		private String summary;
		private String key;
		private String[] entryValues;
		private String value;
		
		public LanguageInfo() {
		}

		/**
		 * Returns the entry at the index of the first equal entry value, or empty text when the
		 * value is null or not found. With entryValues {"a","b"}, entries {"Alpha","Beta"} and
		 * value "b", it returns "Beta".
		 */
		private String findEntry(String value) {
			String result = "";
			if (value != null)
			{
				boolean found = false;
				for (int i = 0; i < entryValues.length; i++)
				{
					if (value.equals(entryValues[i]))
						found = true;
					if (found) {
						result = entries[i];
						break;
					}
				}
			}
			return result;
		}
		
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(Transliterator type) {
			this.type = type;
		}

		public void setDefaultChecked(boolean checked) {
			// Stores the default as text, in the same form setChecked uses for value.
			this.defaultValue = checked ? "true" : "false";
		}

		public void setEntries(String[] entries) {
			this.entries = entries;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public void setEntryValues(String[] entryValues) {
			this.entryValues = entryValues;
		}

		public void setChecked(boolean checked) {
			value = checked ? "true" : "false";
		}

		public boolean hasTitle() {
			return StringUtil.isNotEmpty(title);
		}

		public String getCategory() {
			return category;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public String[] getEntries() {
			return entries;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String[] getEntryValues() {
			return entryValues;
		}

		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		public String getEntry() {
			return findEntry(getValue());
		}

		public void setValue(String value) {
			this.value = value;
		}

		public Transliterator getType() {
			return type;
		}

		public String getSummary() {
			return summary;
		}

		public boolean hasSummary() {
			return StringUtil.isNotEmpty(summary);
		}

		public String getKey() {
			return key;
		}

		public boolean hasKey() {
			return StringUtil.isNotEmpty(key);
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public String getValue() {
			return value;
		}

		public boolean hasValue() {
			// Only an unset value counts as absent; empty text still counts as a value.
			return value != null;
		}

		public boolean isChecked() {
			// Null, or any text other than "true" in any case, reads as unchecked.
			return Boolean.parseBoolean(value);
		}
		
	}
