/*
 * Builds a vertical palette of element types and turns a tap on an entry into a new element on the
 * current page. onCreateView takes the ElementType views from
 * DeviceDiscovery.localDevice.getTypes() layer by layer. It places them in a scrolling column,
 * with a grey divider between layers and a transparent one after the last layer. onClick picks a
 * random id that the ElementRegistry does not hold yet and finds the RemoteControlFragment tagged
 * "pages_fragment". It then builds a map from RemoteCommand keys to default values, centred on
 * that fragment's page scroller, and passes the map to onAddElement. The "Page+" and "Page-"
 * entries add or remove a page instead. onClick depends on onCreateView having run, because the
 * Random is created there.
 */
package app.editor;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.util.ColorUtils;
import app.ui.ElementType;

import lordaZa.project.elements.ElementRegistry;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;

import java.util.HashMap;
import java.util.Random;

public class ElementPaletteFragment extends Fragment implements View.OnClickListener {
	
	private LinearLayout rootLayout		= null;
	private LinearLayout paletteLayout	= null;
	/**
	 * These five sizes start as dp numbers and are replaced by pixel values in onCreateView.
	 */
	private float itemWidth					= 40;
	private float itemHeight				= 40;
	private float itemMargin				= 5;
	private float dividerHeight				= 2;
	/**
	 * Sent as the TEXT_SIZE of new buttons as a float string; 22 dp at density 2 gives "44.0".
	 */
	private float textSize					= 22;
	private Random random					= null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Sizes in dp are converted here to pixels, from the same dp each time, so a second
		// onCreateView gives the same sizes.
		itemWidth		= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		itemHeight		= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		itemMargin		= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		dividerHeight	= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		textSize	= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
		
		rootLayout	= (LinearLayout)inflater.inflate(LayoutIds.elementPalette, container, false);
		final ScrollView scrollView	= rootLayout.findViewById(ViewIds.paletteScrollView);
		// Both scroll bars are hidden; scrolling itself still works.
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		
		paletteLayout	= rootLayout.findViewById(ViewIds.paletteContainer);

        // get(i) looks up a key, not a position, so the layers are expected under keys 0 to
        // size()-1 with no gaps; a missing key returns null.
        SparseArray layers	= DeviceDiscovery.localDevice.getTypes();

		for(int i=0; i<layers.size(); i++) {
			ElementType[] types		= (ElementType[])layers.get(i);
			for(ElementType element:types) {
				// Each entry is 40 by 40 dp with a 5 dp margin on the left, top and right and none
				// below.
				LinearLayout.LayoutParams layoutparams	= new LinearLayout.LayoutParams((int)itemWidth, (int)itemHeight);
				layoutparams.setMargins((int)itemMargin, (int)itemMargin, (int)itemMargin, 0);
				// The ElementType views themselves are added, so each can be in only one parent;
				// one still in the palette of an earlier view (a recreated screen) leaves it first.
				if(element.getParent() != null)
					((ViewGroup)element.getParent()).removeView(element);
				element.setLayoutParams(layoutparams);
				// The fragment handles every entry's click, so onClick can cast the clicked view
				// to ElementType.
				element.setOnClickListener(this);
				paletteLayout.addView(element);
			}

			// One divider follows each layer and has the same width and margins as an entry.
			View divider	= new View(getActivity());
			LinearLayout.LayoutParams layoutparams	= new LinearLayout.LayoutParams((int)itemWidth, (int)dividerHeight);
			layoutparams.setMargins((int)itemMargin, (int)itemMargin, (int)itemMargin, 0);
			// With three layers the dividers are grey, grey, then transparent, so only the gaps
			// between layers show a line.
			if(i+1 < layers.size())
				divider.setBackgroundColor(Color.rgb(120, 120, 120));
			else
				divider.setBackgroundColor(Color.TRANSPARENT);
			divider.setLayoutParams(layoutparams);
			paletteLayout.addView(divider);
		}
		
		// onClick uses this Random for ids, so a click before onCreateView would find it null.
		random		= new Random();
		
