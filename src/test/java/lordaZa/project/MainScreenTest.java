/*
 * Checks the main screen with no device: auto-connect to a saved server, the three pager pages,
 * the settings switches and password field, and the version line. The saved server entry names
 * SavedServer by class, whose connect only records the thread it ran on. The auto-connect test
 * starts the app three times on the same folder, so what the first start saved is read by the
 * later ones.
 */
package lordaZa.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.network.DemoServer;
import app.res.CommandIcon;
import app.res.ViewIds;
import app.ui.pager.AboutFragment;
import app.storage.ServerListStore;
import app.ui.pager.LeftPageFragment;
import menu.MenuFragment;

import java.net.InetAddress;
import java.util.jar.Attributes;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void close() throws Exception
	{
		Screens.stop();
	}

	/** A saved server that tells on which thread it was connected. */
	public static class SavedServer extends DemoServer
	{
		/**
		 * Written on the connecting thread and read by the test thread, hence volatile.
		 */
		static volatile Thread connectedOn;

		public SavedServer(Context context, InetAddress address, Attributes attributes)
		{
			super(context, null, attributes);
		}

		@Override
		public boolean connect()
		{
			// No network is used; connect reports success at once, and the test then waits for the
			// remote screen to open.
			connectedOn = Thread.currentThread();
			return true;
		}
	}

	@Test
	public void autoConnectConnectsOffTheMainThreadAndNotOnceTheScreenHasClosed() throws Exception
	{
		MainActivity activity = Screens.start(folder.getRoot(), false);
		// commit writes at once, so the setting is in place before this run is stopped.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(activity.getString(CommandIcon.prefAutoConnect), true).commit();
		// The entry carries SavedServer's class name; the later assertions show that auto-connect
		// reaches its connect.
		ServerListStore.getInstance().addServer("Saved", "127.0.0.1", "null", SavedServer.class.getName());
		Screens.stop();

		// closed before the auto-connect's delay is up
		SavedServer.connectedOn = null;
		Screens.start(folder.getRoot(), false);
		Screens.stop();
		// After the stop the looper runs a further second and the test sleeps 200 ms, time enough
		// for a late connect on any thread to show up.
		Screens.idle(1000);
		Thread.sleep(200);
		assertNull(SavedServer.connectedOn);

		MainActivity again = Screens.start(folder.getRoot(), false);
		Screens.await(() -> again.getSupportFragmentManager().findFragmentByTag("pages_fragment") != null);
		assertNotNull(SavedServer.connectedOn);
		assertNotSame(Looper.getMainLooper().getThread(), SavedServer.connectedOn);
	}

	@Test
	public void threePagesTheSettingsTheCodeReadsAndTheVersion()
	{
		MainActivity activity = Screens.start(folder.getRoot(), false);
		ViewPager pager = activity.findViewById(ViewIds.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// Page 1, the middle of three, is shown first.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Servers", pager.getAdapter().getPageTitle(1).toString());
		// The left page is added though not shown, as the pager keeps the pages beside the current
		// one.
		assertTrue(Screens.find(activity.getSupportFragmentManager(), LeftPageFragment.class).isAdded());

		ViewGroup settings = (ViewGroup) ((ViewGroup) Screens.find(activity.getSupportFragmentManager(), MenuFragment.class).getView()).getChildAt(0);
		// Each switch on the settings page is clicked once, which turns on those that start off.
		for (int i = 0; i < settings.getChildCount(); i++)
			if (settings.getChildAt(i) instanceof CompoundButton)
				settings.getChildAt(i).performClick();
		Screens.setting(activity, "Password", "42");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// The false default makes a missing key fail the check as well as a switch left off.
		for (int key : new int[] { CommandIcon.prefAutoConnect, CommandIcon.showRefreshedServerKey, CommandIcon.AUTO_LOAD_PREF, CommandIcon.SKIP_PANEL_PREF,
				CommandIcon.SHOW_PANEL_PREF, CommandIcon.usePasswordKey, CommandIcon.lockPanelPrefKey })
			assertTrue(activity.getString(key), preferences.getBoolean(activity.getString(key), false));
		assertEquals("42", preferences.getString(activity.getString(CommandIcon.passwordKey), ""));

		TextView version = Screens.find(activity.getSupportFragmentManager(), AboutFragment.class).getView().findViewById(ViewIds.versionText);
		// endsWith leaves room for a label before the version.
		assertTrue(version.getText().toString(), version.getText().toString().endsWith("Version name : 1.0"));
	}
}
