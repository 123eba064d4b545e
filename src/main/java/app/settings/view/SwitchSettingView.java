/*
 * Binds an on/off switch to an element property stored as "1" or "0", and redraws the element on
 * each toggle.
 */
package app.settings.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.remote.RemoteCommand;
import app.res.LayoutIds;
import app.res.ViewIds;
import lordaZa.project.elements.BaseElement;

public class SwitchSettingView extends SettingView implements CompoundButton.OnCheckedChangeListener {
	public SwitchSettingView(Context context, BaseElement element, RemoteCommand item) {
		super(context, element, item);
		LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(LayoutIds.setting_switch, this);
		
		((TextView)layout.findViewById(ViewIds.switch_label)).setText(item.getResourceId());
		
		Switch switches = layout.findViewById(ViewIds.switch_toggle);
		switches.setOnCheckedChangeListener(this);
		// Only the string "1" turns the switch on; null or any other value leaves it off. Because
		// the listener is already set, turning it on here fires onCheckedChanged, which writes "1"
		// back.
		String setting = (String) element.getProperty(item);
		switches.setChecked(setting != null && setting.equalsIgnoreCase("1"));
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		element.putProperty(item, (isChecked ? "1" : "0"));
		element.postInvalidate();
	}
}
