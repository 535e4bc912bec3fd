package org.renvaren.app.lib.publication;

import static org.renvaren.app.lib.html.HtmlBookBuilder.escapeHtml;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.util.StringUtil;

// Searches the verse texts (fields "v") of a collection's books; case never counts, accents only with matchAccents.
// A hit is a Note: the verse's reference and its text with each match in <b>.
public class PhraseSearch {
	// The character markers SfmImporter leaves in the text (\wj ... \wj*), and a glossary word's "|keyword"
	private static final Pattern MARKER = Pattern.compile("\\|[^\\\\|]*(?=\\\\\\+?w\\*)|\\\\\\+?[A-Za-z0-9]+(\\*|\\s?)");
	/**
	 * After NFD these are the separated accents, removed when accents don't count.
	 */
	private static final Pattern MARKS = Pattern.compile("\\p{M}+");

	private boolean wholeWords;
	private boolean matchAccents;
	private String phrase;

	public PhraseSearch(String phrase, boolean wholeWords, boolean matchAccents) {
		this.wholeWords = wholeWords;
		this.matchAccents = matchAccents;
		// The phrase is folded the same way as verse texts, so indexOf compares like with like.
		this.phrase = fold(StringUtil.clean(phrase).trim(), null);
	}

	// Replaces the publication's search results with the hits in the collection's books (none for an empty phrase)
	public List<Note> search(Publication publication, BookCollection collection) {
		// The results list belongs to the publication and is emptied before every search.
		publication.resetSearchResults();
		if (phrase.isEmpty() || collection == null)
			return publication.getSearchResults();
		for (Book book : collection.getBooks()) {
			for (Entry page : book.getPages())
				searchPage(publication.getSearchResults(), book, page);
		}
		return publication.getSearchResults();
	}

	// A field "v" with a value starts a verse; one without goes on with the verse before it (text after a note)
	private void searchPage(List<Note> hits, Book book, Entry page) {
		String verse = null;
		StringBuilder text = new StringBuilder();
		for (Field field : page.getFields()) {
			// Fields before the first valued "v" have no verse and are dropped by searchVerse.
			if (!field.getType().equals("v"))
				continue;
			if (field.hasValue()) {
				searchVerse(hits, book, page, verse, text.toString());
				verse = field.getValue();
				text.setLength(0);
			}
			text.append(' ').append(StringUtil.nullToEmpty(field.getText()));
		}
		searchVerse(hits, book, page, verse, text.toString());
	}

	private void searchVerse(List<Note> hits, Book book, Entry page, String verse, String rawText) {
		if (verse == null)
			return;
		String text = StringUtil.clean(MARKER.matcher(rawText).replaceAll("")).trim();
		List<Integer> origin = new ArrayList<Integer>();
		// The folded text can differ in length from the original. origin maps each folded index
		// back to a text index, so the bold markers wrap the original characters.
		String folded = fold(text, origin);
		StringBuilder context = new StringBuilder();
		int shown = 0;
		int at = folded.indexOf(phrase);
		while (at >= 0) {
			int end = at + phrase.length();
			if (isMatch(folded, at, end)) {
				int start = origin.get(at);
				// The match ends where the next folded character's source begins, or at the end of
				// the text.
				int stop = (end < folded.length()) ? origin.get(end) : text.length();
				context.append(escapeHtml(text.substring(shown, start))).append("<b>")
					.append(escapeHtml(text.substring(start, stop))).append("</b>");
				shown = stop;
				// After a hit, the search resumes past it, so hits never overlap; a rejected
				// position is retried one character further on.
				at = folded.indexOf(phrase, end);
			} else
				at = folded.indexOf(phrase, at + 1);
		}
		// Only verses with at least one accepted match become hits.
		if (shown > 0) {
			context.append(escapeHtml(text.substring(shown)));
			hits.add(new Note(new ScriptureRef(book.getBookId(), page.getNumber(), verse), context.toString()));
		}
	}

	// Not ending before a combining mark (an accent the phrase lacks); in whole-word mode, not inside a word
	private boolean isMatch(String folded, int start, int end) {
		// Example with matchAccents: phrase "e" against "é" folded to "e" plus an accent is
		// rejected. Without matchAccents, marks are already stripped and this never fires.
		if (end < folded.length() && Character.getType(folded.charAt(end)) == Character.NON_SPACING_MARK)
			return false;
		return !wholeWords || !(isWordChar(folded, start - 1) || isWordChar(folded, end));
	}

	private static boolean isWordChar(String s, int index) {
		return index >= 0 && index < s.length() && Character.isLetterOrDigit(s.charAt(index));
	}

	// Lower case and decomposed (accents stripped unless they count); origin gets each char's index in text
	private String fold(String text, List<Integer> origin) {
		StringBuilder folded = new StringBuilder();
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
			// Each code point is normalized on its own so every folded char maps to the start of
			// its code point. Locale.ROOT keeps case folding independent of the device locale.
			String s = Normalizer.normalize(new String(Character.toChars(text.codePointAt(i))), Normalizer.Form.NFD);
			s = s.toLowerCase(Locale.ROOT);
			if (!matchAccents)
				s = MARKS.matcher(s).replaceAll("");
			for (int k = 0; k < s.length(); k++) {
				folded.append(s.charAt(k));
				if (origin != null)
					origin.add(i);
			}
		}
		return folded.toString();
	}
}
