package org.renvaren.app.android.scripture.menu;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.android.common.components.PaneButton;
import org.renvaren.app.android.common.components.ScrollPane;

// One page of the selector popup (books, chapters or verses): a scroll pane around a layout of buttons
public class Selector {
	private String title;
	private ScrollPane scrollPane;
	private LinearLayout layout;
	/**
	 * The getters return these collections themselves, so callers fill them directly.
	 */
	private List<PaneButton> buttons = new ArrayList<>();
	private Map<PaneButton, Rect> buttonRects = new HashMap<>();
	/**
	 * Only stored here; the caller sets and reads them.
	 */
	private int width;
	private int height;

	public Selector(String title, ScrollPane scrollPane, LinearLayout layout) {
		this.title = title;
		this.scrollPane = scrollPane;
		this.layout = layout;
	}

	public ScrollPane getScrollPane() {
		return scrollPane;
	}

	// The page shown by the pager
	public View getView() {
		// The same view as getScrollPane.
		return scrollPane;
	}

	// The text id of the tab title
	public String getTitle() {
		return title;
	}

	public LinearLayout getLayout() {
		return layout;
	}

	public List<PaneButton> getButtons() {
		return buttons;
	}

	public Map<PaneButton, Rect> getButtonRects() {
		return buttonRects;
	}

	public void clear() {
		// Views, buttons and their rectangles are cleared together so they stay in step.
		layout.removeAllViews();
		buttons.clear();
		buttonRects.clear();
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
