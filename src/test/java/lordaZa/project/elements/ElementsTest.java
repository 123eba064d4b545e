/*
 * Connects to a loopback StickRemote device that serves a twelve-element layout, hides the edit
 * panel, then touches each element with MotionEvents and checks the values the device receives.
 * Each test starts from the same freshly loaded layout. deviceGot waits for the device's recorded
 * states and clears them, so every check sees only what the touches since the last check sent.
 * Drawings are compared as bitmaps before and after, to show that a change was drawn. The last
 * tests cover a dial with no device, edit mode, and concurrent adds to the shared ElementRegistry.
 */
package lordaZa.project.elements;

import static lordaZa.project.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.network.BaseDriver;
import app.network.StickRemote;
import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.res.ViewIds;
import app.ui.dialog.SecretDialog;
import lordaZa.project.MainActivity;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.LoopbackBroadcast;
import standin.StickRemoteStandIn;

/** Each element on the remote screen, touched as a user does, reports its value to a StickRemote stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElementsTest
{
	/**
	 * Go and Lamp buttons, the Scene group whose children A and B name it as master, the Fader and
	 * Level sliders, Speed, Wheel, Hue, Head, and a label whose text is wider than its 100 px.
	 * Setup turns the single quotes into double quotes before sending.
	 */
	private static final String LAYOUT = "<elements>"
			+ "<element id='1' type='btn' page='0' x='0' y='0' width='100' height='50' name='Go'/>"
			+ "<element id='2' type='btn' page='0' x='0' y='0' width='100' height='50' name='Lamp' is_bistate='1'/>"
			+ "<element id='3' type='grp' page='0' x='0' y='0' width='200' height='50' name='Scene'/>"
			+ "<element id='4' type='btn' page='0' x='0' y='0' width='100' height='50' name='A' is_bistate='1' master='3'/>"
			+ "<element id='5' type='btn' page='0' x='100' y='0' width='100' height='50' name='B' is_bistate='1' master='3'/>"
			+ "<element id='6' type='sld' page='0' x='0' y='0' width='255' height='50' name='Fader' is_horizontal='1' min_value='10' max_value='20' value='15'/>"
			+ "<element id='7' type='sld' page='0' x='0' y='0' width='50' height='255' name='Level' is_horizontal='0' value='128'/>"
			+ "<element id='8' type='dial' page='0' x='0' y='0' diameter='200' name='Speed' min_value='0' max_value='100' value='50'/>"
			+ "<element id='9' type='iw' page='0' x='0' y='0' width='200' height='200' name='Wheel'/>"
			+ "<element id='10' type='cw' page='0' x='0' y='0' width='300' height='300' name='Hue' value='0,0,255'/>"
			+ "<element id='11' type='pt' page='0' x='0' y='0' grid_size='255' name='Head' value='128,128'/>"
			+ "<element id='12' type='lbl' page='0' x='0' y='0' width='100' height='70' value='A title wider than its label'/>"
			+ "</elements>";
	private LoopbackBroadcast broadcast;
	/**
	 * Holds each state the app sends to the device, read and cleared by deviceGot.
	 */
	private StickRemoteStandIn device;
	private ActivityController<MainActivity> app;
	private MainActivity activity;

	@Before
	public void connectAndHideThePanel() throws Exception
	{
		Random random = new Random(); // a port and address apart from other runs on this machine
		// The port gets a random value from 20000 to 39999 only while it still has its starting
		// value, so later tests in the same run keep the first one picked.
		if (StickRemote.enumeratePort == 2430) // discovery keeps the port it first read
			StickRemote.enumeratePort = 20000 + random.nextInt(20000);
		broadcast = new LoopbackBroadcast(StickRemote.enumeratePort);
		// The address is 127.0.X.3 with X from 10 to 249.
		device = broadcast.add(new StickRemoteStandIn("127.0." + (10 + random.nextInt(240)) + ".3", StickRemote.enumeratePort, "Remote", "1234", LAYOUT.replace('\'', '"').getBytes()));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app = Robolectric.buildActivity(MainActivity.class).setup();
		activity = app.get();
		ListView list = activity.findViewById(ViewIds.serverList);
		View spinner = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		// A position above 0 means the StickRemote entry is in the list below the header row.
		await(() -> spinner.getVisibility() == View.GONE && position(list) > 0);
		list.performItemClick(null, position(list), 0);
		shadowOf(Looper.getMainLooper()).idle();
		RemoteControlFragment screen = (RemoteControlFragment) activity.getSupportFragmentManager().findFragmentByTag("pages_fragment");
		await(() -> screen.getChildFragmentManager().findFragmentByTag(SecretDialog.TAG) != null);
		DialogFragment dialog = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag(SecretDialog.TAG);
		((EditText) dialog.getDialog().findViewById(ViewIds.textInputField)).setText("1234");
		dialog.getDialog().findViewById(ViewIds.textInputConfirm).performClick();
		await(() -> ElementRegistry.getInstance().getSortedElements().size() == 12);
		// the panel's main button leaves edit mode
		((ViewGroup) ((ViewGroup) RemoteControlFragment.getStatusBar().getView()).getChildAt(0)).getChildAt(0).performClick();
		assertFalse(RemoteControlFragment.getStatusBar().isPanelVisible());
	}

	@After
	public void stopDevice()
	{
		app.pause().stop().destroy(); // its screens leave the event bus
		DeviceDiscovery.localDevice.stop(); // and its keep-alive ends
		// Closed after the app and the device's keep-alive have stopped.
		broadcast.close();
	}

	/** Where the stand-in is in the server list (other runs on this machine may answer too). */
	private static int position(ListView list)
	{
		// Starts at 1, past the header row; -1 when no StickRemote is listed, which keeps await
		// waiting.
		for (int i = 1; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof StickRemote)
				return i;
		return -1;
	}

	private static BaseElement named(String name)
	{
		// Finds the first element with this exact name; the AssertionError names the one not
		// found.
		for (Object element : ElementRegistry.getInstance().getSortedElements())
			if (((BaseElement) element).getName().equals(name))
				return (BaseElement) element;
		throw new AssertionError(name);
	}

	/** A finger goes down at the first point, moves through the others and lifts at the last. */
	private static void touch(View view, float... xy)
	{
		// xy holds x,y pairs and needs an even length of at least two. One point gives a plain
		// down and up; three points give a down, two moves and an up.
		for (int i = 0; i < xy.length; i += 2)
		{
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[i], xy[i + 1], 0));
			// 40 ms of looper time after each event lets posted work run between them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		}
		long now = SystemClock.uptimeMillis();
		// The finger lifts where the last point was, with no further advance of the looper.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	private static Bitmap drawn(View view)
	{
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void deviceGot(String... states) throws InterruptedException
	{
		// Waits up to 40 times 50 ms for at least as many states as expected; extra or different
		// states then fail the exact match.
		for (int i = 0; i < 40 && device.states.size() < states.length; i++)
			Thread.sleep(50);
		assertEquals(List.of(states), device.states);
		// Cleared so that the next call sees only what is sent after this one.
		device.states.clear();
	}

	@Test
	public void buttonsReportTheirPressAndAGroupSelectsOneChild() throws Exception
	{
		BaseElement go = named("Go");
		Bitmap up = drawn(go);
		long now = SystemClock.uptimeMillis();
		go.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 25, 0));
		assertEquals("1", go.getValue());
		assertFalse(up.sameAs(drawn(go)));
		go.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 25, 0));
		assertEquals("0", go.getValue());
		deviceGot("Go=1", "Go=0");

		BaseElement lamp = named("Lamp");
		// Lamp starts off; one tap turns it on and the same state reaches the device twice, and a
		// second tap turns it off the same way.
		touch(lamp, 50, 25);
		assertEquals("1", lamp.getValue());
		deviceGot("Lamp=1", "Lamp=1");
		touch(lamp, 50, 25);
		deviceGot("Lamp=0", "Lamp=0");

		// a value that comes in while the bistate button is held shows once it is released
		long held = SystemClock.uptimeMillis();
		lamp.dispatchTouchEvent(MotionEvent.obtain(held, held, MotionEvent.ACTION_DOWN, 50, 25, 0));
		// The press turns Lamp on and reports 1; the 0 set during the hold is shown and reported
		// on release.
		lamp.setValue("0");
		lamp.dispatchTouchEvent(MotionEvent.obtain(held, held + 100, MotionEvent.ACTION_UP, 50, 25, 0));
		assertEquals("0", lamp.getValue());
		deviceGot("Lamp=1", "Lamp=0");

		// Turning on B turns A off; the group reports under its own name, 1 when B is chosen and 0
		// for A, as the states show.
		touch(named("B"), 50, 25);
		assertEquals("0", named("A").getValue());
		assertEquals("1", named("B").getValue());
		deviceGot("Scene=1", "Scene=1");
		touch(named("A"), 50, 25);
		assertEquals("1", named("A").getValue());
		assertEquals("0", named("B").getValue());
		deviceGot("Scene=0", "Scene=0");
	}

	@Test
	public void slidersAndDialStopAtTheirMinAndMax() throws Exception
	{
		BaseElement fader = named("Fader"), level = named("Level"), speed = named("Speed");
		Bitmap before = drawn(fader);
		// Fader is 255 px wide, with a range of 10 to 20, and starts at 15. The first report is
		// that start value, the drag right to 250 reaches 20, and the drag back to 0 stops at 10.
		touch(fader, 100, 25, 100, 25, 250, 25);
		assertFalse(before.sameAs(drawn(fader)));
		deviceGot("Fader=15", "Fader=20", "Fader=20");
		touch(fader, 250, 25, 250, 25, 0, 25);
		deviceGot("Fader=20", "Fader=10", "Fader=10");

		// Level starts at 128; dragging up from y 200 to the top of its 255 px height ends at 255,
		// so moving up raises it.
		touch(level, 25, 200, 25, 200, 25, 0);
		deviceGot("Level=128", "Level=255", "Level=255");

		// a fader whose minimum is its maximum is drawn full
		HashMap<RemoteCommand, Object> range = new HashMap<>();
		range.put(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE), "20");
		// The layer sets a minimum of 20, equal to Fader's maximum, which leaves a range of zero
		// width.
		fader.setLayer(range);
		assertFalse(before.sameAs(drawn(fader)));

		before = drawn(speed);
		// Speed starts at 50, with a range of 0 to 100. A turn from the right of the 200 px dial's
		// centre to below it ends at the maximum, 100.
		touch(speed, 180, 100, 180, 100, 100, 180);
		assertFalse(before.sameAs(drawn(speed)));
		deviceGot("Speed=50", "Speed=100", "Speed=100");
	}

	@Test
	public void wheelsAndPadReportWhereTheyAreTurnedAndALongLabelScrolls() throws Exception
	{
		BaseElement wheel = named("Wheel"), hue = named("Hue"), head = named("Head");
		Bitmap before = drawn(wheel);
		// The same turn on Wheel reports 0 then 1, and the opposite turn reports 1 then -1. The
		// sign gives the direction, and each new touch first repeats the last value.
		touch(wheel, 180, 100, 180, 100, 100, 180);
		assertFalse(before.sameAs(drawn(wheel)));
		deviceGot("Wheel=0", "Wheel=1", "Wheel=1");
		touch(wheel, 100, 180, 100, 180, 180, 100);
		deviceGot("Wheel=1", "Wheel=-1", "Wheel=-1");

		before = drawn(hue);
		// One tap at (236,150) on the 300 px Hue moves it from 0,0,255 to 180,216,255 and sends
		// that once.
		touch(hue, 236, 150);
		assertEquals("180,216,255", hue.getValue());
		assertFalse(before.sameAs(drawn(hue)));
		deviceGot("Hue=180,216,255");
		touch(hue, 280, 100, 280, 100, 280, 200);
		deviceGot("Hue=180,216,255", "Hue=" + hue.getValue(), "Hue=" + hue.getValue());
		// A drag down at x 280 keeps 180 and 216 and changes the last part to a value starting
		// with 15.
		assertTrue(hue.getValue().startsWith("180,216,15"));

		before = drawn(head);
		// Head's y axis runs upward: a touch at (51,204) on the 255 grid gives 51 for x and 255 -
		// 204 = 51 for y.
		touch(head, 51, 204, 51, 204);
		assertFalse(before.sameAs(drawn(head)));
		deviceGot("Head=51,51", "Head=51,51");
		// When dragged past the grid to (400,-100), both axes stop at 255: x is over 255, and y
		// would be 255 + 100 = 355.
		touch(head, 51, 204, 400, -100);
		deviceGot("Head=255,255", "Head=255,255");

		ScrollingLabel label = (ScrollingLabel) named("A title wider than its label");
		drawn(label);
		// Only wall time passes between these draws, as the looper is not run, yet the text has
		// moved.
		Thread.sleep(200);
		before = drawn(label);
		Thread.sleep(200);
		assertFalse(before.sameAs(drawn(label)));
		long now = SystemClock.uptimeMillis();
		// The label returns false for a down, so it does not keep the touch.
		assertFalse(label.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 25, 0)));
		label.close();

		// a short label with no background draws its text filled every time
		ScrollingLabel title = new ScrollingLabel(activity);
		title.setName("Hi");
		// layout gives the new label a size, which drawn needs for its bitmap.
		title.layout(0, 0, 100, 70);
		assertTrue(drawn(title).sameAs(drawn(title)));
	}

	@Test
	public void aDialShowsItsValueBeforeAnyDeviceAndTakesAnImageBeforeItsFirstDraw() throws Exception
	{
		BaseElement speed = named("Speed");
		// before any device is found, the dial still draws its value
		BaseDriver device = DeviceDiscovery.localDevice;
		// With no device found, localDevice is null while the dial draws; the finally puts it
		// back, which @After needs in order to stop it.
		DeviceDiscovery.localDevice = null;
		try
		{
			Bitmap shown = drawn(speed);
			// Hiding the value changes the drawing, so the value had been drawn.
			speed.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.HIDE_VALUE), "1");
			assertFalse(shown.sameAs(drawn(speed)));
		} finally
		{
			DeviceDiscovery.localDevice = device;
		}

		// its button image may come before its first draw
		CircularSlider dial = new CircularSlider(activity);
		URL url = new URL("http://127.0.0.1:1/knob.png");
		HashMap<RemoteCommand, Object> layer = new HashMap<>();
		layer.put(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_IMG), url.toString());
		dial.setLayer(layer);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The 8×8 PNG is handed in through onImageLoaded with the same URL before the new dial has
		// ever been drawn; the test passes if this does not throw.
		dial.onImageLoaded(png.toByteArray(), url);
	}

	@Test
	public void inEditModeAPanelKeepsTheTouchItIsGiven() throws Exception
	{
		((ViewGroup) ((ViewGroup) RemoteControlFragment.getStatusBar().getView()).getChildAt(0)).getChildAt(0).performClick();
		assertTrue(RemoteControlFragment.getStatusBar().isPanelVisible());
		BaseElement scene = named("Scene");
		long now = SystemClock.uptimeMillis();
		assertTrue(scene.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 25, 0)));
		scene.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 150, 25, 0));
	}

	@Test
	public void theRegistryKeepsEveryElementThatTwoThreadsAddWhileTheScreenRedraws() throws Exception
	{
		ElementRegistry registry = ElementRegistry.getInstance();
		BaseElement go = named("Go");
		List<Throwable> errors = new CopyOnWriteArrayList<>();
		// Two threads each add the same Go element 5000 times while this thread keeps sorting and
		// invalidating the registry.
		Thread[] adders = new Thread[2];
		for (int t = 0; t < adders.length; t++)
		{
			adders[t] = new Thread(() -> {
				try
				{
					for (int i = 0; i < 5000; i++)
						registry.addElement(go);
				} catch (Throwable e)
				{
					errors.add(e);
				}
			});
			adders[t].setDaemon(true);
			adders[t].start();
		}
		// A 20 second limit; adders still running then fail the next assertion.
		long end = System.currentTimeMillis() + 20000;
		while ((adders[0].isAlive() || adders[1].isAlive()) && System.currentTimeMillis() < end)
		{
			registry.getSortedElements();
			registry.invalidateAll();
		}
		assertFalse(adders[0].isAlive() || adders[1].isAlive());
		assertEquals(List.of(), errors);
		// Duplicates are kept: the 12 loaded elements plus 2 × 5000 adds give 10012.
		assertEquals(12 + 2 * 5000, registry.getSortedElements().size());
	}
}
