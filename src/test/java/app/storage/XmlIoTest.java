package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.jar.Attributes;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.ActionListener;
import app.network.DemoServer;
import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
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

@RunWith(RobolectricTestRunner.class)
public class XmlIoTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final RelativeLayout screen = new RelativeLayout(context);

	private static RemoteCommand k(ProtocolKeyword keyword)
	{
		return RemoteCommand.fromKeyword(keyword);
	}

	/** Builds an element as the renderer does: its layer from the attribute map, then the registry and a page. */
	private BaseElement add(BaseElement element, HashMap<RemoteCommand, Object> layer)
	{
		element.setLayer(layer);
		ElementRegistry.getInstance().addElement(element);
		screen.addView(element);
		return element;
	}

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

	private List<BaseElement> layOut()
	{
		screen.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 1000, 1000);
		return ElementRegistry.getInstance().getSortedElements();
	}

	@After
	public void dropDevice()
	{
		DeviceDiscovery.localDevice = null;
		ElementRegistry.release();
	}

	@Test
	public void exportedElementsReadBackTheSame() throws Exception
	{
		FileStore.directory = folder.getRoot();
		ElementRegistry.init(context);
		XmlIo.create();
		DeviceDiscovery.localDevice = new DemoServer(context, "local", new Attributes());
		List<HashMap<RemoteCommand, Object>> parsed = new ArrayList<>();
		DeviceDiscovery.localDevice.setRenderer((ActionListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ActionListener.class }, (proxy, method, args) -> {
			if (method.getName().equals("onAddElement"))
				parsed.add((HashMap<RemoteCommand, Object>) args[0]);
			return null;
		}));

		add(new SliderWidget(context), layer("2", ProtocolKeyword.SLIDER, "2", "30", "40", ProtocolKeyword.WIDTH, "300", ProtocolKeyword.HEIGHT, "60",
				ProtocolKeyword.IS_HORIZONTAL, "1", ProtocolKeyword.NAME, "Level", ProtocolKeyword.MAX_VALUE, "200"));
		add(new BistateButton(context), layer("1", ProtocolKeyword.BUTTON, "1", "10", "20", ProtocolKeyword.WIDTH, "100", ProtocolKeyword.HEIGHT, "50",
				ProtocolKeyword.IS_BISTATE, "1", ProtocolKeyword.NAME, "Play", ProtocolKeyword.TEXT_COLOR, "#FFFF0000"));
		add(new CircularSlider(context), layer("3", ProtocolKeyword.DIAL, "2", "400", "50", ProtocolKeyword.DIAMETER, "120",
				ProtocolKeyword.DIAMETER_BUTTON, "80", ProtocolKeyword.OFFSET_ANGLE, "45", ProtocolKeyword.NAME, "Speed"));
		add(new KnobView(context), layer("4", ProtocolKeyword.INCREMENT_WHEEL, "3", "10", "10", ProtocolKeyword.WIDTH, "90", ProtocolKeyword.HEIGHT, "90", ProtocolKeyword.NAME, "Wheel"));
		add(new ColorPicker(context), layer("5", ProtocolKeyword.COLOR_WHEEL, "3", "110", "10", ProtocolKeyword.DIAMETER, "160", ProtocolKeyword.NAME, "Hue"));
		add(new PanTiltElement(context), layer("6", ProtocolKeyword.PAN_TILT, "3", "300", "10", ProtocolKeyword.GRID_SIZE, "140", ProtocolKeyword.LOCK_PAN, "1", ProtocolKeyword.NAME, "Head"));
		add(new ScrollingLabel(context), layer("7", ProtocolKeyword.LABEL, "3", "10", "200", ProtocolKeyword.WIDTH, "200", ProtocolKeyword.HEIGHT, "40", ProtocolKeyword.VALUE, "Title",
				ProtocolKeyword.TEXT_POSITION, k(ProtocolKeyword.TOP_LEFT)));
		add(new PanelElement(context), layer("8", ProtocolKeyword.GROUP, "3", "10", "300", ProtocolKeyword.WIDTH, "220", ProtocolKeyword.HEIGHT, "60"));
		add(new BistateButton(context), layer("9", ProtocolKeyword.BUTTON, "3", "120", "300", ProtocolKeyword.WIDTH, "100", ProtocolKeyword.HEIGHT, "50", ProtocolKeyword.NAME, "B",
				ProtocolKeyword.MASTER_GROUP, "8"));
		List<BaseElement> saved = layOut();

		File file = XmlIo.getInstance().exportElements("layout");
		assertEquals(new File(folder.getRoot(), "layout.xml"), file);
		assertTrue(XmlIo.getInstance().parseFile(file));

		// read back in page order, each into a new element of its type, as the renderer builds them
		assertEquals(9, parsed.size());
		ElementRegistry.getInstance().clear();
		screen.removeAllViews();
		add(new BistateButton(context), parsed.get(0));
		add(new SliderWidget(context), parsed.get(1));
		add(new CircularSlider(context), parsed.get(2));
		add(new KnobView(context), parsed.get(3));
		add(new ColorPicker(context), parsed.get(4));
		add(new PanTiltElement(context), parsed.get(5));
		add(new ScrollingLabel(context), parsed.get(6));
		add(new PanelElement(context), parsed.get(7));
		add(new BistateButton(context), parsed.get(8));
		List<BaseElement> loaded = layOut();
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
			assertEquals(before.getHeight(), after.getHeight());
		}
		assertEquals(2, loaded.get(2).getIdPage());
		assertEquals("Play", loaded.get(0).getName());
		assertTrue(((BistateButton) loaded.get(0)).isBistate());
		assertEquals(0xFFFF0000, loaded.get(0).getTextColor());
		assertTrue(((SliderWidget) loaded.get(1)).isHorizontal());
		assertEquals(200, ((SliderWidget) loaded.get(1)).getMaxValue());
		assertEquals(300, loaded.get(1).getWidth());
		assertEquals(80, ((CircularSlider) loaded.get(2)).getDiameterButton());
		assertEquals(45, ((CircularSlider) loaded.get(2)).getOffsetAngle());
		assertEquals(120, loaded.get(2).getHeight());
		assertEquals(90, loaded.get(3).getHeight());
		assertEquals(160, loaded.get(4).getHeight());
		assertEquals("1", loaded.get(5).getProperty(k(ProtocolKeyword.LOCK_PAN)));
		assertEquals(140, loaded.get(5).getHeight());
		assertEquals("Title", loaded.get(6).getName());
		assertSame(k(ProtocolKeyword.TOP_LEFT), loaded.get(6).getProperty(k(ProtocolKeyword.TEXT_POSITION)));
		assertEquals(List.of(loaded.get(8)), ((PanelElement) loaded.get(7)).getChildsElements());
	}
}
