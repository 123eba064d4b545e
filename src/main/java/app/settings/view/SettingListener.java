/*
 * Callback that receives a setting's new value with its element and view.
 */
package app.settings.view;

import lordaZa.project.elements.BaseElement;

public interface SettingListener
{
	void onValueChanged(Object object, BaseElement baseElement, SettingView settingView);
}
