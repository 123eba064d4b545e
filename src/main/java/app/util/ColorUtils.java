package app.util;

import android.graphics.Color;

/**
 * Colours as the elements store them: strings of the form "#AARRGGBB" (or "#RRGGBB" and the colour
 * names that Color.parseColor knows), plus the app's default colours.
 */
public class ColorUtils
{
	public static final int accentColor = 0xFF0288D1;
	public static final int pressedColor = 0xFF01579B;
	/**
	 * Used when an element has no colour of its own.
	 */
	public static final int defaultColor = accentColor;

	/**
	 * Throws IllegalArgumentException for a string it cannot read.
	 */
	public static int parseColor(String color)
	{
		return Color.parseColor(color);
	}

	/**
	 * Inverse of parseColor: 0xFFFF7000 gives "#FFFF7000".
	 */
	public static String formatColor(int color)
	{
		// %X prints a negative int as its unsigned bits, so opaque colours, which are negative,
		// still give eight digits.
		return String.format("#%08X", color);
	}

	/**
	 * Two stops for a shaded fill of the colour: a lighter one, then a darker one, alpha kept.
	 */
	public static int[] createGradientColors(int color)
	{
		// Blending toward 255 gives the lighter stop, and toward 0 the darker one.
		return new int[] { blend(color, 255), blend(color, 0) };
	}

	/**
	 * Moves each channel 30% of the way to the target channel value.
	 */
	private static int blend(int color, int target)
	{
		// Integer maths: a channel of 100 gives 100+155*3/10=146 toward 255, and 100-100*3/10=70
		// toward 0.
		return Color.argb(Color.alpha(color), Color.red(color) + (target - Color.red(color)) * 3 / 10,
				Color.green(color) + (target - Color.green(color)) * 3 / 10, Color.blue(color) + (target - Color.blue(color)) * 3 / 10);
	}
}
