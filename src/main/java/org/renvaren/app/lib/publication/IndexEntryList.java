/*
 * Turns raw index lines into IndexEntry objects appended to this list, skipping any line that has
 * no tab.
 */
package org.renvaren.app.lib.publication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.util.StringUtil;

public class IndexEntryList extends ArrayList<IndexEntry> {

	public void parseEntries(List<String> lines) {
		// Group 1 is the position text, group 2 an optional reference after "|", and group 3 the
		// text after the tab. For example, "12|ref\tkey" gives position 12, reference "ref" and
		// key "key".
		Pattern pattern = Pattern.compile("(.*?)(?:\\|(.*))?\\t(.*)");
		
		for (String line : lines) {
			Matcher matcher = pattern.matcher(line);
			
			if (matcher.find()) {
				IndexEntry entry = new IndexEntry();
				entry.setPosition(StringUtil.parseInt(matcher.group(1)));
				if (StringUtil.isNotEmpty(matcher.group(2)))
					entry.setReference(matcher.group(2));
				entry.setKey(matcher.group(3));
				add(entry);
			}
		}
	}

}
