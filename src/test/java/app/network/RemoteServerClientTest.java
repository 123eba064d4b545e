/*
 * Connects the app to a loopback server speaking the text action protocol and checks how its
 * messages build, change and clear the screen, and what the app sends back. connect() serves a
 * layout of one element per type, ids 1 to 8 split four per page. It discovers the server, taps it
 * and waits until all eight elements are registered. stop() waits for the discovery started on
 * leaving, stops the local device and closes the broadcast. Messages are handled off the test
 * thread, so tests read elements through ElementRegistry and wait for results with await.
 */
package app.network;

import static lordaZa.project.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.remote.DeviceDiscovery;
import app.res.ViewIds;
import lordaZa.project.MainActivity;
import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.BistateButton;
import lordaZa.project.elements.CircularSlider;
import lordaZa.project.elements.ColorPicker;
import lordaZa.project.elements.ElementRegistry;
import lordaZa.project.elements.KnobView;
import lordaZa.project.elements.PanTiltElement;
import lordaZa.project.elements.PanelElement;
import lordaZa.project.elements.ScrollingLabel;
import lordaZa.project.elements.SliderWidget;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;
import lordaZa.project.tools.HorizontalScrollViewCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.AutoServerStandIn;
import standin.LoopbackBroadcast;

@RunWith(RobolectricTestRunner.class)
public class RemoteServerClientTest
{
	/**
	 * Matched by index to CLASSES: the layout gives element i+1 the type TYPES[i], and the first
	 * test expects the class at the same index.
	 */
	private static final String[] TYPES = { "btn", "sld", "dial", "grp", "lbl", "pt", "cw", "iw" };
	private static final Class<?>[] CLASSES = { BistateButton.class, SliderWidget.class, CircularSlider.class, PanelElement.class,
			ScrollingLabel.class, PanTiltElement.class, ColorPicker.class, KnobView.class };
	private LoopbackBroadcast broadcast;
	private AutoServerStandIn server;
	private MainActivity activity;
	private View spinner;

	@Before
	public void connect() throws Exception
	{
		// ids 1-4 on page 0, ids 5-8 on page 1
		List<Map<String, String>> layout = new ArrayList<>();
		// For i = 5 this gives id 6 on page 1 at y 300; elements are 100 by 50 at x 10 and spaced
		// 60 apart, so none on a page overlap.
		for (int i = 0; i < TYPES.length; i++)
			layout.add(Map.of("id", "" + (i + 1), "page", "" + i / 4, "type", TYPES[i], "x", "10", "y", "" + i * 60, "width", "100", "height", "50", "name", "E" + (i + 1)));
		broadcast = new LoopbackBroadcast(RemoteServerClient.getEnumeratePort());
		// Only page 1 is given a background colour, which the first test reads back.
		server = broadcast.add(new AutoServerStandIn("127.0.0.3", RemoteServerClient.getEnumeratePort(), "Auto", layout, Map.of(1, Map.of("background_color", "#FF336699"))));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = activity.findViewById(ViewIds.serverList);
		spinner = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		// Position 0 of the list is the spinner row, so the first server is at 1; a hidden spinner
		// means discovery has finished.
		await(() -> spinner.getVisibility() == View.GONE && list.getItemAtPosition(1) instanceof RemoteServerClient);
		list.performItemClick(null, 1, 0);
		await(() -> elements() == TYPES.length);
	}

	@After
	public void stop() throws InterruptedException
	{
		// leaving starts a new discovery: let it end and free the port
		await(() -> spinner.getVisibility() == View.GONE);
		if (DeviceDiscovery.localDevice != null)
			DeviceDiscovery.localDevice.stop();
		broadcast.close();
		// the client's message loop made views on its own looper: let it see the stop and end
		Thread.sleep(400);
	}

	private static int elements()
	{
		return ElementRegistry.getInstance().getSortedElements().size();
	}

	private static BaseElement element(int id)
	{
		// Returns null once the element is removed, which the removal checks rely on.
		return ElementRegistry.getInstance().findElement(id, -1);
	}

	@Test
	public void theScreenIsBuiltFromTheServersMessages() throws Exception
	{
		HorizontalScrollViewCustom pages = activity.findViewById(ViewIds.PAGER);
		for (int i = 0; i < TYPES.length; i++)
		{
			assertSame(CLASSES[i], element(i + 1).getClass());
			assertSame(pages.getPageAt(i / 4), element(i + 1).getParent());
		}
		assertNull(pages.getPageAt(2));
		// The message's #FF336699 shows up as the ARGB int 0xFF336699 on page 1's background.
		assertEquals(0xFF336699, ((ColorDrawable) pages.getPageAt(1).getBackground()).getColor());

		server.send("action=set_layer&id=1&page=0&name=Stop");
		server.send("action=update_element&id=2&page=0&value=40");
		// Held before removal so the test can check that the view itself left its page, not only
		// the registry.
		BaseElement removed = element(3);
		server.send("action=remove_element&id=3&page=0");
		await(() -> element(3) == null && removed.getParent() == null);
		// an element removed and added again with the same id and page comes back
		server.send("action=add_element&id=3&page=0&type=" + TYPES[2] + "&x=10&y=120&width=100&height=50&name=Again");
		await(() -> element(3) != null && element(3).getParent() == pages.getPageAt(0));
		assertEquals("Again", element(3).getName());
		assertEquals("Stop", element(1).getName());
		assertEquals("40", element(2).getValue());

		server.send("action=remove_page&page=1");
		await(() -> elements() == 4 && pages.getPageAt(1) == null);
		server.send("action=clear_screen");
		await(() -> elements() == 0);

		// refresh: the app clears its screen and asks again; the server's object count sizes the progress
		server.send("action=refresh");
		// ready arrives twice, once for the first load and once after refresh, and all eight
		// elements come back.
		await(() -> elements() == TYPES.length && server.received("ready").size() == 2);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		await(() -> !progress.isShowing());
		assertEquals(TYPES.length, progress.getMax());
	}

	@Test
	public void touchingAnElementSendsItsValueAndLeavingSendsExit() throws Exception
	{
		// A down at 5,5 on button 1 is reported with its new value 1, its type and the down event.
		element(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		await(() -> server.received("update_element").size() == 1);
		assertEquals(Map.of("action", "update_element", "id", "1", "page", "0", "value", "1", "type", "btn", "event", "down"), server.received("update_element").get(0));

		RemoteControlFragment screen = (RemoteControlFragment) activity.getSupportFragmentManager().findFragmentByTag("pages_fragment");
		// Back is pressed only once the screen reports ready; the server must then receive exactly
		// one exit.
		await(screen::isReady);
		activity.onBackPressed();
		await(() -> server.received("exit").size() == 1);
	}

	@Test
	public void unknownActionsAndUpdatesOfMissingElementsChangeNothing() throws Exception
	{
		server.send("action=jump&id=1&page=0&value=7");
		server.send("action=name&id=1&page=0&value=7");
		server.send("action=update_element&id=99&page=0&value=7");
		server.send("action=set_layer&page=0&name=Lost");
		// A valid update sent last serves as a marker: once element 2 shows 30, the assertions
		// check what the four earlier messages left.
		server.send("action=update_element&id=2&page=0&value=30");
		await(() -> element(2).getValue().equals("30"));
		assertFalse(element(1).getValue().equals("7"));
		assertEquals(TYPES.length, elements());
	}
}
