/*
 * A mutable holder built with a title and a message; style, buttons and listener are set
 * afterwards through setters.
 */
package org.renvaren.app.android.common.fragments;

import java.util.EnumSet;

import org.renvaren.app.lib.common.styles.DialogButton;
import org.renvaren.app.lib.common.styles.ProgressStyle;

/**
 * What BaseActivity's progress dialog shows: title, message, style, buttons, and who hears it.
 */
public class ProgressDialogInfo
{
	private String title;
	private String message;
	/**
	 * Null until setProgressStyle is called.
	 */
	private ProgressStyle progressStyle;
	/**
	 * Starts as an empty set rather than null, so a dialog with no buttons set gets no buttons.
	 */
	private EnumSet<DialogButton> buttons = EnumSet.noneOf(DialogButton.class);
	/**
	 * Null until setListener is called.
	 */
	private ProgressListener listener;

	public ProgressDialogInfo(String title, String message)
	{
		this.title = title;
		this.message = message;
	}

	public String getTitle()
	{
		return title;
	}

	public String getMessage()
	{
		return message;
	}

	public ProgressStyle getProgressStyle()
	{
		return progressStyle;
	}

	public void setProgressStyle(ProgressStyle progressStyle)
	{
		this.progressStyle = progressStyle;
	}

	/**
	 * Returns the stored set itself, so changes made by the caller show up in this object.
	 */
	public EnumSet<DialogButton> getButtons()
	{
		return buttons;
	}

	public void setButtons(EnumSet<DialogButton> buttons)
	{
		this.buttons = buttons;
	}

	public ProgressListener getListener()
	{
		return listener;
	}

	public void setListener(ProgressListener listener)
	{
		this.listener = listener;
	}
}
