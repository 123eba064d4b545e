package utils;

import android.app.Activity;

/**
 * Holds the activity whose theme the app's screens use, set by init() and dropped by clear().
 */
public class ThemeHelper {

	/**
	 * Static, so the activity stays referenced until clear() is called.
	 */
	private static Activity activity;

	public static void init(Activity activity) {
		ThemeHelper.activity = activity;
	}

	public static void clear() {
		activity = null;
	}
}
