/*
 * Works the app's file dialogs the way a user does, against a loopback StickRemote device that is
 * found on the server list and unlocked with its secret. Each test builds a layout from the
 * palette, then goes through the file manager's new, open and save choices, the name prompt, the
 * file browser and the leaving dialogs. After each step it checks the element registry,
 * FileStore's current file and the XML files in FileStore.directory. The helpers share the
 * activity field and end by running the main looper, so a lookup after a tap sees the dialog that
 * tap showed.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.network.StickRemote;
import app.res.ViewIds;
import app.storage.FileStore;
import app.ui.ElementType;
import lordaZa.project.MainActivity;
import lordaZa.project.Screens;
import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.ElementRegistry;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LoopbackBroadcast;
import standin.StickRemoteStandIn;

/** The file manager, file browser and leaving dialogs, on a StickRemote stand-in that serves no layout of its own. */
@RunWith(RobolectricTestRunner.class)
public class FileDialogsTest
{
	/**
	 * A fresh root for each test, handed to Screens.start, so layouts saved by one test are not
	 * listed by the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private LoopbackBroadcast sticks, servers;
	private MainActivity activity;

	@Before
	public void startDeviceAndApp() throws Exception
	{
		sticks = new LoopbackBroadcast(StickRemote.enumeratePort);
		// The device answers discovery on StickRemote's port under the name "Remote"; its last
		// argument is null, so it serves no layout.
		sticks.add(new StickRemoteStandIn("127.0.0.3", StickRemote.enumeratePort, "Remote", "1234", null));
		servers = new LoopbackBroadcast(4003);
		activity = Screens.start(folder.getRoot(), true);
	}

	@After
	public void stopDevice() throws Exception
	{
		// The app is shut down before the broadcasts close, once Screens.stop has let any server
		// search end.
		Screens.stop();
		sticks.close();
		servers.close();
	}

	private void connect() throws InterruptedException
	{
		Screens.tapServer(activity, StickRemote.class);
		RemoteControlFragment screen = (RemoteControlFragment) activity.getSupportFragmentManager().findFragmentByTag("pages_fragment");
		// The secret prompt is a child of the remote screen's fragment manager, not the
		// activity's; await polls for it for about five seconds.
		Screens.await(() -> screen.getChildFragmentManager().findFragmentByTag(SecretDialog.TAG) != null);
		DialogFragment dialog = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag(SecretDialog.TAG);
		((EditText) dialog.getDialog().findViewById(ViewIds.textInputField)).setText("1234");
		dialog.getDialog().findViewById(ViewIds.textInputConfirm).performClick();
		Screens.idle(1000);
	}

	private void addFromPalette(String name)
	{
		ViewGroup palette = activity.getSupportFragmentManager().findFragmentByTag("DisplayTools").getView().findViewById(ViewIds.paletteContainer);
		// Every palette entry with this name is clicked, so a name that matched twice would add
		// two elements.
		for (int i = 0; i < palette.getChildCount(); i++)
			if (palette.getChildAt(i) instanceof ElementType && ((ElementType) palette.getChildAt(i)).getName().equals(name))
				palette.getChildAt(i).performClick();
		Screens.idle(0);
	}

	private <T extends DialogFragment> T dialog(Class<T> type)
	{
		// The looper runs first so that a dialog shown by the last tap is attached; find returns
		// null when no fragment of this type is there.
		Screens.idle(0);
		return Screens.find(activity.getSupportFragmentManager(), type);
	}

	private void click(DialogFragment dialog, int id)
	{
		dialog.getDialog().findViewById(id).performClick();
		Screens.idle(0);
	}

	private void type(DialogFragment dialog, int field, String text, int confirm)
	{
		((EditText) dialog.getDialog().findViewById(field)).setText(text);
		click(dialog, confirm);
	}

	/** Taps the panel's file manager button, picks new (0), open (1) or save (2), and answers the question to save first. */
	private void fileManager(int choice, int answer)
	{
		((ViewGroup) ((ViewGroup) RemoteControlFragment.getStatusBar().getView()).getChildAt(0)).getChildAt(1).performClick();
		((AlertDialog) dialog(FileManagerDialog.class).getDialog()).getListView().performItemClick(null, choice, 0);
		// answer is the id of a button in the save-first prompt, yesNoSave or yesNoSkip in these
		// tests.
		click(dialog(FileMenuFragment.class), answer);
	}

