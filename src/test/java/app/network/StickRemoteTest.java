/*
 * Runs the app end to end against a StickRemoteStandIn registered on a loopback broadcast at
 * StickRemote's enumerate port. Each test starts the device and the main activity with Wi-Fi
 * reported connected, then waits for discovery to list the device, taps it, answers the secret
 * dialog and checks the layout the device sends. The helpers build on one another: servers waits
 * for the search, connect taps the found entry and returns the remote-control fragment, and
 * typeSecret fills in the dialog that fragment shows. DeviceDiscovery.localDevice,
 * StickRemote.TIMEOUT and the element registry are static and shared, so teardown stops whatever
 * device is connected.
 */
package app.network;

import static lordaZa.project.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.remote.DeviceDiscovery;
import app.res.ViewIds;
import app.ui.dialog.SecretDialog;
import app.ui.dialog.SaveExitDialog;
import lordaZa.project.MainActivity;
import lordaZa.project.Screens;
import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.ElementRegistry;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.LoopbackBroadcast;
import standin.StickRemoteStandIn;

@RunWith(RobolectricTestRunner.class)
public class StickRemoteTest
{
	/**
	 * One button named Go on page 0; after the secret is accepted, the tests expect exactly this
	 * element in the registry.
	 */
	private static final String LAYOUT = "<elements><element id=\"1\" type=\"btn\" page=\"0\" x=\"20\" y=\"20\" width=\"120\" height=\"60\" name=\"Go\"/></elements>";
	private LoopbackBroadcast broadcast;
	private StickRemoteStandIn device;
	private MainActivity activity;

	@Before
	public void startDeviceAndApp() throws Exception
	{
		broadcast = new LoopbackBroadcast(StickRemote.enumeratePort);
		// The device answers discovery with the label "Remote", accepts only the secret given
		// here, and then serves LAYOUT as bytes.
		device = broadcast.add(new StickRemoteStandIn("127.0.0.3", StickRemote.enumeratePort, "Remote", "1234", LAYOUT.getBytes()));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is set before the activity starts, so the discovery it launches sees a connected
		// Wi-Fi network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// TIMEOUT is static, so this shorter value stays in force for every later test that runs
		// in the same process.
		StickRemote.TIMEOUT = 500;
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	@After
	public void stopDevice()
	{
		// Stopping the static local device keeps one test's connection from carrying into the
		// next; the broadcast is closed only after that.
		if (DeviceDiscovery.localDevice != null)
			DeviceDiscovery.localDevice.stop();
		broadcast.close();
	}

	/** Waits for the server list's search to end with the device found. */
	private ListView servers() throws InterruptedException
	{
		ListView list = activity.findViewById(ViewIds.serverList);
		// Row 0 is a header whose first child is the search spinner, and discovered devices start
		// at row 1.
		View spinner = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		// Both conditions are needed, because a hidden spinner alone could mean the search ended
		// without finding the device.
		await(() -> spinner.getVisibility() == View.GONE && list.getItemAtPosition(1) instanceof StickRemote);
		return list;
	}

	/** Finds the device from the server list and taps it, as a user does. */
	private RemoteControlFragment connect() throws InterruptedException
	{
		ListView list = servers();
		assertEquals("Remote", ((StickRemote) list.getItemAtPosition(1)).getLabel());
		// Position 1 is the first device row, just below the spinner header. Idling the main
		// looper then runs the fragment transaction the click posts.
		list.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DeviceDiscovery.localDevice instanceof StickRemote);
		// The lookup returns null if no fragment was added under this tag.
		return (RemoteControlFragment) activity.getSupportFragmentManager().findFragmentByTag("pages_fragment");
	}

	private void typeSecret(RemoteControlFragment screen, String secret) throws InterruptedException
	{
		// The fragment shows the dialog in its child manager only once the device asks for the
		// secret, so the test polls for it rather than expecting it at once.
		await(() -> screen.getChildFragmentManager().findFragmentByTag(SecretDialog.TAG) != null);
		DialogFragment dialog = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag(SecretDialog.TAG);
		((EditText) dialog.getDialog().findViewById(ViewIds.textInputField)).setText(secret);
		// Confirming sends the typed text, and idling runs the main-thread work that the click
		// posts.
		dialog.getDialog().findViewById(ViewIds.textInputConfirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withStorageDeniedItsLayoutIsShownOnEveryVisitAndLeftWithoutSaving() throws Exception
	{
		// The denial is handed straight to the activity as the result of request 0, with no system
		// prompt shown.
		activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
		// A second visit checks that, after leaving, a new connection again gets the secret dialog
		// and the layout.
		for (int visit = 0; visit < 2; visit++)
		{
			typeSecret(connect(), "1234");
			await(() -> ElementRegistry.getInstance().getSortedElements().size() == 1);
			assertEquals("Go", ((BaseElement) ElementRegistry.getInstance().getSortedElements().get(0)).getName());
			activity.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			// The first button of SaveExitDialog is tapped; the null check that follows shows it
			// leaves the remote screen.
			Screens.find(activity.getSupportFragmentManager(), SaveExitDialog.class).getDialog().findViewById(ViewIds.twoButtonFirst).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(activity.getSupportFragmentManager().findFragmentByTag("pages_fragment"));
		}
		// After the last visit, the device must be found in the list again.
		servers();
	}

	@Test
	public void aWrongSecretIsRefusedAndAskedAgain() throws Exception
	{
		RemoteControlFragment screen = connect();
		// After a wrong secret, the second typeSecret call waits for the dialog to appear again
		// before it answers.
		typeSecret(screen, "0000");
		typeSecret(screen, "1234");
		await(() -> ElementRegistry.getInstance().getSortedElements().size() == 1);
	}

	@Test
	public void aDeviceSilentAfterAcceptingGetsTheReconnectDialogAndAReconnect() throws Exception
	{
		RemoteControlFragment screen = connect();
		typeSecret(screen, "1234");
		await(() -> ElementRegistry.getInstance().getSortedElements().size() == 1);
		// After this change to the device, the test expects a progress dialog saying "Please
		// wait..." and then expects that dialog to close.
		device.unanswered.set(1);
		await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && "Please wait...".equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A StickRemote still being the local device once the dialog closes shows the app stayed
		// on the device instead of dropping it.
		assertTrue(DeviceDiscovery.localDevice instanceof StickRemote);
	}
}
