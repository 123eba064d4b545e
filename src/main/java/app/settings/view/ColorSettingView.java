/*
 * Lets the user pick a color for one element property with a seek bar that walks through a fixed
 * palette. Each progress change shows the color in a preview circle and writes it to the element
 * as a formatted string. progressToColor turns a position from 0 to 100 into an ARGB int by
 * replacing the differing hex bytes of two neighbouring palette colors. colorToProgress reverses
 * this by finding the segment with isMaskedEqual and then scanning that segment's positions. Five
 * favourite swatches live in SharedPreferences: a tap loads one, and a long press on one of the
 * first four saves the current color.
 */
package app.settings.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.ColorUtils;
import lordaZa.project.elements.BaseElement;
import lordaZa.project.tools.CircleView;

public class ColorSettingView extends SettingView implements SeekBar.OnSeekBarChangeListener, View.OnLongClickListener, View.OnClickListener {
	private CircleView previewView;
	private CircleView favouriteSwatch1, favouriteSwatch2, favouriteSwatch3, favouriteSwatch4, favouriteSwatch5;
	private SeekBar seekBar;
	final int defaultProgress = 50;
	private final int maxProgress = 100;
	/**
	 * Nine fully opaque colors give 8 segments; red appears twice, so segment 5 runs from magenta
	 * to red and segment 6 from red to black.
	 */
	private int[] palette;
	private SharedPreferences prefs;

	public ColorSettingView(Context context, BaseElement element, RemoteCommand item) {
		super(context, element, item);
		setOrientation(VERTICAL);
		// One preferences file serves every instance; favourites are kept apart by the
		// item.toString() suffix on each key.
		prefs = context.getSharedPreferences("COLOR_CHOOSER_PREF", Context.MODE_PRIVATE);
		
		//Define the palette
		palette = new int[] {Color.RED,Color.YELLOW,Color.GREEN,Color.CYAN,Color.BLUE,Color.MAGENTA,Color.RED,Color.BLACK,Color.WHITE};		

		//Set up the view
		LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(LayoutIds.setting_color, this);
		((TextView)layout.findViewById(ViewIds.textview)).setText(item.getResourceId());
		
		seekBar = layout.findViewById(ViewIds.seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		previewView = layout.findViewById(ViewIds.color_display);
		favouriteSwatch1 = layout.findViewById(ViewIds.favourite_1);
		favouriteSwatch1.setOnLongClickListener(this);
		favouriteSwatch1.setOnClickListener(this);
		favouriteSwatch2 = layout.findViewById(ViewIds.favourite_2);
		favouriteSwatch2.setOnLongClickListener(this);
		favouriteSwatch2.setOnClickListener(this);
		favouriteSwatch3 = layout.findViewById(ViewIds.favourite_3);
		favouriteSwatch3.setOnLongClickListener(this);
		favouriteSwatch3.setOnClickListener(this);
		favouriteSwatch4 = layout.findViewById(ViewIds.favourite_4);
		favouriteSwatch4.setOnLongClickListener(this);
		favouriteSwatch4.setOnClickListener(this);
		favouriteSwatch5 = layout.findViewById(ViewIds.favourite_5);
		favouriteSwatch5.setOnLongClickListener(this);
		favouriteSwatch5.setOnClickListener(this);
		
		//Load the initial color
		String color = (String) element.getProperty(item);
		int initColor = Color.RED;
		int initProgress;
		// A text color is read from the element itself, other properties come from the stored
		// string, and when neither applies the picker starts at red.
		if (item.equals(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR))) {
			initColor = element.getTextColor();
			initProgress = colorToProgress(initColor);
		} else if (color != null) {
			initColor = ColorUtils.parseColor(color);
			initProgress = colorToProgress(initColor);
			// A parsed color of 0 is shown as transparent and, through the check below, leaves the
			// preview color and the seek bar untouched.
			if (initColor == 0)
				previewView.setTransparant(true);
		} else {
			initProgress = colorToProgress(initColor);
		}
		//Set the initial color
		if (initColor != 0) {
			previewView.setBackgroundColor(initColor);
			// If this changes the progress, the seek bar listener fires and writes the palette
			// color for that position back to the element, which may differ from the color that
			// was read.
			seekBar.setProgress(initProgress);
		}
		
		//Restore favourites
		loadFavourites();
	}

