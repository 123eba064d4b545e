/*
 * Base row for element settings. It keeps the element, the command being edited and an optional
 * listener, and reports a minimum width of 450 dp converted to pixels.
 */
package app.settings.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;

import app.remote.RemoteCommand;
import lordaZa.project.elements.BaseElement;

public abstract class SettingView extends LinearLayout {
	private float minWidthPx = 450;
	SettingListener listener;				//Notified when a setting value changes
	RemoteCommand item;	
	BaseElement element;
	
	SettingView(Context context, BaseElement element, RemoteCommand item) {
		super(context);
		minWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minWidthPx, getResources().getDisplayMetrics());
		this.item = item;
		this.element = element;
	}

	@Override
	public int getMinimumWidth() {
		return (int) minWidthPx;
	}

	/**
	 * listener stays null until this is called, so subclasses check it before use.
	 */
	public void setListener(SettingListener listener) {
		this.listener = listener;
	}
}
