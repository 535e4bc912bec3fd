/*
 * Unit tests of the style helpers. They cover how FontFaceList picks a face, how AttributeMap
 * reads booleans, floats and empty values, and how a Project resolves colour names in style
 * properties per theme through its StyleCollection.
 */
package org.renvaren.app.lib.common.styles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.styles.fonts.FontFace;
import org.renvaren.app.lib.common.styles.fonts.FontFaceList;
import org.renvaren.app.lib.common.styles.themes.StyleCollection;
import org.renvaren.app.lib.scripture.config.Project;

public class StylesTest {
	// As XmlHandlerBase adds the <font> elements
	private static FontFace addFace(FontFaceList fonts, String family, String weight, String style) {
		// Each call adds a new face, so the two Andika faces below exist side by side.
		FontFace face = fonts.addFamily(family);
		face.setProperty("font-weight", weight);
		face.setProperty("font-style", style);
		return face;
	}

	// Exact face, else the family's first face, else the first face of that weight, else the first face.
	@Test
	public void findFaceFallsBackFromExactToFamilyToWeightToFirst() {
		FontFaceList fonts = new FontFaceList();
		// An empty list yields null whatever is asked for.
		assertNull(fonts.findFace("Andika", "normal", "normal"));
		FontFace andika = addFace(fonts, "Andika", "normal", "normal");
		FontFace andikaItalic = addFace(fonts, "Andika", "normal", "italic");
		FontFace charisBold = addFace(fonts, "Charis", "bold", "normal");

		// Family and weight match without regard to case, so "andika"/"NORMAL"/"italic" picks the
		// italic face.
		assertSame(andikaItalic, fonts.findFace("andika", "NORMAL", "italic"));
		assertSame(andika, fonts.findFace("Andika", "normal", null));
		// Andika has no bold oblique face. The family match wins over the weight match, so
		// Andika's first face is returned, not Charis bold.
		assertSame(andika, fonts.findFace("Andika", "bold", "oblique"));
		// Gentium is absent, so the weight decides and the one bold face, Charis, is chosen.
		assertSame(charisBold, fonts.findFace("Gentium", "bold", ""));
		// "light" matches no face, so the list's first face is the answer, just as when everything
		// is null.
		assertSame(andika, fonts.findFace("Gentium", "light", "normal"));
		assertSame(andika, fonts.findFace(null, null, null));
	}

	// "true"/"yes" in any case are true; anything else, or no value, is false.
	@Test
	public void attributeMapBooleansAndValues() {
		AttributeMap map = new AttributeMap();
		map.setAttribute("a", "true");
		map.setAttribute("b", " YES ");
		map.setAttribute("c", "1");
		map.setAttribute("d", "");
		map.setAttribute("e", "1.25");
		// Setting "a" again replaces its value, so the map holds five entries, not six.
		map.setAttribute("a", "no");
		assertEquals(5, map.size());
		assertFalse(map.getBoolean("a"));
		// " YES " counts as true, so the value is trimmed and compared without regard to case. "1"
		// still counts as false.
		assertTrue(map.getBoolean("b"));
		assertFalse(map.getBoolean("c"));
		assertFalse(map.getBoolean("missing"));
		assertFalse(map.hasValue("d"));
		assertEquals(1.25f, map.getFloat("e"), 0f);
		// A non-numeric value such as " YES " reads as 0.
		assertEquals(0f, map.getFloat("b"), 0f);
	}

	// Colour names in colour and border values become the colour of the theme; a theme without its own
	// value takes the value of the theme before it; unknown names stay.
	@Test
	public void colourNamesResolvedPerTheme() {
		Project project = new Project("x");
		StyleCollection colors = project.getStyleCollection();
		colors.addStyle("TextColor").setValue("Normal", "#000000");
		// Sepia's empty value counts as no value, so Sepia takes Normal's #000000.
		colors.getPropertySet("TextColor").setValue("Sepia", "");
		colors.getPropertySet("TextColor").setValue("Dark", "#EEEEEE");
		colors.addStyle("LineColor").setValue("Normal", "#DDDDDD");
		StyleRule rule = project.getStyleSheet().getOrCreateRule("div.x");
		// "width" is neither a colour nor a border property, so its TextColor stays as written.
		// "Plum" is not in the collection, so it stays too.
		rule.setDeclarations("color: TextColor; border-top: 1px solid LineColor; background-color: Plum; width: TextColor");

		assertEquals("#000000", project.getStyleProperty("div.x", "color"));
		assertEquals("#000000", project.getStyleProperty("div.x", "color", "Sepia"));
		assertEquals("#EEEEEE", project.getStyleProperty("div.x", "color", "Dark"));
		assertEquals("1px solid #DDDDDD", project.getStyleProperty("div.x", "border-top", "Dark"));
		assertEquals("Plum", project.getStyleProperty("div.x", "background-color"));
		assertEquals("TextColor", project.getStyleProperty("div.x", "width"));
		// A selector with no rule gives null.
		assertNull(project.getStyleProperty("div.y", "color"));
		project.setCurrentTheme("Dark");
		// getProperty without a theme argument uses the current theme set just above.
		assertEquals("#EEEEEE", project.getProperty(rule, "color"));
		assertEquals("#EEEEEE", colors.getColor("TextColor", "Dark"));
		// An unknown colour name resolves to an empty string.
		assertEquals("", colors.getColor("Plum", "Dark"));
	}
}