	/**
	 * Maps progress 0 to 100 to a color between palette[segment] and palette[segment+1],
	 * stepping the hex digits that differ.
	 */
	private int progressToColor(int progress) {
		String temp = "";
		int step = maxProgress/(palette.length-1);
		int colorTemp, colorNext;
		String hexTemp, hexNext, hexStep;
		// Example: progress 30 gives step 12, segment 8*30/100 = 2 and newProgrss 30-24 = 6,
		// between GREEN ff00ff00 and CYAN ff00ffff. Progress 100 gives segment 8, which the fix
		// below moves back to 7.
		int segment = (palette.length-1)*progress/maxProgress;
		
		//fix maxValue
		if (segment == palette.length-1)
			segment -= 1;
		int newProgrss = progress-(segment*step);
		// In segments 1, 3, 5 and 6 the differing byte falls from ff to 00, so the offset is
		// reversed to count down. The loops then clamp it to 0..step: progress 49 gives 13,
		// reversed to -1 and raised to 0; progress 100 gives 16, lowered to 12.
		if (segment < 6 && segment%2 != 0 || segment == 6) 
			newProgrss = step-newProgrss;

		//fix negative values
		while (newProgrss < 0)
			newProgrss++;
		//fix overflow values
		while (newProgrss > (step))
			newProgrss--;

		//evaluate next and temp color
		colorTemp = palette[segment];
		colorNext = palette[segment+1];

		hexNext = Integer.toHexString(colorNext);
		hexTemp = Integer.toHexString(colorTemp);
		// 255/12 = 21, so the byte runs 0, 21, ... up to 252 (fc); in the example, 21*6 = 126 =
		// 7e.
		hexStep  =  Integer.toHexString((0xFF/(step))*(newProgrss));
		if (hexStep.length() == 1)
			hexStep = "0"+hexStep;
		// Copies the shared digits and puts the step byte in place of each differing byte, giving
		// ff00ff7e in the example. This needs both strings to have eight digits and to differ only
		// in whole bytes whose first digit differs, which holds for the opaque palette colors.
		for (int i = 0; i < hexNext.length(); i++) {
			if (hexNext.charAt(i) == hexTemp.charAt(i)) {
				temp += hexNext.charAt(i);
			} else {
				temp += hexStep.charAt(0);
				temp += hexStep.charAt(1);
				i++;
			}
		}
		// Parsed as a long because values with an ff alpha exceed the int range; the cast back
		// yields the negative int ARGB value.
		return (int)(Long.parseLong(temp, 16));	
	}
	
	private int colorToProgress(int color) {
		int index = 0;
		// The search below picks the first segment whose two end colors both agree with the color
		// on every digit they share. For example, ff00ff7e fails red-yellow and yellow-green and
		// matches green-cyan, so index is 2.
		int step = maxProgress/(palette.length-1);

		//Find the segment
		for (int i = 0; i < palette.length - 1; i++)
			if (isMaskedEqual(Integer.toHexString(palette[i]), Integer.toHexString(palette[i + 1]), String.format("%08x", color)))
				break;
			else
				index++;
		//No segment found: start with the first one
		if (index == palette.length - 1)
			index = 0;
		int progress = index*step;
		//Check, if color is 'after this segment' or 'before next segment':
		boolean descending = color > progressToColor (progress);
		// For ff00ff7e the scan runs from 24 to 35 and stops at 30, whose color matches exactly;
		// without a stop it returns end-1, the last position tried.
		int end = progress+step;
		//Test every value of the respective segment whether it fits best:
		for (int i = progress; i < end; i++) {
			progress = i;
			//if correct, return this progress as fit
			if (color == progressToColor(progress))
				break;
			//if there is a smaller fit, return that as fit (the one to the correct color 'before' the step)
			if (descending && color < progressToColor(progress) || !descending && color > progressToColor(progress))
				break;
		}
		return progress;
	}

	/**
	 * XORing a and b with the color turns each digit where the color equals that palette digit
	 * into 0. diffMask has a 0 wherever a and b agree, and each such digit must be 0 in both. At
	 * least one shared digit is needed to return true.
	 */
	private boolean isMaskedEqual(String a, String b, String mask) {
		a = xorHex(a, mask);
		b = xorHex(b, mask);
		String diffMask = xorHex(a, b);
		boolean result = false;
		for (int i = 0; i<diffMask.length(); i++) {
			if (diffMask.charAt(i) == '0') {
				if (a.charAt(i) == '0' && '0' == b.charAt(i))
					result = true;
				else
					return false;
			}
		}
		return result;
	}

	private void loadFavourites() {
		//If there is no value set by default
		if (Integer.MAX_VALUE==prefs.getInt("Favourite1"+item.toString(), Integer.MAX_VALUE)) {
			// Reached only when Favourite1 was never stored, which the Integer.MAX_VALUE default
			// reveals; all five defaults are then written together.
			prefs.edit().putInt("Favourite1"+item.toString(), Color.WHITE).commit();
			prefs.edit().putInt("Favourite2"+item.toString(), Color.GRAY).commit();
			prefs.edit().putInt("Favourite3"+item.toString(), ColorUtils.parseColor("#FF7000")).commit();
			prefs.edit().putInt("Favourite4"+item.toString(), Color.BLUE).commit();
			prefs.edit().putInt("Favourite5"+item.toString(), Color.TRANSPARENT).commit();
		}
		favouriteSwatch1.setBackgroundColor(prefs.getInt("Favourite1"+item.toString(), Color.WHITE));
		favouriteSwatch2.setBackgroundColor(prefs.getInt("Favourite2"+item.toString(), Color.GRAY));
		favouriteSwatch3.setBackgroundColor(prefs.getInt("Favourite3"+item.toString(), ColorUtils.parseColor("#FF7000")));
		favouriteSwatch4.setBackgroundColor(prefs.getInt("Favourite4"+item.toString(), Color.BLUE));
		favouriteSwatch5.setBackgroundColor(prefs.getInt("Favourite5"+item.toString(), Color.TRANSPARENT));
	}

