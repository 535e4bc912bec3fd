package org.renvaren.app.android.common.components;

import android.content.Context;
import android.widget.TextView;

/**
 * A button of a popup pane. It keeps its own background colour (the first one set) so that
 * a highlight set later can be undone with getBackColor().
 */
public class PaneButton extends TextView
{
	private int backColor;
	private boolean hasBackColor = false;

	public PaneButton(Context context)
	{
		super(context);
	}

	@Override
	public void setBackgroundColor(int color)
	{
		super.setBackgroundColor(color);
		if (!hasBackColor)
		{
			backColor = color;
			hasBackColor = true;
		}
	}

	public int getBackColor()
	{
		return backColor;
	}
}
