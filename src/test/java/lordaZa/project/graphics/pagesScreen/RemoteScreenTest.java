/*
 * Drives the app through its remote screen, entered by tapping the Demo server or a discovered
 * Auto server in the server list, and checks the panel, the palette, the password dialogs and the
 * ways of leaving. Each test starts with two LoopbackBroadcast sockets bound and the activity
 * started on a temporary folder, and ends with the screens stopped and the sockets closed.
 * Settings are changed with Screens.setting before a server is tapped. The helpers reach the main
 * button, the palette and the search spinner by their positions in the view trees.
 */
package lordaZa.project.graphics.pagesScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.network.DemoServer;
import app.network.RemoteServerClient;
import app.remote.DeviceDiscovery;
import app.res.ViewIds;
import app.storage.FileStore;
import app.ui.ElementType;
import app.ui.dialog.ExitDialog;
import app.ui.dialog.NewFileDialog;
import app.ui.dialog.PanelLockDialog;
import app.ui.dialog.SaveExitDialog;
import app.ui.pager.MainPagerAdapter;
import app.ui.pager.ServerListFragment;
import download.DownloadThread;
import lordaZa.project.MainActivity;
import lordaZa.project.Screens;
import lordaZa.project.elements.ElementRegistry;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import standin.AutoServerStandIn;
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
		// No device is added here, so discovery frames sent to either port reach nobody and get no
		// answer; only the last test adds an Auto server to the port 4003 one.
		sticks = new LoopbackBroadcast(2430);
		servers = new LoopbackBroadcast(4003);
		activity = Screens.start(folder.getRoot(), true);
	}

	@After
	public void stopNetwork() throws Exception
	{
		// Closing a LoopbackBroadcast also closes every device added to it, so the last test's
		// Auto server needs no close of its own.
		Screens.stop();
		sticks.close();
		servers.close();
	}

	/**
	 * Idles once before finding the dialog of the given type, types into its password field,
	 * presses its positive button, then idles 1000 so the caller's checks run after that wait.
	 */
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
		// The main button is the first child of the first child of the status bar fragment's view,
		// so changing that nesting breaks every test using it.
		return ((ViewGroup) ((ViewGroup) RemoteControlFragment.getStatusBar().getView()).getChildAt(0)).getChildAt(0);
	}

	private View palette()
	{
		// If no fragment has the DisplayTools tag, findFragmentByTag returns null and this throws
		// a NullPointerException.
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
		// Hiding asks no password, even with the panel password setting on: one click hides the
		// panel and sets the palette to GONE.
		mainButton().performClick();
		Screens.idle(1000);
		assertFalse(panel.isPanelVisible());
		assertEquals(View.GONE, palette().getVisibility());

		mainButton().performClick();
		// Reopening asks the password; 41 leaves the panel hidden, and only 42 shows it and the
		// palette again.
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
		// Skip, on top of hide, also disables the main button and sets the alpha of the status
		// bar's view and of the palette to 0.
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
		ViewGroup tools = palette().findViewById(ViewIds.paletteContainer);
		// Clicking the palette tool named Button adds one element, so the empty registry checked
		// later shows that leaving removed it.
		for (int i = 0; i < tools.getChildCount(); i++)
			if (tools.getChildAt(i) instanceof ElementType && ((ElementType) tools.getChildAt(i)).getName().equals("Button"))
				tools.getChildAt(i).performClick();
		Screens.idle(0);
		assertEquals(1, ElementRegistry.getInstance().getSortedElements().size());
		activity.onBackPressed();
		// The wrong password keeps the pages fragment; the right one removes it, clears the local
		// device and the elements, and shows the spinner again.
		typePassword(MainActivity.PasswordDialog.class, "41");
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("pages_fragment"));
		activity.onBackPressed();
		typePassword(MainActivity.PasswordDialog.class, "42");
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("pages_fragment"));
		assertNull(DeviceDiscovery.localDevice);
		// like the other ways out: the screen's elements are gone and the server list searches again
		assertTrue(ElementRegistry.getInstance().getSortedElements().isEmpty());
		assertEquals(View.VISIBLE, spinner().getVisibility());
	}

	private View spinner()
	{
		// The spinner is the first child of the row view the adapter builds for position 0;
		// passing a null convert view asks for a fresh row on each call.
		ListView list = activity.findViewById(ViewIds.serverList);
		return ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
	}

	@Test
	public void saveAndExitKeepsTheScreenWhenTheFileCannotBeWrittenAndAsksANameWhenNoFileIsOpen() throws Exception
	{
		Screens.tapServer(activity, DemoServer.class);
		FileStore.getInstance().currentFile = new File(FileStore.directory, "living.xml");
		// With storage read-only and a current file set, saving and exiting must leave the pages
		// fragment and the local device in place.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		activity.onSaveChoice(SaveExitDialog.SaveChoice.SAVE_AND_EXIT);
		activity.onExitChoice(ExitDialog.ExitChoice.SAVE_AND_EXIT);
		Screens.idle(0);
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("pages_fragment"));
		assertNotNull(DeviceDiscovery.localDevice);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileStore.getInstance().currentFile = null;
		// With storage writable but no current file, the same choice shows a NewFileDialog and the
		// screen stays open.
		activity.onExitChoice(ExitDialog.ExitChoice.SAVE_AND_EXIT);
		Screens.idle(0);
		assertNotNull(Screens.find(activity.getSupportFragmentManager(), NewFileDialog.class));
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("pages_fragment"));
	}

	@Test
	public void leavingRightAfterOpeningLeavesNothingActingOnTheClosedScreen() throws Exception
	{
		ListView list = activity.findViewById(ViewIds.serverList);
		// Waits until the spinner is gone and row 1 holds the Demo server, then clicks that row
		// directly.
		Screens.await(() -> spinner().getVisibility() == View.GONE && list.getItemAtPosition(1) instanceof DemoServer);
		list.performItemClick(null, 1, 0);
		// Back comes after only 400 of idling, less than the 1000 used elsewhere, so the screen is
		// left right after it opens.
		Screens.idle(400);
		activity.onBackPressed();
		Screens.idle(1000);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("pages_fragment"));

		// a layout downloaded once the screen has gone
		File layout = folder.newFile("layout.xml");
		// The file given is empty, and the download thread must still be alive 500 ms later.
		DownloadThread.getInstance().download(layout.toURI().toURL());
		Thread.sleep(500);
		assertTrue(DownloadThread.getInstance().isAlive());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theControlsKeepTheirSizeAndThePanelReopensWhenTheirViewsAreMadeAgain() throws Exception
	{
		Screens.tapServer(activity, DemoServer.class);
		FragmentManager manager = activity.getSupportFragmentManager();
		PagesControlsFragment panel = RemoteControlFragment.getStatusBar();
		assertEquals(70, mainButton().getLayoutParams().width);
		// Detaching and reattaching the panel remakes its view; under xhdpi the main button must
		// be 70 wide both before and after.
		manager.beginTransaction().detach(panel).commitNow();
		manager.beginTransaction().attach(panel).commitNow();
		assertEquals(70, mainButton().getLayoutParams().width);

		// the palette without its view
		manager.beginTransaction().detach(manager.findFragmentByTag("DisplayTools")).commitNow();
		// With the palette detached, two clicks hide and reopen the panel, no password being set,
		// and it must end visible.
		mainButton().performClick();
		Screens.idle(1000);
		mainButton().performClick();
		Screens.idle(1000);
		assertTrue(panel.isPanelVisible());

		// a rotation makes the screen anew, its palette with it
		manager.beginTransaction().attach(manager.findFragmentByTag("DisplayTools")).commitNow();
		activity = Screens.recreate();
		Screens.idle(1000);
		assertNotNull(palette().findViewById(ViewIds.paletteContainer));
	}

	@Test
	public void afterARotationTheAddPageButtonStillReloadsTheServersPages() throws Exception
	{
		// This server has no elements and no page layers, so each ready it records makes it send
		// only clear_screen, object_count with value 0, and done.
		AutoServerStandIn server = servers.add(new AutoServerStandIn("127.0.0.3", RemoteServerClient.getEnumeratePort(), "Auto", List.of(), Map.of()));
		Screens.await(() -> spinner().getVisibility() == View.GONE);
		((ServerListFragment) MainPagerAdapter.getMiddleFragment()).startRefresh();
		Screens.tapServer(activity, RemoteServerClient.class);
		activity = Screens.recreate();
		Screens.idle(1000);
		Thread.sleep(300);
		Screens.idle(0);
		int asked = server.received("ready").size();
		((ViewGroup) RemoteControlFragment.getStatusBar().getView()).getChildAt(0).performClick();
		// Clicking the status bar view's first child must raise the server's count of ready
		// messages to one more than the count taken just before.
		Screens.await(() -> server.received("ready").size() == asked + 1);
	}
}
