/*
 * Drives the app end to end against two loopback devices labelled Siudi and Stick. It finds and
 * taps a device in the server list, adds elements from the palette and binds each to a device
 * option through the element's settings dialog. It then touches the elements and checks the frames
 * the device recorded and the values and names its answers set. The helpers act only through views
 * and touch events, idling the main looper after each step so posted work runs. Answers arrive
 * asynchronously, so whatever depends on them is polled with await. Each test gets a fresh
 * broadcast, device pair and MainActivity, and closes the broadcast afterwards.
 */
package app.network;

import static lordaZa.project.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.editor.ElementListDialog;
import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.res.ViewIds;
import app.ui.ElementType;
import lordaZa.project.MainActivity;
import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.ColorPicker;
import lordaZa.project.elements.ElementRegistry;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.LoopbackBroadcast;
import standin.SiudiStandIn;
import standin.StickU1StandIn;

/** Siudi 7B and Stick_U1, found, connected and used from the app's screens against their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LightControllersTest
{
	/**
	 * One loopback broadcast carries both devices; closing it after each test frees its port for
	 * the next.
	 */
	private LoopbackBroadcast broadcast;
	private SiudiStandIn siudi;
	private StickU1StandIn stick;
	private MainActivity activity;

	@Before
	public void startDevicesAndApp() throws Exception
	{
		broadcast = new LoopbackBroadcast(2430);
		// Both devices share port 2430 but have their own loopback addresses, which the drop tests
		// use to send frames from the wrong one.
		siudi = broadcast.add(new SiudiStandIn("127.0.0.3", 2430, "Siudi"));
		stick = broadcast.add(new StickU1StandIn("127.0.0.4", 2430, "Stick"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported connected and the storage permission granted before setupActivity,
		// which creates and resumes the activity at once, so both are in place when it starts.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	@After
	public void stopDevices()
	{
		broadcast.close();
	}

	private static void idle()
	{
		// Advances the main looper by 50 ms, running whatever is posted or falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Taps the server list's entry of the device with this name, as a user does. */
	private void connect(String name) throws InterruptedException
	{
		ListView list = activity.findViewById(ViewIds.serverList);
		// Row 0 of the server list holds the discovery spinner, so devices start at position 1.
		View spinner = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		int[] entry = {0};
		await(() -> {
			// The scan runs only while the spinner is hidden, that is after discovery, and keeps
			// the last item whose label matches; await repeats it until a match is found.
			for (int i = 1; i < list.getCount() && spinner.getVisibility() == View.GONE; i++)
				if (name.equals(((BaseDriver) list.getItemAtPosition(i)).getLabel()))
					entry[0] = i;
			return entry[0] > 0;
		});
		list.performItemClick(null, entry[0], 0);
		// A full second of looper time lets the work posted by the connection run before the
		// palette is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private List<ElementType> palette()
	{
		ViewGroup items = activity.findViewById(ViewIds.paletteContainer);
		List<ElementType> types = new ArrayList<>();
		for (int i = 0; i < items.getChildCount(); i++)
			if (items.getChildAt(i) instanceof ElementType)
				types.add((ElementType) items.getChildAt(i));
		return types;
	}

	private List<String> paletteNames()
	{
		List<String> names = new ArrayList<>();
		for (ElementType type : palette())
			names.add(type.getName());
		return names;
	}

	/** Taps the palette's item of this name and returns the element it adds. */
	private BaseElement add(String name)
	{
		// The new element is the one the registry lists after the tap but not before; the first of
		// these is returned, so name must match a palette item.
		List before = ElementRegistry.getInstance().getSortedElements();
		for (ElementType type : palette())
			if (type.getName().equals(name))
				type.performClick();
		idle();
		List after = ElementRegistry.getInstance().getSortedElements();
		after.removeAll(before);
		return (BaseElement) after.get(0);
	}

	private static void touch(View view, int action, float x)
	{
		long now = SystemClock.uptimeMillis();
		// Down and event time are both now, y is fixed at 5 and x is the caller's.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 5, 0));
		idle();
	}

	private static List<Spinner> spinners(View view, List<Spinner> found)
	{
		// Collects spinners depth first in child order, so index p in choose is the p-th spinner
		// of the row.
		if (view instanceof Spinner)
			found.add((Spinner) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				spinners(((ViewGroup) view).getChildAt(i), found);
		return found;
	}

	/**
	 * Taps the settings corner of the drawn element, picks the device option (and the scene in the
	 * spinner it opens), closes the dialog, and returns what the option's spinners offered.
	 */
	private List<String> choose(BaseElement element, String... picks)
	{
		// The element is drawn into a bitmap of its own size before its settings corner, 5 px from
		// the right edge, is tapped.
		element.draw(new Canvas(Bitmap.createBitmap(element.getWidth(), element.getHeight(), Bitmap.Config.ARGB_8888)));
		touch(element, MotionEvent.ACTION_DOWN, element.getWidth() - 5);
		touch(element, MotionEvent.ACTION_UP, element.getWidth() - 5);
		ElementListDialog dialog = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (fragment instanceof ElementListDialog)
				dialog = (ElementListDialog) fragment;
		View row = ((ViewGroup) dialog.getDialog().findViewById(ViewIds.elementListContainer)).getChildAt(0);
		List<String> offered = new ArrayList<>();
		for (int p = 0; p < picks.length; p++)
		{
			// Spinners are collected again for each pick, since choosing an option can add the
			// spinner for the next pick.
			Spinner spinner = spinners(row, new ArrayList<>()).get(p);
			int index = -1;
			for (int i = 0; i < spinner.getCount(); i++)
			{
				offered.add(spinner.getItemAtPosition(i).toString());
				// index is the first item equal to the pick; a pick that matches nothing leaves -1
				// for setSelection.
				if (index < 0 && picks[p].equals(spinner.getItemAtPosition(i)))
					index = i;
			}
			spinner.setSelection(index);
			idle();
		}
		dialog.dismiss();
		idle();
		return offered;
	}

	/** The status bar's main button: hides the panel, so touches reach the device. */
	private static void hidePanel()
	{
		((ViewGroup) ((ViewGroup) RemoteControlFragment.getStatusBar().getView()).getChildAt(0)).getChildAt(0).performClick();
		idle();
	}

	/** The bytes at these offsets of each frame, as "a,b c,d". */
	private static String sent(List<byte[]> frames, int... offsets)
	{
		StringBuilder text = new StringBuilder();
		for (byte[] frame : frames)
			for (int offset : offsets)
				text.append(frame[offset]).append(offset == offsets[offsets.length - 1] ? " " : ",");
		return text.toString().trim();
	}

	@Test
	public void stickU1PaletteOptionsFramesAndStates() throws Exception
	{
		connect("Stick");
		// Tapping the entry labelled Stick makes a Stick3Device the local device, and its palette
		// has no Color Wheel.
		assertTrue(DeviceDiscovery.localDevice instanceof Stick3Device);
		assertEquals(Arrays.asList("Bistate", "Button", "Slider V", "Slider H", "Dial V", "Dial H", "Label", "Page+", "Page-"), paletteNames());
		BaseElement button3 = add("Button"), pageUp = add("Button"), select = add("Button"), blackout = add("Button");
		BaseElement slider = add("Slider H"), pageAndScene = add("Label"), level = add("Label");
		// All items of the first spinner come back in order; each Button is then bound to one of
		// them.
		assertEquals(Arrays.asList("None", "Button 1", "Button 2", "Button 3", "Button 4", "Button 5", "Button 6", "Button 7", "Button 8", "Page up", "Page down", "Select", "Blackout"), choose(button3, "Button 3"));
		choose(pageUp, "Page up");
		choose(select, "Select");
		choose(blackout, "Blackout");
		assertEquals(Arrays.asList("None", "Slide"), choose(slider, "Slide"));
		assertEquals(Arrays.asList("None", "Page", "Scene", "Page and scene", "Slider value", "Mode"), choose(pageAndScene, "Page and scene"));
		choose(level, "Slider value");
		hidePanel();

		touch(button3, MotionEvent.ACTION_DOWN, 50);
		// The label text comes from the device's answer to button 3, so it is awaited rather than
		// asserted at once.
		await(() -> "Page : 0 - Scene : 3".equals(pageAndScene.getName()));
		touch(button3, MotionEvent.ACTION_UP, 50);
		assertEquals("1", button3.getValue());
		assertEquals("0", select.getValue());
		touch(pageUp, MotionEvent.ACTION_DOWN, 50);
		await(() -> "Page : 1 - Scene : 3".equals(pageAndScene.getName()));
		touch(pageUp, MotionEvent.ACTION_UP, 50);
		touch(select, MotionEvent.ACTION_DOWN, 50);
		await(() -> "Speed".equals(select.getName()));
		touch(select, MotionEvent.ACTION_UP, 50);
		// Down and move at 100, then move and release at 60, drag the slider to the left.
		touch(slider, MotionEvent.ACTION_DOWN, 100);
		touch(slider, MotionEvent.ACTION_MOVE, 100);
		touch(slider, MotionEvent.ACTION_MOVE, 60);
		touch(slider, MotionEvent.ACTION_UP, 60);
		// the device's answers may come after the release: wait for slider, label and last frame to agree
		await(() -> stick.frames.size() == 12 && ("Speed : " + slider.getValue()).equals(level.getName()) && slider.getValue().equals(String.valueOf(stick.frames.get(10)[12])));
		String value = slider.getValue();
		touch(blackout, MotionEvent.ACTION_DOWN, 50);
		await(() -> "1".equals(pageUp.getValue()));
		touch(blackout, MotionEvent.ACTION_UP, 50);
		// the frame that lit Page up turns Blackout off after it, maybe only after the release
		await(() -> "0".equals(blackout.getValue()));
		// Blackout's press and release add frames 13 and 14; with two frames per button, the list
		// below shows button 3 as 4 in byte 10, and Page up, Select and Blackout as 2, 4 and 8 in
		// byte 11.
		await(() -> stick.frames.size() == 14);
		// buttons, page keys and slider bytes of each frame sent; a slider value is followed by FF
		assertEquals("4,0,-1 0,0,-1 0,2,-1 0,0,-1 0,4,-1 0,0,-1 0,0,-128 0,0,-1 0,0," + value + " 0,0,-1 0,0," + value + " 0,0,-1 0,8,-1 0,0,-1", sent(stick.frames, 10, 11, 12));
	}

	@Test
	public void siudiPaletteOptionsFramesAndStates() throws Exception
	{
		connect("Siudi");
		// The palette for SiudiDriver adds Color Wheel to the items the Stick palette shows.
		assertTrue(DeviceDiscovery.localDevice instanceof SiudiDriver);
		assertEquals(Arrays.asList("Bistate", "Button", "Slider V", "Slider H", "Dial V", "Dial H", "Color Wheel", "Label", "Page+", "Page-"), paletteNames());
		BaseElement on = add("Bistate"), slider = add("Slider H"), speed = add("Label"), wheel = add("Color Wheel");
		// Two picks: the option, then the scene in the spinner it opens; offered holds the items
		// of both spinners in turn.
		List<String> offered = choose(on, "Scene on", "B 7");
		assertEquals(Arrays.asList("Scene on", "Scene off", "Reset scene", "--", "Current scene", "A 0", "A 1"), offered.subList(0, 7));
		assertEquals("E 50", offered.get(offered.size() - 1));
		assertEquals(Arrays.asList("Scene dimmer", "Scene speed"), choose(slider, "Scene dimmer", "B 7").subList(0, 2));
		choose(speed, "Scene speed", "B 7");
		assertEquals("Scene color", choose(wheel, "Scene color", "B 7").get(0));
		hidePanel();

		// the slider's 128 goes out as dimmer 501 and comes back as 127; scene B 7 lights its button
		touch(slider, MotionEvent.ACTION_DOWN, 10);
		touch(slider, MotionEvent.ACTION_UP, 10);
		// one frame sets all four, the button first: wait for the last of them too
		await(() -> "1".equals(on.getValue()) && "127".equals(slider.getValue()) && "Speed : 63".equals(speed.getName())
				&& Color.RED == Color.HSVToColor(((ColorPicker) wheel).getColorValue()));
		touch(on, MotionEvent.ACTION_DOWN, 50);
		touch(on, MotionEvent.ACTION_UP, 50);
		// In the first frame, bytes 16 and 17 are -11 and 1, that is 0xF5 and 0x01, which read low
		// byte first give 501.
		await(() -> siudi.frames.size() == 2);
		// scene number and letter, command (dimmer, then scene on at the press alone), value
		assertEquals("7,1,5,-11,1 7,1,1,0,0", sent(siudi.frames, 10, 12, 14, 16, 17));
	}

	@Test
	public void siudiButtonsWithoutSceneOrActionOnlyShowTheirState() throws Exception
	{
		connect("Siudi");
		BaseElement noScene = add("Bistate"), noAction = add("Bistate"), label = add("Label"), slider = add("Slider H");
		// as a layout file may hold them: a button with an action and no scene, a button and a label with a scene and no action
		noScene.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_SCENE), RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_ON).toString());
		noAction.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX), "B 7");
		label.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX), "B 7");
		// Only the slider is bound through the dialog, so its frame should be the only one the
		// device receives.
		choose(slider, "Scene dimmer", "B 7");
		hidePanel();

		touch(noScene, MotionEvent.ACTION_DOWN, 50);
		touch(noScene, MotionEvent.ACTION_UP, 50);
		touch(noAction, MotionEvent.ACTION_DOWN, 50);
		assertEquals("1", noAction.getValue());
		touch(noAction, MotionEvent.ACTION_UP, 50);
		assertEquals("0", noAction.getValue());
		// the device's answer to the slider still comes in, and the scene-on button with no scene stays off
		touch(slider, MotionEvent.ACTION_DOWN, 10);
		touch(slider, MotionEvent.ACTION_UP, 10);
		await(() -> "127".equals(slider.getValue()) && "0".equals(noScene.getValue()));
		// A single frame with dimmer command 5, so neither button sent anything.
		assertEquals("7,1,5", sent(siudi.frames, 10, 12, 14));
	}

	@Test
	public void stickU1DropsFramesFromAnotherAddressAndShortFrames() throws Exception
	{
		connect("Stick");
		BaseElement button = add("Button"), slider = add("Slider H");
		// A level frame from the other device's address, a level frame one byte short, and a bare
		// 5-byte prefix must all be dropped.
		siudi.send(StickU1StandIn.frame(StickU1StandIn.LEVEL, 0xF4, 0x01));
		stick.send(StickU1StandIn.frame(StickU1StandIn.LEVEL, 0xF4));
		stick.send(Arrays.copyOf(StickU1StandIn.PREFIX, 5));
		// Blackout on is sent last, so once the button shows it, a slider still at 128 shows that
		// the frames before it changed nothing.
		stick.send(StickU1StandIn.frame(StickU1StandIn.BLACKOUT_ON));
		await(() -> "1".equals(button.getValue()));
		assertEquals("128", slider.getValue());
	}

	@Test
	public void siudiDropsFramesFromAnotherAddress() throws Exception
	{
		connect("Siudi");
		BaseElement slider = add("Slider H"), speed = add("Label");
		choose(slider, "Scene dimmer", "A 1");
		choose(speed, "Scene speed", "A 2");
		byte[] red = {0, 0, (byte) 255};
		// The same kind of frame is sent from the stick's address, where it is ignored, and from
		// siudi's, where it sets the label.
		stick.send(SiudiStandIn.frame(1, 0, 500, 500, red));
		siudi.send(SiudiStandIn.frame(2, 0, 500, 1000, red));
		await(() -> "Speed : 255".equals(speed.getName()));
		// 128 is the slider's value before any answer, as the previous test also shows, so it
		// stayed untouched.
		assertEquals("128", slider.getValue());
	}
}
