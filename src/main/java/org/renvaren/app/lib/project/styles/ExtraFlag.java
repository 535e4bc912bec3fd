package org.renvaren.app.lib.project.styles;

// What a marker style is used for
public enum ExtraFlag {
	SECTION_HEADING, COMMENT, INTRODUCTION, BOOK_HEADER, MAJOR_TITLE, CHARACTER_STYLING, INLINE, PARAGRAPH
}