	private static List<String> elements()
	{
		List<String> list = new ArrayList<>();
		for (BaseElement element : (List<BaseElement>) ElementRegistry.getInstance().getSortedElements())
			list.add(element.getType() + " " + element.getId() + " " + element.getName() + " " + element.getWidth());
		return list;
	}

	private ListView browse()
	{
		fileManager(1, ViewIds.yesNoSkip);
		return dialog(FileBrowserDialog.class).getDialog().findViewById(ViewIds.fileList);
	}

	@Test
	public void newOpenAndSaveAskToSaveFirstAndTheBrowserListsOpensRefreshesAndDeletes() throws Exception
	{
		connect();
		addFromPalette("Button");
		addFromPalette("Slider H");
		fileManager(2, ViewIds.yesNoSave);
		FileMenuFragment.NameInputDialog name = dialog(FileMenuFragment.NameInputDialog.class);
		assertEquals("", ((EditText) name.getDialog().findViewById(ViewIds.fileNameField)).getText().toString());
		type(name, ViewIds.fileNameField, "living", ViewIds.fileNameConfirm);

		// Added after the save, so living.xml holds two elements while the screen shows three.
		addFromPalette("Bistate");
		List<String> living = elements();
		assertEquals(3, living.size());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		fileManager(0, ViewIds.yesNoSave);
		// With storage read-only, the save before "new" fails: the write error is shown and the
		// layout stays, so no new layout was started.
		assertEquals("Error to write on memory (SD CARD)", ShadowToast.getTextOfLatestToast());
		assertEquals(living, elements());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage writable again, the same choice saves under the current name without asking
		// for one, then clears the screen and the current file.
		fileManager(0, ViewIds.yesNoSave);
		assertNull(dialog(FileMenuFragment.NameInputDialog.class));
		assertTrue(elements().isEmpty());
		assertNull(FileStore.getInstance().currentFile);
		addFromPalette("Button");
		fileManager(2, ViewIds.yesNoSave);
		type(dialog(FileMenuFragment.NameInputDialog.class), ViewIds.fileNameField, "den", ViewIds.fileNameConfirm);

		ListView files = browse();
		assertEquals(2, files.getCount());
		// The first entry opens the three-element layout that the second "new" saved under living,
		// and a freshly opened layout has no pending changes.
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		click(dialog(FileBrowserDialog.class), ViewIds.fileOpen);
		assertEquals(living, elements());
		assertFalse(ElementRegistry.getInstance().hasPendingChanges());

		files = browse();
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		click(dialog(FileBrowserDialog.class), ViewIds.fileDelete);
		assertEquals(1, files.getCount());
		assertFalse(new File(FileStore.directory, "living.xml").exists());
		// den.xml is removed on disk behind the browser; the list keeps its entry until refresh
		// reads the folder again.
		assertTrue(new File(FileStore.directory, "den.xml").delete());
		click(dialog(FileBrowserDialog.class), ViewIds.fileRefresh);
		assertEquals(0, files.getCount());
	}

	@Test
	public void backWithChangesAsksToSaveOrDiscardThenTheDeviceOpensItsLastLayoutAndLeavesAtOnce() throws Exception
	{
		connect();
		addFromPalette("Button");
		List<String> saved = elements();
		activity.onBackPressed();
		SaveExitDialog ask = dialog(SaveExitDialog.class);
		// The leaving prompt's first button is Discard; the second, clicked next, saves and asks
		// for a name through NewFileDialog.
		assertEquals("Discard", ((Button) ask.getDialog().findViewById(ViewIds.twoButtonFirst)).getText().toString());
		click(ask, ViewIds.twoButtonSecond);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		// A save to read-only storage shows the write error and keeps the layout as it was.
		type(dialog(NewFileDialog.class), ViewIds.fileNameField, "den", ViewIds.fileNameConfirm);
		assertEquals("Error to write on memory (SD CARD)", ShadowToast.getTextOfLatestToast());
		assertEquals(saved, elements());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		type(dialog(NewFileDialog.class), ViewIds.fileNameField, "den", ViewIds.fileNameConfirm);
		// Once the save succeeds the remote screen is gone, so the app has left it.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("pages_fragment"));

		// With this setting on, reconnecting loads the device's last layout, which equals the one
		// just saved.
		Screens.setting(activity, "Load the device's last file", true);
		Screens.tapServer(activity, StickRemote.class);
		assertEquals(saved, elements());
		// Nothing has changed since that load, so back leaves without a prompt.
		activity.onBackPressed();
		Screens.idle(0);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("pages_fragment"));
	}
}
