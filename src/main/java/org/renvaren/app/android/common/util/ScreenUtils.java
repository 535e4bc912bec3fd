/*
 * Static helpers for screen size, dp/px conversion and color handling on Android views and
 * bitmaps. The size and density methods choose an API by platform level and return 0 when density
 * is unavailable, while the color helpers either fall back to a default (parseColorOr,
 * colorDrawable) or let parse errors surface (createGradient). replaceColor works pixel by pixel
 * through colorsSimilar, a per-channel tolerance test that leaves transparent pixels alone.
 */
package org.renvaren.app.android.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.renvaren.app.lib.common.util.StringUtil;

public class ScreenUtils
{
	/* Returns a hue value between 0 and 360. */
	public static float getHue(int color) {
		float hsv[] = new float[3];
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		// hsv[0] is the hue in degrees; the alpha channel is ignored.
		Color.RGBToHSV(r, g, b, hsv);
		float hue = hsv[0];
		return hue;
	}

	@SuppressLint("NewApi")
	public static int getScreenHeight(Activity activity)
	{
		WindowManager window = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();

		int screenHeight;
		// Display.getSize needs API 13 or later; older levels use the deprecated getHeight().
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			Point screenSize = new Point();
			display.getSize(screenSize);
			screenHeight = screenSize.y;

			// In immersive mode the system bars can be hidden, so the full real display height,
			// bars included, is used instead of the usable area.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
				(activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE) ==
				View.SYSTEM_UI_FLAG_IMMERSIVE)
			{
				display.getRealSize(screenSize);
				screenHeight = screenSize.y;
			}
		}
		else
			screenHeight = display.getHeight();

		return screenHeight;
	}

	@SuppressLint("NewApi")
	public static int getScreenWidth(Context context)
	{
		WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();

		int screenWidth;
		// Unlike the height, the width gets no immersive-mode adjustment.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			Point screenSize = new Point();
			display.getSize(screenSize);

			screenWidth = screenSize.x;
		}
		else
			screenWidth = display.getWidth();

		return screenWidth;
	}

	public static int dpToPx(Context context, int dp)
	{
		float displayMetrics = getDensity(context);
		if (displayMetrics > 0.0f)
			return (int) (dp * displayMetrics + 0.5f);
	
		// A null context gives density 0, so the result is 0 rather than a scaled value.
		return 0;
	}

	public static int parseColorOr(String color, int defaultColor)
	{
		// Null, empty or unparseable color strings all return the default, because the parse
		// exception is swallowed.
		if (StringUtil.isNotEmpty(color))
		{
			try
			{
				return Color.parseColor(color);
			}
			catch (IllegalArgumentException e)
			{
			}
		}

		return defaultColor;
	}

	public static Drawable tint(Drawable drawable, int color)
	{
		// Wrapping lets setTint work on platform levels whose drawables have no native tint
		// support.
		Drawable mutableDrawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(mutableDrawable, color);
		return mutableDrawable;
	}

	public static GradientDrawable createGradient(String backgroundColor1, String backgroundColor2)
	{
		// Invalid color strings throw here, because there is no fallback.
		int[] colors = {Color.parseColor(backgroundColor1), Color.parseColor(backgroundColor2)};

		GradientDrawable grad =  new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		grad.setDither(true);

		return grad;
	}

	/**
	 * Scans every pixel, so the cost grows with width times height. The bitmap must be mutable,
	 * because setPixel throws on an immutable bitmap.
	 */
	public static void replaceColor(Bitmap bitmap, int oldColor, int newColor, int tolerance)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				int color = bitmap.getPixel(x, y);

				if (colorsSimilar(color, oldColor, tolerance))
					bitmap.setPixel(x, y, newColor);
			}
		}
	}

	@SuppressLint("NewApi")
	public static void setBackground(View view, Drawable drawable)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.setBackground(drawable);
		else
			view.setBackgroundDrawable(drawable);
	}

	public static void ellipsize(TextView textView, int maxWidth)
	{
		if (maxWidth > 0)
		{
			String text = textView.getText().toString();

			while (textView.getPaint().measureText(text) > maxWidth)
			{
				int len = text.length() - 1;

				text = StringUtil.left(text, len);
			}

			textView.setText(text);
		}
	}

	private static boolean isTransparent(int argb)
	{
		// The arithmetic shift leaves the alpha byte at the bottom; it equals 0 only when alpha is
		// 0, since any higher alpha shifts to a nonzero value.
		int alpha = argb >> 24;

		return (alpha == 0x00);
	}

	private static boolean colorsSimilar(int color1, int color2, int tolerance)
	{
		// If the tolerance is set to zero, then colors must be identical
		// and we don't need to do the tolerance calculation
		if (tolerance <= 0)
			return (color1 == color2);

		// Don't change transparent colors and avoid mixing transparent into opaque.
		if (isTransparent(color1) || isTransparent(color2))
			return false;

		// Each channel must be within the tolerance on its own. With tolerance 10, red 100 vs 108
		// passes, but a blue gap of 11 fails.
		int redDiff = Math.abs(Color.red(color1) - Color.red(color2));
		if (redDiff > tolerance)
			return false;

		int greenDiff = Math.abs(Color.green(color1) - Color.green(color2));
		if (greenDiff > tolerance)
			return false;

		int blueDiff = Math.abs(Color.blue(color1) - Color.blue(color2));
		if (blueDiff > tolerance)
			return false;

		return true;
	}

	public static float getDensity(Context context)
	{
		float displayMetrics = 0;

		// Without a context the density stays 0, and the dp/px converters then return 0.
		if (context != null)
			displayMetrics = context.getResources().getDisplayMetrics().density;

		return displayMetrics;
	}

	public static int pxToDp(Context context, int px) {
		float displayMetrics = getDensity(context);
		if (displayMetrics > 0.0f)
			return (int) (px / displayMetrics + 0.5f);

		return 0;
	}

	public static ColorDrawable colorDrawable(String colorName, int defaultValue) {
		int value = parseColorOr(colorName, defaultValue);
		return new ColorDrawable(value);
	}
}