	/**
	 * Returns the <code>char</code> representation of the specified digit
	 * in hexadecimal.
	 *
	 * @param i digit to convert to a character.
	 * @return Corresponding hexadecimal character.
	 */
	private char toHexDigit(int i) {
		if (i < 0 || i > 15) throw new IllegalArgumentException();
		return "0123456789ABCDEF".charAt(i);
	}

	/**
	 * Returns the hexadecimal value of a hex digit supplied as a
	 * <code>char</code>.
	 *
	 * @param c Hex digit as a <code>char</code>
	 * @return value of hex digit.
	 */
	private static int hexDigitValue(char c) {
		if (c >= '0' && c <= '9')
			return c-'0';
		if (c >= 'A' && c <= 'F')
			return 10+c-'A';
		if (c >= 'a' && c <= 'f')
			return 10+c-'a';
		throw new IllegalArgumentException();
	}

	/**
	 * Returns the exclusive or of two strings of hex digits.
	 *
	 * @param a Hex string.
	 * @param b Hex string of same length as a.
	 * @return The exclusive or of a and b.
	 */
	String xorHex(String a, String b) {		   
		// The output is upper case while hexDigitValue accepts either case, and isMaskedEqual
		// tests only for '0', so case makes no difference there.
		int lmt = a.length();
		char [] chars = new char[lmt];
		for (int i = 0; i < lmt; i++)
			chars[i] = toHexDigit(hexDigitValue(a.charAt(i)) ^ hexDigitValue(b.charAt(i)));
		return new String(chars);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(favouriteSwatch1)) {
			// For swatches 1 to 4, setting the progress fires onProgressChanged when the value
			// changes, which stores the palette color at that position rather than exactly the
			// favourite.
			previewView.setTransparant(false);
			int color = prefs.getInt("Favourite1"+item.toString(), Color.WHITE);
			int progress = colorToProgress(color);
			previewView.setBackgroundColor(color);
			seekBar.setProgress(progress);
		} else if (v.equals(favouriteSwatch2)) {
			previewView.setTransparant(false);
			int color = prefs.getInt("Favourite2"+item.toString(), Color.GRAY);
			int progress = colorToProgress(color);
			previewView.setBackgroundColor(color);
			seekBar.setProgress(progress);
		} else if (v.equals(favouriteSwatch3)) {
			previewView.setTransparant(false);
			int color = prefs.getInt("Favourite3"+item.toString(), ColorUtils.parseColor("#FF7000"));
			int progress = colorToProgress(color);
			previewView.setBackgroundColor(color);
			seekBar.setProgress(progress);
		} else if (v.equals(favouriteSwatch4)) {
			previewView.setTransparant(false);
			int color = prefs.getInt("Favourite4"+item.toString(), Color.BLUE);
			int progress = colorToProgress(color);
			previewView.setBackgroundColor(color);
			seekBar.setProgress(progress);
		} else if (v.equals(favouriteSwatch5)) {
			// The fifth swatch sets transparency directly and leaves the seek bar as it is.
			previewView.setTransparant(true);
			element.putProperty(item, ColorUtils.formatColor(Color.TRANSPARENT));
		}
		element.postInvalidate();
	}

	@Override
	public boolean onLongClick(View v) {
		int color = progressToColor(seekBar.getProgress());
		// Only the first four swatches can be overwritten; a long press on the fifth saves
		// nothing.
		if (v.equals(favouriteSwatch1)) {
			v.setBackgroundColor(color);
			prefs.edit().putInt("Favourite1"+item.toString(), color).commit();
		} else if (v.equals(favouriteSwatch2)) {
			v.setBackgroundColor(color);
			prefs.edit().putInt("Favourite2"+item.toString(), color).commit();
		} else if (v.equals(favouriteSwatch3)) {
			v.setBackgroundColor(color);
			prefs.edit().putInt("Favourite3"+item.toString(), color).commit();
		} else if (v.equals(favouriteSwatch4)) {
			v.setBackgroundColor(color);
			prefs.edit().putInt("Favourite4"+item.toString(), color).commit();
		} 
		// Returning false leaves the long press unconsumed, so onClick also runs on release and
		// reloads the color just saved.
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		previewView.setTransparant(false);
		// Runs for programmatic changes as well, so every setProgress call in this class also
		// rewrites the element's property.
		previewView.setBackgroundColor(progressToColor(seekBar.getProgress()));
		element.putProperty(item, ColorUtils.formatColor(progressToColor(seekBar.getProgress())));
		element.postInvalidate();
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
