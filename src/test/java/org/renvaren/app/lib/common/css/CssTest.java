/*
 * Unit tests of the CSS model. Rules in a StyleSheet hold Declarations parsed from CSS text.
 * Rendering a rule resolves colour names through a StyleCollection for a chosen theme. The tests
 * also cover merging rules and finding rules by selector or label.
 */
package org.renvaren.app.lib.common.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.renvaren.app.lib.common.styles.themes.StyleCollection;

public class CssTest {
	/**
	 * TitlesColor has a value for both Normal and Dark, but LineColor only for Normal. Dark
	 * rendering still turns LineColor into #DDDDDD.
	 */
	private static StyleCollection colors() {
		StyleCollection colors = new StyleCollection();
		colors.addStyle("TitlesColor").setValue("Normal", "#1565C0");
		colors.getPropertySet("TitlesColor").setValue("Dark", "#90CAF9");
		colors.addStyle("LineColor").setValue("Normal", "#DDDDDD");
		return colors;
	}

	// Quoted ';' and ':' stay inside their values; colour names become the theme's colour.
	@Test
	public void parsesAndRendersDeclarationsWithQuotedSeparators() {
		StyleSheet sheet = new StyleSheet();
		StyleRule rule = sheet.getOrCreateRule("div.note");
		// Five declarations, despite the semicolons and colons inside quotes: the splitter must
		// skip separators in quoted text.
		rule.setDeclarations("font-family: 'Charis SIL', serif; content: 'See: a; b'; color: TitlesColor;"
				+ " quotes: ':' ';'; border-bottom: 1px solid LineColor");
		assertEquals(5, rule.getDeclarations().size());
		assertEquals("'Charis SIL', serif", rule.getProperty("font-family"));
		assertEquals("'See: a; b'", rule.getProperty("content"));
		assertEquals("':' ';'", rule.getProperty("quotes"));

		assertEquals("div.note { font-family: 'Charis SIL', serif; content: 'See: a; b'; color: #90CAF9; "
				+ "quotes: ':' ';'; border-bottom: 1px solid #DDDDDD; }",
				rule.render(colors(), "Dark", LineMode.SINGLE_LINE, new StringBuilder("old")));
		StyleRule plain = new StyleRule("p");
		plain.setDeclarations("color: TitlesColor");
		// Multi-line output puts each declaration on its own line with a four-space indent and
		// CRLF line endings.
		assertEquals("p {\r\n    color: #1565C0;\r\n}\r\n", plain.render(colors(), "Normal", LineMode.MULTI_LINE, new StringBuilder()));
		// formatSimple keeps the colour name as written, because only render resolves it.
		assertEquals("color: TitlesColor; ", plain.getDeclarations().formatSimple(LineMode.SINGLE_LINE));
	}

	@Test
	public void declarationEdgeCases() {
		// Splits to three declarations. The empty piece after ";;" and "bad", which has no colon,
		// are dropped. Names match without regard to case, and values are trimmed.
		Declarations decs = new Declarations("Font-Size:  16px ;margin-top:1em;; bad; color:red");
		assertEquals(3, decs.size());
		assertEquals("16px", decs.getProperty("font-size"));
		assertEquals("red", decs.getProperty("COLOR"));
		decs.setProperty("font-size", "18px");
		decs.removeProperty("margin-top");
		// The name keeps its original casing "Font-Size". setProperty replaces the value in place,
		// so font-size stays ahead of color.
		assertEquals("Font-Size: 18px; color: red; ", decs.formatSimple(LineMode.SINGLE_LINE));
		assertEquals(0, new Declarations("").size());
		assertEquals(0, new Declarations((String) null).size());
		StyleRule rule = new StyleRule("span.v");
		rule.setDeclarations("font-size: 70%; height: 44");
		// Integer values come from the leading digits, so "70%" gives 70. A missing property gives
		// 0.
		assertEquals(70, rule.getIntValue("font-size"));
		assertEquals(44, rule.getDeclarations().findProperty("height").getIntValue());
		assertEquals(0, rule.getIntValue("width"));
	}

	// The outer rule's declarations win; the inner rule is left as it was.
	@Test
	public void mergeLetsTheOuterRuleWin() {
		StyleRule inner = new StyleRule("div.p");
		inner.setDeclarations("text-indent: 1em; margin-top: 0.3em");
		StyleRule outer = new StyleRule("div.p");
		outer.setDeclarations("margin-top: 1em; color: red");
		StyleRule merged = StyleSheet.merge(inner, outer);
		assertEquals("div.p", merged.getSelector());
		// Inner declarations keep their order with the outer values swapped in, and outer-only
		// ones follow: margin-top becomes 1em and color is appended.
		assertEquals("text-indent: 1em; margin-top: 1em; color: red; ", merged.getDeclarations().formatSimple(LineMode.SINGLE_LINE));
		assertEquals("0.3em", inner.getProperty("margin-top"));
		// With no outer rule, the merge returns a rule equal to inner.
		assertEquals(inner, StyleSheet.merge(inner, null));
		StyleRule over = new StyleRule("x");
		over.setDeclarations("color: blue");
		assertEquals("blue", StyleSheet.mergeWithOverride(inner, outer, over).getProperty("color"));
		// With neither an outer nor an override rule, no color is added to inner's declarations.
		assertNull(StyleSheet.mergeWithOverride(inner, null, null).getProperty("color"));
	}

	@Test
	public void styleSheetFindsRulesBySelectorAndLabel() {
		StyleSheet sheet = new StyleSheet();
		// The fourth argument "ui" marks the rule as a UI rule. Both selector and label are later
		// found without regard to case.
		sheet.addRule("ui.dialog", "Dialog", "color: red", "ui");
		sheet.createRule("body");
		assertTrue(sheet.getRule("UI.Dialog").isUi());
		assertEquals("red", sheet.findRuleByLabel("dialog").getProperty("color"));
		sheet.removeRuleBySelector("body");
		assertNull(sheet.getRule("body"));
		assertEquals(1, sheet.size());
		StyleSheet copy = new StyleSheet(sheet);
		// The copy constructor copies the rules, so changing the copy leaves the original red.
		copy.getRule("ui.dialog").setProperty("color", "blue");
		assertEquals("red", sheet.getRule("ui.dialog").getProperty("color"));
		// a rule once found under another casing is gone once removed, and so is every rule of a cleared sheet
		sheet.removeRuleBySelector("ui.dialog");
		assertNull(sheet.getRule("UI.Dialog"));
		copy.clear();
		assertNull(copy.getRule("ui.dialog"));
	}
}
