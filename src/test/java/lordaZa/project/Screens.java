package lordaZa.project;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.res.ViewIds;
import app.storage.FileStore;
import menu.MenuFragment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Drives the app as a user does: starts it, flips its settings, taps the server list, finds its dialogs. */
public final class Screens
{
	/**
	 * The controller of the app last started. stop() and recreate() act on it, so start() must run
	 * first.
	 */
	private static ActivityController<MainActivity> app;

	/**
	 * Polls up to 100 times, so for about 5 s of real time. If the condition is still false at the
	 * end, the test fails here.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
		{
			// The real sleep lets background threads work. The idle then runs the main-looper
			// tasks they posted in that span. Either step alone can leave the condition unmet.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(condition.getAsBoolean());
	}

	public static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the app with its storage mounted and granted, its files in folder, and Wi-Fi connected or not. */
	public static MainActivity start(File folder, boolean wifi)
	{
		// Storage, permission and Wi-Fi are all set before the activity is built below, so its
		// first start already finds them.
		FileStore.directory = new File(folder, "LordaZa");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		app = Robolectric.buildActivity(MainActivity.class).setup();
		return app.get();
	}

	/** Makes the app's screen anew, as a rotation does. */
	public static MainActivity recreate()
	{
		return app.recreate().get();
	}

	/** Lets a search for servers end, then closes the app, so that nothing of it acts in the next test. */
	public static void stop() throws InterruptedException
	{
		ListView list = app.get().findViewById(ViewIds.serverList);
		// Row 0 of the server list holds the spinner as its first child. It turns GONE once a
		// search has ended.
		View spinner = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		ConnectivityManager cm = (ConnectivityManager) app.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Wi-Fi off, the wait ends at once instead of hanging on the spinner.
		await(() -> spinner.getVisibility() == View.GONE || !cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
		app.pause().stop().destroy();
	}

	/** Sets the settings page's switch with this title, or types in its text field with this hint. */
	public static void setting(MainActivity activity, String title, Object value)
	{
		// The settings rows are the children of the first child of MenuFragment's view. A Boolean
		// value must go with a switch title and a String with a text-field hint, or the cast
		// throws.
		ViewGroup list = (ViewGroup) ((ViewGroup) find(activity.getSupportFragmentManager(), MenuFragment.class).getView()).getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			View row = list.getChildAt(i);
			if (row instanceof CompoundButton && title.equals(((CompoundButton) row).getText().toString()))
				((CompoundButton) row).setChecked((Boolean) value);
			else if (row instanceof EditText && title.equals(((EditText) row).getHint().toString()))
				((EditText) row).setText((String) value);
		}
	}

	/** Waits for discovery to end with an entry of this type, and taps it. */
	public static void tapServer(MainActivity activity, Class<?> type) throws InterruptedException
	{
		ListView list = activity.findViewById(ViewIds.serverList);
		View spinner = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		// Position 1 is the first entry after the spinner row.
		await(() -> spinner.getVisibility() == View.GONE && type.isInstance(list.getItemAtPosition(1)));
		list.performItemClick(null, 1, 0);
		// Gives the tapped entry 1000 ms of looper time to open its screen.
		idle(1000);
	}

	public static <T extends Fragment> T find(FragmentManager manager, Class<T> type)
	{
		for (Fragment fragment : manager.getFragments())
			if (type.isInstance(fragment))
				return type.cast(fragment);
		// Null when the manager holds no fragment of this type.
		return null;
	}
}