		return rootLayout;
	}

	
	/**
	 * Empties the palette without requesting a layout pass, then removes the scroll view from the
	 * root, which frees the ElementType views from their parent.
	 */
	public void clearPalette() {
		paletteLayout.removeAllViewsInLayout();
		rootLayout.removeAllViews();
	}
	
	/**
	 * Makes the root fully transparent at once, whatever the argument; the palette keeps its place
	 * in the layout.
	 */
	public void hidePalette(boolean smoothHide) {
		rootLayout.setAlpha(0);
	}
	
	@Override
	public void onClick(View v) {
		// pick an id that no existing element uses yet
		int id		= Math.abs(random.nextInt(0xFFFFFF));
		while(ElementRegistry.getInstance().hasElementWithId(id))
			id		= Math.abs(random.nextInt(0xFFFFFF));
		
		ElementType element		= (ElementType)v;
		// A fragment tagged "pages_fragment" must exist and be a RemoteControlFragment; otherwise
		// the cast or the calls below fail.
		RemoteControlFragment runner	= (RemoteControlFragment)getActivity().getSupportFragmentManager().findFragmentByTag("pages_fragment");
		// New elements go on the page shown now, centred on the page scroller's middle point.
		int page		= runner.pageScroller.getPageNumber();
		int x			= runner.pageScroller.getWidth() / 2;
		int y			= runner.pageScroller.getHeight() / 2;
		// Names are compared without case; a name not matched below does nothing.
		if(element.getName().equalsIgnoreCase("Button")) {
	        int width                   = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()));
	        int height                  = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
	        // Centring subtracts half the size from the middle point. With a 1080 px wide scroller
	        // at density 3, the width is 600 px and x is 540, so elementX is 240.
	        int elementX                = x - (width / 2);
	        int elementY                = y - (height / 2);
	        HashMap<RemoteCommand, Object> map = new HashMap<>();
	        // Values are mostly strings, but TYPE holds a RemoteCommand object, so the map's value
	        // type is Object.
	        map.put(RemoteCommand.fromKeyword(ProtocolKeyword.ID), id+"");
	        map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE), RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON));
	        map.put(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE), page+"");
	        // A plain button gets "0"; the Bistate branch sends the same map with "1".
	        map.put(RemoteCommand.fromKeyword(ProtocolKeyword.IS_BISTATE), "0");
	        map.put(RemoteCommand.fromKeyword(ProtocolKeyword.X), elementX+"");
	        map.put(RemoteCommand.fromKeyword(ProtocolKeyword.Y), elementY+"");
	        map.put(RemoteCommand.fromKeyword(ProtocolKeyword.WIDTH), width+"");
	        map.put(RemoteCommand.fromKeyword(ProtocolKeyword.HEIGHT), height+"");
	        map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR), ColorUtils.formatColor(Color.WHITE)+"");
	        // Passes the palette's pixel text size, not a dp number.
	        map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_SIZE), textSize+"");
	        map.put(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_DOWN), ColorUtils.formatColor(ColorUtils.pressedColor)+"");
	        map.put(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_UP), ColorUtils.formatColor(ColorUtils.accentColor)+"");
			runner.onAddElement(map);
		} else 
		if(element.getName().equalsIgnoreCase("Bistate")) {
			int width						= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
			int height						= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
			int elementX					= x - (width / 2);
			int elementY					= y - (height / 2);
			
			HashMap<RemoteCommand, Object> map= new HashMap<RemoteCommand, Object>();
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.ID), id+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE), RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON));
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE), page+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.IS_BISTATE), "1");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.X), elementX+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.Y), elementY+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.WIDTH), width+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.HEIGHT), height+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR), ColorUtils.formatColor(Color.WHITE)+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_SIZE), textSize+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_DOWN), ColorUtils.formatColor(ColorUtils.pressedColor)+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_UP), ColorUtils.formatColor(ColorUtils.accentColor)+"");
			runner.onAddElement(map);
		} else
		if(element.getName().equalsIgnoreCase("Slider V")) {
			// A vertical slider is 50 dp wide and 255 dp tall; Slider H swaps these and sets
			// IS_HORIZONTAL to "1".
			int width		= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			int height		= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 255, getResources().getDisplayMetrics());
			int elementX	= x - (width / 2);
			int elementY	= y - (height / 2);
			
			HashMap<RemoteCommand, Object> map= new HashMap<RemoteCommand, Object>();
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.ID), id+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE), RemoteCommand.fromKeyword(ProtocolKeyword.SLIDER));
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE), page+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.IS_HORIZONTAL), "0");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.X), elementX+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.Y), elementY+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.WIDTH), width+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.HEIGHT), height+"");
			// Each slider and dial starts at 128.
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE), 128+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR), ColorUtils.formatColor(Color.WHITE)+"");
			// The slider's background is transparent, and only its cursor takes the accent colour.
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR), ColorUtils.formatColor(Color.TRANSPARENT)+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_CURSOR), ColorUtils.formatColor(ColorUtils.accentColor)+"");
			runner.onAddElement(map);
		} else 
		if(element.getName().equalsIgnoreCase("Slider H")) {
			int width		= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 255, getResources().getDisplayMetrics());
			int height		= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			int elementX	= x - (width / 2);
			int elementY	= y - (height / 2);
			
			HashMap<RemoteCommand, Object> map= new HashMap<RemoteCommand, Object>();
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.ID), id+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE), RemoteCommand.fromKeyword(ProtocolKeyword.SLIDER));
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE), page+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.IS_HORIZONTAL), "1");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.X), elementX+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.Y), elementY+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.WIDTH), width+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.HEIGHT), height+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE), 128+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR), ColorUtils.formatColor(Color.WHITE)+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR), ColorUtils.formatColor(Color.TRANSPARENT)+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_CURSOR), ColorUtils.formatColor(ColorUtils.accentColor)+"");
			runner.onAddElement(map);
		} else 
		if(element.getName().equalsIgnoreCase("Dial V")) {
			// The dial is placed by its outer diameter on both axes, so its box is square; the
			// inner button is 150 dp across.
			int diameter					= (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()));
			int buttonDiameter			= (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics()));
			int elementX					= x - (diameter / 2);
			int elementY					= y - (diameter / 2);
			
			HashMap<RemoteCommand, Object> map= new HashMap<RemoteCommand, Object>();
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.ID), id+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE), RemoteCommand.fromKeyword(ProtocolKeyword.DIAL));
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE), page+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.X), elementX+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.Y), elementY+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.DIAMETER), diameter+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.DIAMETER_BUTTON), buttonDiameter+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE), 128+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR), ColorUtils.formatColor(Color.WHITE)+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR), ColorUtils.formatColor(Color.TRANSPARENT)+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_CURSOR), ColorUtils.formatColor(ColorUtils.accentColor)+"");
			runner.onAddElement(map);
		} else 
		if(element.getName().equalsIgnoreCase("Dial H")) {
			int diameter					= (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()));
			int buttonDiameter			= (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics()));
			int elementX					= x - (diameter / 2);
			int elementY					= y - (diameter / 2);
			
			HashMap<RemoteCommand, Object> map= new HashMap<RemoteCommand, Object>();
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.ID), id+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE), RemoteCommand.fromKeyword(ProtocolKeyword.DIAL));
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE), page+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.X), elementX+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.Y), elementY+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.DIAMETER), diameter+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.DIAMETER_BUTTON), buttonDiameter+"");
			// Dial H differs from Dial V only by this 90 offset angle.
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.OFFSET_ANGLE), 90+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE), 128+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR), ColorUtils.formatColor(Color.WHITE)+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR), ColorUtils.formatColor(Color.TRANSPARENT)+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_CURSOR), ColorUtils.formatColor(ColorUtils.accentColor)+"");
			runner.onAddElement(map);
		} else
		if(element.getName().equalsIgnoreCase("Pan Tilt")) {
			// Pan Tilt is a 255 dp square. Its size goes in GRID_SIZE, and its value is a pair,
			// "128,128".
			int dimension	= (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 255, getResources().getDisplayMetrics()));
			int elementX	= x - (dimension / 2);
			int elementY	= y - (dimension / 2);
			
			HashMap<RemoteCommand, Object> map	= new HashMap<RemoteCommand, Object>();
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.ID), id+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE), RemoteCommand.fromKeyword(ProtocolKeyword.PAN_TILT));
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE), page+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.X), elementX+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.Y), elementY+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.GRID_SIZE), dimension+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE), 128 + "," + 128);
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.GRID_COLOR), ColorUtils.formatColor(ColorUtils.accentColor)+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR), ColorUtils.formatColor(Color.WHITE)+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR), ColorUtils.formatColor(Color.TRANSPARENT)+"");
			runner.onAddElement(map);
		} else
		if(element.getName().equalsIgnoreCase("Color Wheel")) {
			// The colour wheel is 300 dp across and starts with the three-part value "0,0,255".
			int diameter	= (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()));
			int elementX	= x - (diameter / 2);
			int elementY	= y - (diameter / 2);
			
			HashMap<RemoteCommand, Object> map	= new HashMap<RemoteCommand, Object>();
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.ID), id+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE), RemoteCommand.fromKeyword(ProtocolKeyword.COLOR_WHEEL));
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE), page+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.X), elementX+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.Y), elementY+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.DIAMETER), diameter+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE), 0 + "," + 0+ "," + 255);
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR), ColorUtils.formatColor(Color.WHITE)+"");
			runner.onAddElement(map);
		} else
		if(element.getName().equalsIgnoreCase("Label")) {
			// A label is 300 by 70 dp, and its text and name both default to "Label".
			int width		= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
			int height		= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
			int elementX	= x - (width / 2);
			int elementY	= y - (height / 2);
			
			HashMap<RemoteCommand, Object> map = new HashMap<>();
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.ID), id+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE), RemoteCommand.fromKeyword(ProtocolKeyword.LABEL));
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE), page+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.X), elementX+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.Y), elementY+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.WIDTH), width+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.HEIGHT), height+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE), "Label");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.NAME), "Label");
			// TEXT_POSITION is given a RemoteCommand object rather than a string, as TYPE is.
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_POSITION), RemoteCommand.fromKeyword(ProtocolKeyword.CENTER_CENTER));
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR), ColorUtils.formatColor(Color.WHITE)+"");
			map.put(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR), ColorUtils.formatColor(Color.TRANSPARENT)+"");
			runner.onAddElement(map);
		} else
		if(element.getName().equalsIgnoreCase("Page+")) {
			// Page entries change the page scroller and build no map, so the random id drawn above
			// goes unused.
			runner.pageScroller.addPage();
		} else
		if(element.getName().equalsIgnoreCase("Page-")) {
			runner.pageScroller.removeCurrentPage();
		}
	}
}
