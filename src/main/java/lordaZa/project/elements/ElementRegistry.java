/*
 * Keeps the process-wide list of on-screen elements in a static singleton. init(Context) creates
 * the singleton and release() drops it, so getInstance() returns null before init or after
 * release. Each method that reads or changes the list first spins on take(), which claims the
 * static locked flag in one step, and clears the flag before each return. Queries build new lists,
 * so callers iterate without holding the flag. The modified flag and each element's changed state
 * feed hasPendingChanges(), and resetAll() clears both.
 */
package lordaZa.project.elements;

import android.content.Context;

import app.network.BaseDriver;
import app.remote.DeviceDiscovery;
import app.remote.RemoteCommand;
import app.res.CommandIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ElementRegistry {
	private boolean modified = false;
	private ArrayList elements;
	private static ElementRegistry instance;
	/**
	 * Loaded from resources in init; getElementsByValue treats a property equal to it as matching
	 * any requested value.
	 */
	private static String defaultValue = "";

	/**
	 * Busy-wait flag used as a lock: take() checks and sets it in one step, and a thread spins
	 * with no sleep while it is held.
	 */
	private static volatile boolean locked = false;

	private static synchronized boolean take() {
		if (locked)
			return false;
		locked = true;
		return true;
	}

	private ElementRegistry() {
		elements = new ArrayList();
	}

	/**
	 * Replaces any existing instance with an empty one and frees the flag, so a flag left set
	 * earlier cannot block the new instance.
	 */
	public static void init(Context context) {
		instance = new ElementRegistry();
		defaultValue = context.getResources().getString(CommandIcon.ANY_VALUE);
		locked = false;
	}

	public static void release() {
		instance = null;
	}

	public static ElementRegistry getInstance() {
		return instance;
	}

	/**
	 * Sets modified and clears the element's changed state before the device check, so when
	 * DeviceDiscovery.localDevice is null the element is not added but modified stays true.
	 */
	public void addElement(BaseElement element) {
		while (!take())
			;

		modified = true;
		element.clearChanged();
		locked = true;

		BaseDriver client = DeviceDiscovery.localDevice;
		if (client == null) {
			locked = false;
			return;
		}

		// The element's lagging state follows whether the local device reports support.
		if (client.isSupported())
			element.setLagging(true);
		else
			element.setLagging(false);

		elements.add(element);
		locked = false;
	}

	public boolean hasElementWithId(int id) {
		while (!take())
			;

		locked = true;

		for (Iterator i = elements.iterator(); i.hasNext();) {
			BaseElement element = (BaseElement) i.next();
			if (element.getId() == id) {
				locked = false;
				return true;
			}
		}

		locked = false;
		return false;
	}

	/**
	 * Collects buttons and scrolling labels into a new list, in list order.
	 */
	public ArrayList getTextAndLabelElements() {
		while (!take())
			;

		locked = true;

		ArrayList v = new ArrayList();

		for (Iterator i = elements.iterator(); i.hasNext();) {
			BaseElement element = (BaseElement) i.next();
			if (element instanceof BistateButton
					|| element instanceof ScrollingLabel) {
				v.add(element);
			}
		}

		locked = false;

		return v;
	}

	public List getInputElements() {
		while (!take())
			;

		locked = true;

		List l = new ArrayList();
		for (Iterator i = elements.iterator(); i.hasNext();) {
			BaseElement element = (BaseElement) i.next();
			if (element instanceof BistateButton) {
				l.add(element);
			}
		}

		locked = false;

		return l;
	}

	/**
	 * Skips BistateButton elements and elements without the property. For value "5", an element
	 * whose property is "5" or equals defaultValue is returned, and one with "6" is not.
	 */
	public ArrayList getElementsByValue(RemoteCommand cmd, String value) {
		while (!take())
			;

		locked = true;

		ArrayList v = new ArrayList();

		for (Iterator i = elements.iterator(); i.hasNext();) {
			BaseElement element = (BaseElement) i.next();

			String propValue = ((String) element.getProperty(cmd));

			if (propValue != null && !(element instanceof BistateButton))
				if (propValue.equals(value) || propValue.equals(defaultValue))
					v.add(element);
		}

		locked = false;

		return v;
	}

	/**
	 * A pageId of -1 returns the first element with the id on any page. Otherwise both id and page
	 * must match, and elements with the id on other pages are passed over.
	 */
	public BaseElement findElement(int id, int pageId) {
		while (!take())
			;

		locked = true;

		for (Iterator i = elements.iterator(); i.hasNext();) {
			BaseElement element = (BaseElement) i.next();

			if (element.getId() == id) {
				if (pageId != -1) {
					if (element.getIdPage() == pageId) {
						locked = false;
						return element;
					}
				} else {
					locked = false;
					return element;
				}
			}
		}

		locked = false;
		return null;
	}

	/**
	 * Sorts a copy by page id, ascending; Collections.sort is stable, so elements on the same page
	 * keep their insertion order.
	 */
	public ArrayList getSortedElements() {
		while (!take())
			;

		locked = true;

		ArrayList elms = new ArrayList(elements);

		Collections.sort(elms, new Comparator() {
			int compareByPage(BaseElement element1, BaseElement element2) {
				int idPage1 = element1.getIdPage();
				int idPage2 = element2.getIdPage();

				if (idPage1 < idPage2) {
					return -1;
				}

				if (idPage1 > idPage2) {
					return 1;
				}

				return 0;
			}

			@Override
			public int compare(Object obj1, Object obj2) {
				return compareByPage((BaseElement) obj1, (BaseElement) obj2);
			}
		});

		locked = false;
		return elms;
	}

	public ArrayList getLabelElements() {
		while (!take())
			;

		locked = true;

		ArrayList elms = new ArrayList();
		for (Iterator i = elements.iterator(); i.hasNext();) {
			BaseElement element = (BaseElement) i.next();
			if (element instanceof ScrollingLabel) {
				elms.add(element);
			}
		}

		locked = false;

		return elms;
	}

	/**
	 * Sliders, circular sliders and scrolling labels; BistateButton is not included.
	 */
	public ArrayList getTouchableElements() {
		while (!take())
			;

		locked = true;

		ArrayList elms = new ArrayList();
		for (Iterator i = elements.iterator(); i.hasNext();) {
			BaseElement element = (BaseElement) i.next();
			if (element instanceof SliderWidget
					|| element instanceof CircularSlider
					|| element instanceof ScrollingLabel) {
				elms.add(element);
			}
		}

		locked = false;

		return elms;
	}

	/**
	 * Stops at the first changed element in a sorted copy; also true when an add or remove has set
	 * modified since the last resetAll.
	 */
	public boolean hasPendingChanges() {
		boolean hasPendingChanges = false;

		for (Iterator iter = getSortedElements().iterator(); iter.hasNext();) {
			if (((BaseElement) iter.next()).isChanged()) {
				hasPendingChanges = true;
				break;
			}
		}

		return modified || hasPendingChanges;
	}

	public void invalidateAll() {
		// Goes through a copy from getSortedElements, so the lock is not held while elements redraw.
		for (Iterator iter = getSortedElements().iterator(); iter.hasNext();) {
			((BaseElement) iter.next()).invalidate();
		}
	}

	/**
	 * Empties the list without touching modified, unlike addElement and removeElement.
	 */
	public void clear() {
		while (!take())
			;

		locked = true;
		elements.clear();
		locked = false;
	}

	/**
	 * Sets modified even when the element was not in the list.
	 */
	public void removeElement(BaseElement element) {
		while (!take())
			;

		modified = true;
		locked = true;
		elements.remove(element);
		locked = false;
	}

	/**
	 * Clears each element's changed state on a copy, then modified, so hasPendingChanges returns
	 * false until the next change.
	 */
	public void resetAll() {
		for (Iterator<BaseElement> iter = getSortedElements().iterator(); iter
				.hasNext();) {
			iter.next().clearChanged();
		}

		modified = false;
	}
}
