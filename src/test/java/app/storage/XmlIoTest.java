/*
 * Round-trips a screen layout through XmlIo. Elements of each kind are handed to the demo remote
 * screen as keyword-to-value maps, exported to an XML file, loaded back through FileStore and
 * compared field by field with the originals. Setup starts the app on a temporary folder, taps the
 * DemoServer entry and keeps the remote-control fragment, and teardown stops the app. The screen
 * is laid out at 1024 by 768 in landscape. layOut idles the main thread and then copies the
 * registry's sorted elements, which the test reads by position.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.network.DemoServer;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.BistateButton;
import lordaZa.project.elements.CircularSlider;
import lordaZa.project.elements.ElementRegistry;
import lordaZa.project.elements.PanelElement;
import lordaZa.project.elements.ScrollingLabel;
import lordaZa.project.elements.SliderWidget;
import lordaZa.project.MainActivity;
import lordaZa.project.Screens;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class XmlIoTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private RemoteControlFragment screen;

	/**
	 * Returns the shared command for a keyword, so the maps built here key on the same objects the
	 * screen reads.
	 */
	private static RemoteCommand k(ProtocolKeyword keyword)
	{
		return RemoteCommand.fromKeyword(keyword);
	}

	/** Hands the screen an element's layer, as a server or a layout file does. */
	private void add(HashMap<RemoteCommand, Object> layer)
	{
		screen.onAddElement(layer);
	}

	/**
	 * more holds keyword and value pairs in turn, so an odd count fails at more[i + 1]. The type
	 * is stored as a command, while id, page, x and y are stored as text.
	 */
	private static HashMap<RemoteCommand, Object> layer(String id, ProtocolKeyword type, String page, String x, String y, Object... more)
	{
		HashMap<RemoteCommand, Object> map = new HashMap<>();
		map.put(k(ProtocolKeyword.ID), id);
		map.put(k(ProtocolKeyword.TYPE), k(type));
		map.put(k(ProtocolKeyword.PAGE), page);
		map.put(k(ProtocolKeyword.X), x);
		map.put(k(ProtocolKeyword.Y), y);
		for (int i = 0; i < more.length; i += 2)
			map.put(k((ProtocolKeyword) more[i]), more[i + 1]);
		return map;
	}

	private static List<BaseElement> layOut()
	{
		// Copying the list keeps the snapshot as it was even if the registry's list changes when
		// the layout is loaded again.
		Screens.idle(500);
		return new ArrayList<BaseElement>(ElementRegistry.getInstance().getSortedElements());
	}

	@Before
	public void openTheDemo() throws InterruptedException
	{
		MainActivity activity = Screens.start(folder.getRoot(), true);
		Screens.tapServer(activity, DemoServer.class);
		screen = (RemoteControlFragment) activity.getSupportFragmentManager().findFragmentByTag("pages_fragment");
	}

	@After
	public void leave() throws InterruptedException
	{
		Screens.stop();
	}

	@Test
	public void exportedElementsReadBackTheSame() throws Exception
	{
		// Elements are added out of page order; sorting puts the page 1 button at index 0, then
		// the page 2 slider and dial at indexes 1 and 2.
		add(layer("2", ProtocolKeyword.SLIDER, "2", "30", "40", ProtocolKeyword.WIDTH, "300", ProtocolKeyword.HEIGHT, "60",
				ProtocolKeyword.IS_HORIZONTAL, "1", ProtocolKeyword.NAME, "Level", ProtocolKeyword.MAX_VALUE, "200"));
		add(layer("1", ProtocolKeyword.BUTTON, "1", "10", "20", ProtocolKeyword.WIDTH, "100", ProtocolKeyword.HEIGHT, "50",
				ProtocolKeyword.IS_BISTATE, "1", ProtocolKeyword.NAME, "Play", ProtocolKeyword.TEXT_COLOR, "#FFFF0000"));
		add(layer("3", ProtocolKeyword.DIAL, "2", "400", "50", ProtocolKeyword.DIAMETER, "120",
				ProtocolKeyword.DIAMETER_BUTTON, "80", ProtocolKeyword.OFFSET_ANGLE, "45", ProtocolKeyword.NAME, "Speed"));
		add(layer("4", ProtocolKeyword.INCREMENT_WHEEL, "3", "10", "10", ProtocolKeyword.WIDTH, "90", ProtocolKeyword.HEIGHT, "90", ProtocolKeyword.NAME, "Wheel"));
		add(layer("5", ProtocolKeyword.COLOR_WHEEL, "3", "110", "10", ProtocolKeyword.DIAMETER, "160", ProtocolKeyword.NAME, "Hue"));
		add(layer("6", ProtocolKeyword.PAN_TILT, "3", "300", "10", ProtocolKeyword.GRID_SIZE, "140", ProtocolKeyword.LOCK_PAN, "1", ProtocolKeyword.NAME, "Head"));
		add(layer("7", ProtocolKeyword.LABEL, "3", "10", "200", ProtocolKeyword.WIDTH, "200", ProtocolKeyword.HEIGHT, "40", ProtocolKeyword.VALUE, "Title",
				ProtocolKeyword.TEXT_POSITION, k(ProtocolKeyword.TOP_LEFT)));
		add(layer("8", ProtocolKeyword.GROUP, "3", "10", "300", ProtocolKeyword.WIDTH, "220", ProtocolKeyword.HEIGHT, "60"));
		// MASTER_GROUP "8" makes this button a child of group 8, which is checked through
		// getChildsElements after loading.
		add(layer("9", ProtocolKeyword.BUTTON, "3", "120", "300", ProtocolKeyword.WIDTH, "100", ProtocolKeyword.HEIGHT, "50", ProtocolKeyword.NAME, "B",
				ProtocolKeyword.MASTER_GROUP, "8"));
		List<BaseElement> saved = layOut();

		// The export is written as layout.xml directly in FileStore.directory.
		File file = XmlIo.getInstance().exportElements("layout");
		assertEquals(new File(FileStore.directory, "layout.xml"), file);
		// the screen builds the read-back elements anew, in page order
		assertTrue(FileStore.getInstance().loadFile(file));
		List<BaseElement> loaded = layOut();
		// All nine elements are compared pairwise by position, which relies on both lists sharing
		// the same sort.
		for (int i = 0; i < 9; i++)
		{
			BaseElement before = saved.get(i), after = loaded.get(i);
			assertSame(before.getType(), after.getType());
			assertEquals(before.getId(), after.getId());
			assertEquals(before.getIdPage(), after.getIdPage());
			assertEquals(before.getName(), after.getName());
			assertEquals(before.getLeft(), after.getLeft());
			assertEquals(before.getTop(), after.getTop());
			assertEquals(before.getWidth(), after.getWidth());
			assertEquals("height of " + after.getName(), before.getHeight(), after.getHeight());
		}
		assertEquals(2, loaded.get(2).getIdPage());
		assertEquals("Play", loaded.get(0).getName());
		assertTrue(((BistateButton) loaded.get(0)).isBistate());
		// The text "#FFFF0000" is read back as the ARGB int 0xFFFF0000.
		assertEquals(0xFFFF0000, loaded.get(0).getTextColor());
		assertTrue(((SliderWidget) loaded.get(1)).isHorizontal());
		assertEquals(200, ((SliderWidget) loaded.get(1)).getMaxValue());
		assertEquals(300, loaded.get(1).getWidth());
		assertEquals(80, ((CircularSlider) loaded.get(2)).getDiameterButton());
		assertEquals(45, ((CircularSlider) loaded.get(2)).getOffsetAngle());
		// Round elements take their height from DIAMETER or GRID_SIZE: 120 for the dial, 160 for
		// the colour wheel and 140 for the pan-tilt, while the increment wheel keeps its given 90.
		assertEquals(120, loaded.get(2).getHeight());
		assertEquals(90, loaded.get(3).getHeight());
		assertEquals(160, loaded.get(4).getHeight());
		assertEquals("1", loaded.get(5).getProperty(k(ProtocolKeyword.LOCK_PAN)));
		assertEquals(140, loaded.get(5).getHeight());
		assertEquals("Title", loaded.get(6).getName());
		assertSame(k(ProtocolKeyword.TOP_LEFT), loaded.get(6).getProperty(k(ProtocolKeyword.TEXT_POSITION)));
		assertEquals(List.of(loaded.get(8)), ((PanelElement) loaded.get(7)).getChildsElements());

		// a folder that can't be written to makes saving fail, not succeed with a file never written
		FileStore.directory = new File(file, "unwritable");
		// The directory now lies under a regular file, so it cannot be created; createFile has to
		// report not-writable and leave currentFile null.
		assertEquals(FileStore.RESULT_NOT_WRITABLE, FileStore.getInstance().createFile("layout"));
		assertNull(FileStore.getInstance().currentFile);
	}
}
