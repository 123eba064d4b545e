/*
 * Tests how the main screen finds servers over a loopback broadcast on RemoteServerClient's
 * enumerate port and lists them as BaseDriver entries below a spinner row. It also checks that
 * tapping an entry opens the remote screen. Each test registers servers on the broadcast, starts
 * MainActivity with Wi-Fi reported connected and waits for the spinner to hide. The connected
 * driver lives in the static DeviceDiscovery.localDevice, which teardown stops once any running
 * search has ended. The element registry and default preferences are shared as well, so each test
 * sets the values it needs before starting the activity.
 */
package app.remote;

import static lordaZa.project.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.network.BaseDriver;
import app.network.DemoServer;
import app.network.LearnClient;
import app.network.RemoteServerClient;
import app.res.CommandIcon;
import app.res.ViewIds;
import lordaZa.project.MainActivity;
import lordaZa.project.elements.ElementRegistry;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.AutoServerStandIn;
import standin.LearnServerStandIn;
import standin.LoopbackBroadcast;

@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final int port = RemoteServerClient.getEnumeratePort();
	private LoopbackBroadcast broadcast;
	private MainActivity activity;

	@Before
	public void wifi() throws Exception
	{
		broadcast = new LoopbackBroadcast(port);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void stop() throws InterruptedException
	{
		// Waiting for the spinner to hide first keeps teardown from closing the broadcast while a
		// search is still using it.
		await(() -> spinner().getVisibility() == View.GONE);
		if (DeviceDiscovery.localDevice != null)
			DeviceDiscovery.localDevice.stop();
		broadcast.close();
	}

	private ListView list()
	{
		return activity.findViewById(ViewIds.serverList);
	}

	private View spinner()
	{
		// Row 0 of the adapter is a header whose first child is the spinner.
		return ((ViewGroup) list().getAdapter().getView(0, null, list())).getChildAt(0);
	}

	/** Starts the app and waits for its first discovery to end; returns the listed entries */
	private BaseDriver[] startAndList() throws InterruptedException
	{
		activity = Robolectric.setupActivity(MainActivity.class);
		// A count above 1 means at least one entry beyond the header. For example, a count of 2
		// yields one entry, read from position 1.
		await(() -> spinner().getVisibility() == View.GONE && list().getCount() > 1);
		BaseDriver[] entries = new BaseDriver[list().getCount() - 1];
		for (int i = 0; i < entries.length; i++)
			entries[i] = (BaseDriver) list().getItemAtPosition(i + 1);
		return entries;
	}

	private void tap(int entry)
	{
		// Entry indexes start at 0 over the discovered servers, and the +1 skips the header row.
		list().performItemClick(null, entry + 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withNoAnswerTheListShowsDemoWhichOpensWithoutADevice() throws Exception
	{
		BaseDriver[] entries = startAndList();
		// With no server on the broadcast, the only entry is the DemoServer, which opens with no
		// device behind it.
		assertEquals(1, entries.length);
		assertTrue(entries[0] instanceof DemoServer);
		tap(0);
		assertSame(entries[0], DeviceDiscovery.localDevice);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("pages_fragment").isVisible());
	}

	@Test
	public void aPullFindsEachServerOncePerAddressButNotThisDevice() throws Exception
	{
		broadcast.add(new AutoServerStandIn("127.0.0.3", port, "Auto", null, null));
		broadcast.add(new LearnServerStandIn("127.0.0.4", port, "Learn"));
		// This server sits at the address Wi-Fi reports for this device, so discovery must leave
		// it out.
		broadcast.add(new AutoServerStandIn("127.0.0.5", port, "This device", null, null));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.5"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// With this preference on, the list holds only the header right after start, and it fills
		// only after a pull.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(CommandIcon.showRefreshedServerKey), true).commit();
		activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(1, list().getCount());

		long now = SystemClock.uptimeMillis();
		// A down, a drag 590 pixels downward and an up on the list make a pull gesture, which
		// shows the spinner at once.
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 600, 0));
		assertEquals(View.VISIBLE, spinner().getVisibility());
		// each server answers every resent frame, and this device's own address is dropped
		await(() -> spinner().getVisibility() == View.GONE);
		assertEquals(3, list().getCount());
		BaseDriver auto = (BaseDriver) list().getItemAtPosition(1);
		BaseDriver learn = (BaseDriver) list().getItemAtPosition(2);
		// assertSame on the class requires exactly RemoteServerClient, not a subclass, whereas the
		// learn server yields a LearnClient.
		assertSame(RemoteServerClient.class, auto.getClass());
		assertEquals("Auto", auto.getLabel());
		assertEquals("127.0.0.3", auto.getAddress());
		assertTrue(learn instanceof LearnClient);
		assertEquals("127.0.0.4", learn.getAddress());
	}

	@Test
	public void aTappedServerOpensItsScreenIsRememberedAndAutoConnectedAtTheNextStart() throws Exception
	{
		// The server serves one button named Go on page 0 and passes an empty map as its second
		// argument.
		AutoServerStandIn server = broadcast.add(new AutoServerStandIn("127.0.0.3", port, "Auto", List.of(Map.of("id", "1", "page", "0", "type", "btn", "x", "10", "y", "10", "width", "100", "height", "50", "name", "Go")), Map.of()));
		startAndList();
		// a tap on an interrupted thread still gets the server's connection
		Thread.currentThread().interrupt();
		tap(0);
		Thread.interrupted();
		assertTrue(DeviceDiscovery.localDevice instanceof RemoteServerClient);
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("pages_fragment"));
		await(() -> server.received("ready").size() == 1);

		// Auto-connect is switched on for the next start, and stopping the first driver means the
		// new activity has to open its own connection.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(CommandIcon.prefAutoConnect), true).commit();
		await(() -> ElementRegistry.getInstance().getSortedElements().size() == 1);
		Object shown = ElementRegistry.getInstance().getSortedElements().get(0);
		BaseDriver first = DeviceDiscovery.localDevice;
		first.stop();
		activity = Robolectric.setupActivity(MainActivity.class);
		await(() -> activity.getSupportFragmentManager().findFragmentByTag("pages_fragment") != null);
		// A new driver object at the same address shows the remembered server was connected again
		// rather than reused.
		assertNotSame(first, DeviceDiscovery.localDevice);
		assertTrue(DeviceDiscovery.localDevice instanceof RemoteServerClient);
		assertEquals("127.0.0.3", DeviceDiscovery.localDevice.getAddress());
		// A second "ready" at the server confirms that the new connection was made.
		await(() -> server.received("ready").size() == 2);
		// the server's layout reaches the new screen, though the start's discovery used the same port
		await(() -> ElementRegistry.getInstance().getSortedElements().size() == 1 && ElementRegistry.getInstance().getSortedElements().get(0) != shown);
	}

	@Test
	public void connectingToALearnServerSendsReady() throws Exception
	{
		AutoServerStandIn server = broadcast.add(new LearnServerStandIn("127.0.0.4", port, "Learn"));
		// Index 0 is the only discovered entry, since the learn server is the only one registered.
		assertTrue(startAndList()[0] instanceof LearnClient);
		tap(0);
		await(() -> server.received("ready").size() == 1);
	}
}
