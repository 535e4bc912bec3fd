/*
 * Builds the about page as one HTML string when the view is created. The head holds meta tags and
 * the app's styles with the user's styles. The body holds the app label as a heading, then one div
 * per text found. The back key closes the dialog.
 */
package org.renvaren.app.android.scripture.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.renvaren.app.android.common.fragments.AboutDialog;
import org.renvaren.app.lib.common.AppBase;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.html.HtmlBuilder;
import org.renvaren.app.lib.common.util.StringUtil;

// The About box (the menu's About): the app's name and the project's copyright and licence texts
// (Publication.resolveText). Close closes it; a link opens in the browser (or the dialer for tel:).
public class AppAboutDialog extends AboutDialog {
	/**
	 * Texts are looked up in this order, so the page shows them in this order.
	 */
	private static final String[] TEXT_IDS = { "copyright-text", "copyright-audio", "copyright-images",
			"license-text", "license-audio", "license-images" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The HTML is loaded into the content view made by the superclass call above.
		getContent().loadHtml(buildHtml());
		return view;
	}

	@Override
	protected void onBackRequested() {
		close();
	}

	private String buildHtml() {
		AppBase project = getProject();
		AppConfig config = project.getConfig();
		HtmlBuilder page = new HtmlBuilder();
		page.writeHtmlStart();
		page.writeHeadStart();
		page.writeMetaTags();
		page.writeStyleStart();
		page.writeStyles(config.getStyleSheet(), config, config.getUserStyles(), page.getStyleMode());
		page.writeStyleEnd();
		page.writeHeadEnd();
		page.writeBodyStart("about");
		// The heading is the app label as reported by the package manager.
		page.writeLine("<h2>" + getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()) + "</h2>");
		for (String id : TEXT_IDS) {
			String text = project.resolveText(id);
			// An empty result is skipped, and so is a result equal to its own id, e.g.
			// "license-audio" itself.
			if (StringUtil.isNotEmpty(text) && !text.equals(id))
				page.writeLine(page.wrapDiv(page.divStart("about-text"), text));
		}
		page.writeBodyEnd();
		page.writeHtmlEnd();
		return page.getHtml();
	}
}
