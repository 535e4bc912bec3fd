/*
 * Loads an app definition into a Publication. Every parse creates a fresh Publication named "test"
 * and attaches a ProjectXmlHandler to it with setApp before SAX parsing. The handler's callbacks
 * then fill that Publication, which is returned. String input is encoded as UTF-8 first.
 */
package org.renvaren.app.lib;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.renvaren.app.lib.project.xml.ProjectXmlHandler;
import org.renvaren.app.lib.publication.Publication;

// Loads an app definition into a Publication as the app does (SAX + ProjectXmlHandler).
public final class TestApp {
	// The app definition the app ships
	public static Publication load() throws Exception {
		// The relative path is resolved against the working directory, so tests that call load
		// must run from the module root. Try-with-resources closes the stream even when parsing
		// throws.
		try (InputStream in = new FileInputStream(new File("src/main/assets/app.xml"))) {
			return parse(in);
		}
	}

	public static Publication parse(String xml) throws Exception {
		return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static Publication parse(InputStream in) throws Exception {
		Publication app = new Publication("test");
		ProjectXmlHandler handler = new ProjectXmlHandler();
		handler.setApp(app);
		SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		return app;
	}
}
