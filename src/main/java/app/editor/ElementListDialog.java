/*
 * Shows a dialog of setting views for one element. onCreateView asks the element for its commands
 * and turns each into a setting view picked by the command's layer (0 to 5). It stacks the views
 * in a container with thin transparent spacers between them and gives each view
 * DeviceDiscovery.localDevice as its listener. Callers build the dialog with newInstance and open
 * it with showEditor. invalidateElements redraws the rows, and onElementDeleted closes the dialog.
 */
package app.editor;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.remote.DeviceDiscovery;
import app.remote.RemoteCommand;
import app.settings.view.ActionSettingView;
import app.settings.view.ColorSettingView;
import app.settings.view.NumberSettingView;
import app.settings.view.SettingView;
import app.settings.view.SpinnerSettingView;
import app.settings.view.SwitchSettingView;
import app.settings.view.TextSettingView;
import app.ui.dialog.GradientBackgroundView;

import lordaZa.project.elements.BaseElement;

public class ElementListDialog extends DialogFragment {
	
	/**
	 * Used only by showEditor to reach a fragment manager; onCreate fills it from the activity
	 * when newInstance did not set it.
	 */
	private FragmentActivity host				= null;
	private BaseElement element			= null;
	private LinearLayout elementsLayout			= null;
	/**
	 * Holds 10 dp until onCreate converts it to pixels, for example 20 px at density 2; it is then
	 * the left and right margin of each spacer.
	 */
	private float margin						= 10;
	
	/**
	 * Host and element live only in fields, not in arguments: a fragment recreated by the system
	 * takes its host from its activity and, having lost its element, closes.
	 */
	public static ElementListDialog newInstance(FragmentActivity host,
			BaseElement element) {
		ElementListDialog dialog = new ElementListDialog();
		dialog.host = host;
		dialog.element = element;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(host == null)
			host	= getActivity();
		// Drops the title bar but keeps whatever theme the fragment already has.
		setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
		margin			= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getResources().getDisplayMetrics());
		setCancelable(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A null element means no content can be built, so the dialog dismisses itself and
		// supplies no view.
		if(element == null) {
			dismiss();
			return null;
		}
		
		// The inflated layout goes inside this gradient view, which becomes the dialog's content.
		GradientBackgroundView rootLayout	= new GradientBackgroundView(getActivity());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		View layout		= inflater.inflate(LayoutIds.elementListDialog, container, false);
		rootLayout.addView(layout);
		
		// Kept in a field so invalidateElements can reach the rows later.
		elementsLayout		= layout.findViewById(ViewIds.elementListContainer);

		View divider	= null;
		SettingView	view	= null;
		// The command's layer selects the view class; a layer outside 0 to 5 adds no view and no
		// spacer.
		for(RemoteCommand command : element.getListCommand()) {
			boolean isAdded	= false;
			switch(command.getLayer()) {
				case 0 :
					view			= new TextSettingView(getActivity(), element, command);
					setDimension(view);
					elementsLayout.addView(view);
					isAdded			= true;
					break;
				case 1 :
					view			= new SpinnerSettingView(getActivity(), element, command);
					setDimension(view);
					elementsLayout.addView(view);
					isAdded			= true;
					break;
				case 2 :
					view			= new SwitchSettingView(getActivity(), element, command);
					setDimension(view);
					elementsLayout.addView(view);
					isAdded			= true;
					break;
				case 3 :
					view			= new ColorSettingView(getActivity(), element, command);
					setDimension(view);
					elementsLayout.addView(view);
					isAdded			= true;
					break;
				case 4 :
					view			= new NumberSettingView(getActivity(), element, command);
					setDimension(view);
					elementsLayout.addView(view);
					isAdded			= true;
					break;
				case 5 :
					// Only the action view also receives this dialog.
					view			= new ActionSettingView(getActivity(), element, command, this);
					setDimension(view);
					elementsLayout.addView(view);
					isAdded			= true;
					break;
			}
			
			if(view != null)
				view.setListener(DeviceDiscovery.localDevice);
			
			// Each added view gets a spacer after it. With three commands, three spacers are added
			// and the last is removed after the loop, which leaves two.
			if(isAdded) {
				divider	= new View(getActivity());
				int height		= 2;
				// The spacer is 2 raw pixels high, not dp, and spans the full width less the side
				// margins.
				LinearLayout.LayoutParams layoutparams	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
				layoutparams.setMargins((int)margin, 0, (int)margin, 0);
				divider.setBackgroundColor(Color.TRANSPARENT);
				divider.setLayoutParams(layoutparams);
				elementsLayout.addView(divider);
			}
		}
		
		// no divider after the last entry
		if(divider != null) {
			elementsLayout.removeView(divider);
		}
		
		return rootLayout;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog	= super.onCreateDialog(savedInstanceState);
		// Keeps the soft keyboard hidden when the dialog opens and asks the window to hide the
		// status bar.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		return dialog;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		getDialog();
	}
	
	private void setDimension(SettingView view) {
		// Each row is fixed at its view's minimum width, and its height follows its content.
		int width		= view.getMinimumWidth();
		LinearLayout.LayoutParams layoutparams	= new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutparams);
	}
	
	/**
	 * Invalidates every child, spacers included; before onCreateView has built the rows it does
	 * nothing.
	 */
	public void invalidateElements() {
		if(elementsLayout != null) {
			int count		= elementsLayout.getChildCount();
			for(int i=0; i<count; i++) {
				View view	= elementsLayout.getChildAt(i);
				view.invalidate();
			}
		}
	}
	
	/**
	 * The element this dialog edits is gone, so its settings are closed.
	 */
	public void onElementDeleted() {
		dismiss();
	}
	
	public void showEditor() {
		// Shows the dialog with an empty tag on the host's support fragment manager, so host must
		// be set first.
		show(host.getSupportFragmentManager(), "");
	}
}
