package org.renvaren.app.lib.common.lang;

import org.renvaren.app.lib.common.util.StringUtil;

public class LanguageInfo {
		private String name;
		private Transliterator transliterator;
		private String rtl;
		private String[] displayNames;
		private String fontName;
		private String keyboardName;
		private String sampleText;
		private String[] keys;
		private String lookupKey;
		
		public LanguageInfo() {
		}

		private String findDisplayName(String key) {
			String result = "";
			if (key != null)
			{
				boolean found = false;
				for (int i = 0; i < keys.length; i++)
				{
					if (key.equals(keys[i]))
						found = true;
					if (found) {
						result = displayNames[i];
						break;
					}
				}
			}
			return result;
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setTransliterator(Transliterator transliterator) {
			this.transliterator = transliterator;
		}

		public void setRtl(boolean rtl) {
			this.rtl = rtl ? "true" : "false";
		}

		public void setDisplayNames(String[] displayNames) {
			this.displayNames = displayNames;
		}

		public void setFontName(String fontName) {
			this.fontName = fontName;
		}

		public void setKeys(String[] keys) {
			this.keys = keys;
		}

		public void setLookupFlag(boolean flag) {
			lookupKey = flag ? "true" : "false";
		}

		public boolean hasName() {
			return StringUtil.isNotEmpty(name);
		}

		public String getFontName() {
			return fontName;
		}

		public void setKeyboardName(String keyboardName) {
			this.keyboardName = keyboardName;
		}

		public String[] getDisplayNames() {
			return displayNames;
		}

		public void setSampleText(String sampleText) {
			this.sampleText = sampleText;
		}

		public String[] getKeys() {
			return keys;
		}

		public void setRtlText(String rtlText) {
			this.rtl = rtlText;
		}

		public String lookupDisplayName() {
			return findDisplayName(getLookupKey());
		}

		public void setLookupKey(String key) {
			this.lookupKey = key;
		}

		public Transliterator getTransliterator() {
			return transliterator;
		}

		public String getKeyboardName() {
			return keyboardName;
		}

		public boolean hasKeyboardName() {
			return StringUtil.isNotEmpty(keyboardName);
		}

		public String getSampleText() {
			return sampleText;
		}

		public boolean hasSampleText() {
			return StringUtil.isNotEmpty(sampleText);
		}

		public String getRtl() {
			return rtl;
		}

		public String getLookupKey() {
			return lookupKey;
		}

		public boolean hasLookupKey() {
			return lookupKey != null;
		}

		public boolean isLookupFlag() {
			return Boolean.parseBoolean(lookupKey);
		}
		
	}
