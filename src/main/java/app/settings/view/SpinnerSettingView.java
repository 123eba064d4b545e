/*
 * Offers a command's extra values in a spinner; picking one stores it on the element under that
 * command, redraws the element and notifies the listener if one is set. A ViewSwitcher below the
 * spinner can show one extra view. addView puts an empty placeholder and the given view into the
 * switcher and shows the view, while removeView drops everything after the placeholder and steps
 * back.
 */
package app.settings.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.SwitcherAnimation;
import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.ScrollingLabel;

public class SpinnerSettingView extends SettingView implements AdapterView.OnItemSelectedListener
{
	private Spinner spinner;
	private ViewSwitcher switcher;
	private Animation inAnimation;
	private Animation outAnimation;
	private TextView label;
	private View currentView = null;
	private int viewCount = 0;

	public SpinnerSettingView(Context context, BaseElement element, RemoteCommand item)
	{
		super(context, element, item);
		//Inflate the layout
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(LayoutIds.setting_spinner,
				this);
		label = layout.findViewById(ViewIds.spinner_label);
		label.setText(item.getResourceId());
		spinner = layout.findViewById(ViewIds.spinner);
		// Labels come from getExtraStrings, while stored values and selection indexes come from
		// getExtras, so the two lists are matched by position.
		spinner.setAdapter(new ArrayAdapter(context,
				android.R.layout.simple_spinner_dropdown_item, item.getExtraStrings()));
		spinner.setOnItemSelectedListener(this);
		if (element.getProperty(item) != null)
		{
			Object value = element.getProperty(item);
			// A stored String is turned into a command with findOrCreate before the lookup; a
			// stored command is looked up as it is.
			if (value instanceof String)
				spinner.setSelection(item.getExtras().indexOf(
						RemoteCommand.findOrCreate((String) element.getProperty(item))));
			else if (value instanceof RemoteCommand)
				spinner.setSelection(item.getExtras().indexOf(element.getProperty(item)));
		}
		switcher = layout.findViewById(ViewIds.view_switcher);
		inAnimation = SwitcherAnimation.createInAnimation(switcher);
		switcher.setInAnimation(inAnimation);
		outAnimation = SwitcherAnimation.createOutAnimation(switcher);
		switcher.setOutAnimation(outAnimation);
	}

	@Override
	public void addView(View view)
	{
		//Change the layout params of the switcher if a new layout will be added
		if (view.equals(currentView) == false)
		{
			// Rebuilding leaves the placeholder at index 0 and the new view at index 1, so
			// showNext moves to the new view.
			switcher.removeAllViews();
			switcher.addView(new View(getContext()));
			switcher.addView(view);
			// The first view after construction or after removeView starts the switcher at height
			// 1; a replacement view starts at the spinner's height.
			if (currentView != null)
			{
				currentView = view;
				switcher.getLayoutParams().height = spinner.getHeight();
			} else
			{
				currentView = view;
				switcher.getLayoutParams().height = 1;
			}
			((SwitcherAnimation) inAnimation).setHeight(spinner.getHeight());
			((SwitcherAnimation) outAnimation).setHeight(spinner.getHeight());
		}
		((SwitcherAnimation) inAnimation).setActive(true);
		((SwitcherAnimation) outAnimation).setActive(true);
		// Counts additions.
		viewCount++;
		// Reached on every call, even when the same view is added again and the rebuild is
		// skipped, so the animations are re-enabled and showNext runs each time.
		switcher.clearAnimation();
		switcher.showNext();
	}

	/**
	 * In the condition below && binds tighter than ||, so TEXT_SIZE matches for any element while
	 * TEXT_POSITION needs a ScrollingLabel; both branches then store and notify the same way.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		//Store the selected value and notify the listener
		if (element instanceof ScrollingLabel
				&& item.equals(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_POSITION))
				|| item.equals(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_SIZE)))
		{
			Object value = item.getExtras().get(position);
			// The value is stored under the item itself, TEXT_POSITION or TEXT_SIZE.
			element.putProperty(item,
					value);
			element.postInvalidate();
			if (listener != null)
				listener.onValueChanged(value, element, this);
		} else
		{
			Object value = item.getExtras().get(position);
			element.putProperty(item, value);
			element.postInvalidate();
			if (listener != null)
				listener.onValueChanged(value, element, this);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent)
	{}

	@Override
	public void removeView(View view)
	{
		//Disable the animations and remove the added views
		((SwitcherAnimation) inAnimation).setActive(false);
		((SwitcherAnimation) outAnimation).setActive(false);

		// Removes every child after the empty view, from the last one; errors are only logged. The
		// next addView then adds its view again.
		currentView = null;
		for (int i = switcher.getChildCount() - 1; i >= 1; i--)
		{
			try
			{
				switcher.removeViewAt(i);
			} catch (Exception e)
			{
				Log.e("error", Log.getStackTraceString(e));
			}
		}
		// showPrevious steps back toward the placeholder, which is the only child left.
		switcher.clearAnimation();
		switcher.showPrevious();
	}
}
