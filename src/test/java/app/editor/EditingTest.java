/*
 * Robolectric tests on a 1024x768 dp screen. Before each test the activity starts on a temporary
 * folder and the Demo server is tapped, leaving the remote screen with its panel showing; after
 * each test Screens.stop() ends it. Gestures go through send(), which builds one MotionEvent per
 * call and then advances the main looper. Elements are read back from the registry's sorted list,
 * and settings rows are found by their SettingView class and their order in the dialog.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import app.network.DemoServer;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.res.ViewIds;
import app.settings.view.ActionSettingView;
import app.settings.view.ColorSettingView;
import app.settings.view.NumberSettingView;
import app.settings.view.TextSettingView;
import app.settings.view.SettingView;
import app.settings.view.SpinnerSettingView;
import app.settings.view.SwitchSettingView;
import app.ui.ElementType;
import app.util.ColorUtils;
import lordaZa.project.MainActivity;
import lordaZa.project.Screens;
import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.ElementRegistry;
import lordaZa.project.graphics.pagesScreen.PageIndicator;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;
import lordaZa.project.tools.HorizontalScrollViewCustom;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The remote screen in edit mode, on the Demo driver: the palette, the pages and an element's gestures and settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp")
public class EditingTest
{
	/**
	 * JUnit makes a fresh directory for each test and deletes it afterwards, so nothing written in
	 * one test reaches the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private MainActivity activity;
	private RemoteControlFragment screen;

	@Before
	public void openTheDemo() throws InterruptedException
	{
		activity = Screens.start(folder.getRoot(), true);
		// discovery finds no host, and the list offers the Demo
		Screens.tapServer(activity, DemoServer.class);
		// Looked up by tag so the tests can reach its pageScroller; the cast fails if another
		// fragment type holds that tag.
		screen = (RemoteControlFragment) activity.getSupportFragmentManager().findFragmentByTag("pages_fragment");
		// Checks the state every test starts from: the status bar's panel is showing once the Demo
		// opens.
		assertTrue(RemoteControlFragment.getStatusBar().isPanelVisible());
	}

	@After
	public void leave() throws InterruptedException
	{
		Screens.stop();
	}

	private static void idle(long ms)
	{
		// Runs the main looper tasks that fall due within ms of the fake clock, which moves
		// SystemClock forward as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void send(View view, int action, float... xy)
	{
		long now = SystemClock.uptimeMillis();
		// xy holds x, y pairs, so (10, 10, 110, 60) gives two pointers; an odd trailing value is
		// dropped by the integer division.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			ids[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their index, so the second finger has id 1, matching the index 1
			// shifted into ACTION_POINTER_DOWN and ACTION_POINTER_UP.
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Dispatched straight to the view, so the coordinates are in that view's own frame; down
		// time and event time are both the current clock.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// Gives work that the view posts while handling the event time to run before the next
		// event arrives.
		idle(20);
	}

	/** Half a second of the screen's frames: scrolls move as they are drawn. */
	private void frames()
	{
		// A 1x1 bitmap is enough, because only the act of drawing matters here, not the pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// 30 frames of 16 ms each make 480 ms, the half second named above.
		for (int i = 0; i < 30; i++)
		{
			idle(16);
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	private List<BaseElement> elements()
	{
		return ElementRegistry.getInstance().getSortedElements();
	}

	private BaseElement last()
	{
		// Relies on the newest element sorting last; on an empty list this throws
		// IndexOutOfBoundsException.
		return elements().get(elements().size() - 1);
	}

	private void palette(String name)
	{
		ViewGroup items = activity.findViewById(ViewIds.paletteContainer);
		// Clicks every palette child whose name matches; a misspelt name clicks nothing, and the
		// test fails only at a later assertion.
		for (int i = 0; i < items.getChildCount(); i++)
			if (items.getChildAt(i) instanceof ElementType && ((ElementType) items.getChildAt(i)).getName().equals(name))
				items.getChildAt(i).performClick();
		idle(100);
	}

	@Test
	public void thePaletteAddsEachTypeAtThePageCentreAndPagesComeAndGo()
	{
		HorizontalScrollViewCustom pages = screen.pageScroller;
		PageIndicator indicator = activity.findViewById(ViewIds.PAGE_INDICATOR);
		for (String type : new String[] { "Button", "Bistate", "Slider V", "Slider H", "Dial V", "Dial H", "Pan Tilt", "Color Wheel", "Label" })
		{
			palette(type);
			BaseElement element = last();
			RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) element.getLayoutParams();
			// A delta of 1 allows for integer halving. For example, an element 151 wide with
			// leftMargin 437 has its centre at 437 + 75 = 512, the centre of a 1024-wide page.
			assertEquals(type, pages.getWidth() / 2, at.leftMargin + at.width / 2, 1);
			assertEquals(type, pages.getHeight() / 2, at.topMargin + at.height / 2, 1);
			assertEquals(0, element.getIdPage());
			// Compares identity: the element must be a child of page 0 itself.
			assertTrue(pages.getPageAt(0) == element.getParent());
		}
		// One element for each of the nine palette names.
		assertEquals(9, elements().size());

		palette("Page+");
		assertEquals(2, indicator.getPageCount());
		// Page+ both adds a page and moves to it, so the new page is numbered 1.
		assertEquals(1, pages.getPageNumber());

		// a dot of the indicator goes back to the first page, a swipe to the next one
		send(indicator, MotionEvent.ACTION_DOWN, 90, 10);
		send(indicator, MotionEvent.ACTION_UP, 90, 10);
		assertEquals(0, pages.getPageNumber());
		// Lets the scroll animation run, so that scrollX reaches the first page.
		frames();
		assertEquals(0, pages.getScrollX());
		// A drag of 200 px to the left in two moves; after the frames, the scroller rests exactly
		// one page width along.
		send(pages, MotionEvent.ACTION_DOWN, 800, 50);
		send(pages, MotionEvent.ACTION_MOVE, 700, 50);
		send(pages, MotionEvent.ACTION_MOVE, 600, 50);
		send(pages, MotionEvent.ACTION_UP, 600, 50);
		frames();
		assertEquals(1, pages.getPageNumber());
		assertEquals(pages.getWidth(), pages.getScrollX());

		palette("Button");
		// A palette element goes to the page shown at that moment, here page 1.
		assertEquals(1, last().getIdPage());
		palette("Page-");
		assertEquals(1, indicator.getPageCount());
		assertNull(pages.getPageAt(1));
		// Page- took page 1 together with the Button on it, leaving the nine elements from page 0
		// and showing page 0.
		assertEquals(9, elements().size());
		assertEquals(0, pages.getPageNumber());
	}

	@Test
	public void anElementMovesResizesAndIsDeletedWhenDroppedAboveTheScreen()
	{
		palette("Button");
		BaseElement button = last();
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) button.getLayoutParams();
		// at is the element's live LayoutParams object, so later reads of it see each change;
		// these ints keep the starting values.
		int x = at.leftMargin, y = at.topMargin, width = at.width, height = at.height;

		send(button, MotionEvent.ACTION_DOWN, 10, 10);
		send(button, MotionEvent.ACTION_MOVE, 60, 40);
		send(button, MotionEvent.ACTION_UP, 60, 40);
		// A drag of (50, 30) moves both margins by the same amount.
		assertEquals(x + 50, at.leftMargin);
		assertEquals(y + 30, at.topMargin);

		send(button, MotionEvent.ACTION_DOWN, 10, 10);
		// Pointer 0 stays at (10, 10) while pointer 1 goes from (110, 60) to (160, 110): the gap
		// grows by 50 on each axis, and so do the width and height.
		send(button, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 10, 110, 60);
		send(button, MotionEvent.ACTION_MOVE, 10, 10, 160, 110);
		send(button, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 10, 160, 110);
		send(button, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(width + 50, at.width);
		assertEquals(height + 50, at.height);
		// The resize marks the element as changed.
		assertTrue(button.isChanged());

		send(button, MotionEvent.ACTION_DOWN, 10, 10);
		// The finger ends above the element's top edge, at local y -30; dropping it there removes
		// the element from its page and from the registry.
		send(button, MotionEvent.ACTION_MOVE, 10, -30);
		send(button, MotionEvent.ACTION_UP, 10, -30);
		assertNull(button.getParent());
		assertTrue(elements().isEmpty());

		// a dial pinched smaller than nothing keeps its least size
		palette("Dial V");
		BaseElement dial = last();
		at = (RelativeLayout.LayoutParams) dial.getLayoutParams();
		send(dial, MotionEvent.ACTION_DOWN, 10, 10);
		send(dial, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 10, 160, 160);
		// The gap shrinks from 150 to 2 px on each axis, far more than the dial's size, so the
		// size is clamped.
		send(dial, MotionEvent.ACTION_MOVE, 10, 10, 12, 12);
		send(dial, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 10, 12, 12);
		send(dial, MotionEvent.ACTION_UP, 10, 10);
		// The least size is 45 dp converted to pixels with this screen's display metrics.
		int least = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, activity.getResources().getDisplayMetrics());
		assertEquals(least, at.width);
		assertEquals(least, at.height);
	}

	/** A tap on the element's top right corner opens its settings. */
	private ElementListDialog settingsOf(BaseElement element)
	{
		// Frames run first so the element has been laid out and getWidth() gives its real width.
		frames();
		// The tap lands 10 px in from the right edge and 10 px down from the top.
		send(element, MotionEvent.ACTION_DOWN, element.getWidth() - 10, 10);
		send(element, MotionEvent.ACTION_UP, element.getWidth() - 10, 10);
		// Returns the first ElementListDialog among the fragments; when there is none, the test
		// fails.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (fragment instanceof ElementListDialog)
				return (ElementListDialog) fragment;
		throw new AssertionError("no settings");
	}

	/**
	 * Collects the container's children of the given SettingView class in order, picks one by
	 * index, then finds the id inside it. An index out of range throws, and a wrong T fails with a
	 * ClassCastException at the caller.
	 */
	private static <T extends View> T row(ElementListDialog dialog, Class<? extends SettingView> type, int index, int id)
	{
		List<View> rows = new ArrayList<>();
		ViewGroup list = dialog.getDialog().findViewById(ViewIds.elementListContainer);
		for (int i = 0; i < list.getChildCount(); i++)
			if (type.isInstance(list.getChildAt(i)))
				rows.add(list.getChildAt(i));
		return rows.get(index).findViewById(id);
	}

	@Test
	public void aTapOpensTheSettingsWhoseRowsChangeTheElement()
	{
		palette("Label");
		BaseElement label = last();
		// a background all but transparent
		label.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR), "#05102030");
		ElementListDialog dialog = settingsOf(label);
		((EditText) row(dialog, TextSettingView.class, 0, ViewIds.name_edit)).setText("Kitchen");
		// The name field writes to the element as the text changes, with no confirm step.
		assertEquals("Kitchen", label.getName());
		((Spinner) row(dialog, SpinnerSettingView.class, 0, ViewIds.spinner)).setSelection(0);
		idle(100);
		// Spinner entry 0 maps to the TOP_LEFT command stored under TEXT_POSITION.
		assertEquals(RemoteCommand.fromKeyword(ProtocolKeyword.TOP_LEFT), label.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_POSITION)));
		// a row that a driver adds under the spinner goes when it is removed, and comes back when added again
		ViewSwitcher switcher = row(dialog, SpinnerSettingView.class, 0, ViewIds.view_switcher);
		// Two parent steps lead from the switcher to the SpinnerSettingView row that holds it.
		SpinnerSettingView position = (SpinnerSettingView) switcher.getParent().getParent();
		View scenes = new View(activity);
		position.addView(scenes);
		position.removeView(scenes);
		// After the add and remove, only the switcher's own child is left.
		assertEquals(1, switcher.getChildCount());
		position.addView(scenes);
		// A view added to the row is placed inside the switcher, not next to it.
		assertTrue(scenes.getParent() == switcher);
		position.removeView(scenes);
		row(dialog, SwitchSettingView.class, 0, ViewIds.switch_toggle).performClick();
		// The switch stores the string "1", not a Boolean.
		assertEquals("1", label.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.IS_SURROUNDED)));

		// the background colour: a colour from the bar kept as favourite 1, blue, favourite 1 again, transparent
		RemoteCommand background = RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR);
		((SeekBar) row(dialog, ColorSettingView.class, 1, ViewIds.seekbar)).setProgress(30);
		// The value that the bar's position 30 produced, kept to compare after the favourites are
		// used.
		Object chosen = label.getProperty(background);
		// A long click saves the current colour into favourite 1; a plain click later applies it.
		row(dialog, ColorSettingView.class, 1, ViewIds.favourite_1).performLongClick();
		row(dialog, ColorSettingView.class, 1, ViewIds.favourite_4).performClick();
		assertNotEquals(chosen, label.getProperty(background));
		row(dialog, ColorSettingView.class, 1, ViewIds.favourite_1).performClick();
		assertEquals(chosen, label.getProperty(background));
		row(dialog, ColorSettingView.class, 1, ViewIds.favourite_5).performClick();
		// Color.TRANSPARENT is 0, so the stored string is "#00000000".
		assertEquals(ColorUtils.formatColor(Color.TRANSPARENT), label.getProperty(background));

		row(dialog, ActionSettingView.class, 0, ViewIds.expand).performClick();
		// Waits so the expand animation is finished before the delete button is tapped.
		idle(1000);
		row(dialog, ActionSettingView.class, 0, ViewIds.delete).performClick();
		idle(100);
		assertTrue(elements().isEmpty());
		assertNull(label.getParent());
		// Deleting from the settings also closes them, so the fragment has no dialog left.
		assertNull(dialog.getDialog());

		// numbers: the minimum stays below the maximum and the maximum above the minimum
		palette("Slider H");
		BaseElement slider = last();
		dialog = settingsOf(slider);
		NumberPicker max = row(dialog, NumberSettingView.class, 0, ViewIds.number_picker), min = row(dialog, NumberSettingView.class, 1, ViewIds.number_picker);
		// Calls the listener directly as if min went from 0 to 255; min is stored as 254, one
		// below the maximum of 255.
		shadowOf(min).getOnValueChangeListener().onValueChange(min, 0, 255);
		assertEquals("254", slider.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE)));
		assertEquals(254, min.getValue());
		shadowOf(max).getOnValueChangeListener().onValueChange(max, 255, 100);
		// Lowering max to 100 would put it under the minimum of 254, so it stays at 255, one
		// above.
		assertEquals("255", slider.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE)));

		// settings that the system makes again (after a rotation) have no element: they close, and
		// showing them again closes them again
		ElementListDialog remade = new ElementListDialog();
		remade.show(activity.getSupportFragmentManager(), "");
		idle(100);
		remade.showEditor();
		idle(100);
		// Both the first showing and showEditor() close it, so the fragment is no longer in the
		// manager.
		assertFalse(activity.getSupportFragmentManager().getFragments().contains(remade));
	}
}
