/*
 * Classifies the screen by the size bits of the current configuration's screenLayout; a null
 * context counts as undefined size, so both checks then return false.
 */
package org.renvaren.app.android.common;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils
{
	public static boolean isTablet(Context context)
	{
		// The size constants rise with screen size, so both large and extra-large screens count as
		// tablets.
		return getScreenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isSmallScreen(Context context)
	{
		return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	private static int getScreenSize(Context context)
	{
		if (context == null)
			return Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
}
