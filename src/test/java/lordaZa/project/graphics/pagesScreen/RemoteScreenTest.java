package lordaZa.project.graphics.pagesScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.network.DemoServer;
import app.remote.DeviceDiscovery;
import app.res.ViewIds;
import app.ui.dialog.PanelLockDialog;
import lordaZa.project.MainActivity;
import lordaZa.project.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LoopbackBroadcast;

/** The remote screen of the Demo entry, which the server list shows when no device answers. */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private LoopbackBroadcast sticks, servers;
	private MainActivity activity;

	@Before
	public void startOnAnEmptyNetwork() throws Exception
	{
		sticks = new LoopbackBroadcast(2430);
		servers = new LoopbackBroadcast(4003);
		activity = Screens.start(folder.getRoot(), true);
	}

	@After
	public void stopNetwork() throws Exception
	{
		Screens.stop();
		sticks.close();
		servers.close();
	}

	private void typePassword(Class<? extends DialogFragment> type, String password)
	{
		Screens.idle(0);
		DialogFragment dialog = Screens.find(activity.getSupportFragmentManager(), type);
		((EditText) dialog.getDialog().findViewById(ViewIds.passwordInput)).setText(password);
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(1000);
	}

	private View mainButton()
	{
		return ((ViewGroup) ((ViewGroup) RemoteControlFragment.getStatusBar().getView()).getChildAt(0)).getChildAt(0);
	}

	private View palette()
	{
		return activity.getSupportFragmentManager().findFragmentByTag("DisplayTools").getView();
	}

	@Test
	public void thePanelHidesWithThePaletteOpensWithThePasswordWhenLockedAndTheSettingsActOnOpening() throws Exception
	{
		Screens.setting(activity, "Ask the password to open the panel", true);
		Screens.setting(activity, "Password", "42");
		Screens.tapServer(activity, DemoServer.class);
		PagesControlsFragment panel = RemoteControlFragment.getStatusBar();
		assertTrue(panel.isPanelVisible());
		mainButton().performClick();
		Screens.idle(1000);
		assertFalse(panel.isPanelVisible());
		assertEquals(View.GONE, palette().getVisibility());

		mainButton().performClick();
		typePassword(PanelLockDialog.class, "41");
		assertFalse(panel.isPanelVisible());
		mainButton().performClick();
		typePassword(PanelLockDialog.class, "42");
		assertTrue(panel.isPanelVisible());
		assertEquals(View.VISIBLE, palette().getVisibility());

		// the hide setting hides the panel half a second after opening, the skip setting also locks it away
		activity.onBackPressed();
		Screens.setting(activity, "Hide the panel when a screen opens", true);
		Screens.tapServer(activity, DemoServer.class);
		assertFalse(RemoteControlFragment.getStatusBar().isPanelVisible());
		assertTrue(mainButton().isEnabled());
		activity.onBackPressed();
		Screens.setting(activity, "Skip the panel", true);
		Screens.tapServer(activity, DemoServer.class);
		assertFalse(RemoteControlFragment.getStatusBar().isPanelVisible());
		assertFalse(mainButton().isEnabled());
		assertEquals(0, RemoteControlFragment.getStatusBar().getView().getAlpha(), 0);
		assertEquals(0, palette().getAlpha(), 0);
	}

	@Test
	public void withThePasswordSettingOnlyTheRightPasswordLeaves() throws Exception
	{
		Screens.setting(activity, "Ask the password to leave", true);
		Screens.setting(activity, "Password", "42");
		Screens.tapServer(activity, DemoServer.class);
		activity.onBackPressed();
		typePassword(MainActivity.PasswordDialog.class, "41");
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("pages_fragment"));
		activity.onBackPressed();
		typePassword(MainActivity.PasswordDialog.class, "42");
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("pages_fragment"));
		assertNull(DeviceDiscovery.localDevice);
	}
}
