/*
 * Builds a ScrollView around a vertical LinearLayout and fills it with rows, one per preference
 * key taken from string resources. onCreateView must set the preferences and list fields before
 * calling the add methods, because both methods read them. Each row starts from the stored value,
 * false or "" when the key is missing. It writes back through its own listener with apply(), which
 * saves without waiting for the disk.
 */
package menu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import app.res.CommandIcon;

/**
 * The left page: one switch or text field for each setting that the app reads from the default
 * preferences, written under the same keys as soon as it changes.
 */
public class MenuFragment extends Fragment {

	public static final String TAG = "menu_fragment";

	private SharedPreferences preferences;
	private LinearLayout list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final ScrollView scrollView = new ScrollView(getActivity());
		list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(list);

		addSwitch(CommandIcon.prefAutoConnect, "Connect to the saved server on start");
		addSwitch(CommandIcon.showRefreshedServerKey, "Don't search for servers on start");
		addSwitch(CommandIcon.AUTO_LOAD_PREF, "Load the device's last file");
		addSwitch(CommandIcon.SKIP_PANEL_PREF, "Skip the panel");
		addSwitch(CommandIcon.SHOW_PANEL_PREF, "Hide the panel when a screen opens");
		addSwitch(CommandIcon.usePasswordKey, "Ask the password to leave");
		addSwitch(CommandIcon.lockPanelPrefKey, "Ask the password to open the panel");
		addPassword(CommandIcon.passwordKey, "Password");
		return scrollView;
	}

	private void addSwitch(int keyId, String title) {
		// Turning a switch off stores false instead of removing the key, so a key that was never
		// set and a switch that is off read the same.
		final String key = getResources().getString(keyId);
		final Switch view = new Switch(getActivity());
		view.setText(title);
		view.setChecked(preferences.getBoolean(key, false));
		view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferences.edit().putBoolean(key, isChecked).apply();
			}
		});
		list.addView(view);
	}

	private void addPassword(int keyId, String title) {
		// This is the same resource key that PanelLockDialog compares the typed text against.
		final String key = getResources().getString(keyId);
		final EditText view = new EditText(getActivity());
		view.setHint(title);
		view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The stored text is set before the watcher is added, so filling the field does not write
		// the same value back.
		view.setText(preferences.getString(key, ""));
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so each keystroke is saved at once; clearing the field
				// stores "", the same value a reader gets for a missing key.
				preferences.edit().putString(key, s.toString()).apply();
			}
		});
		list.addView(view);
	}
}
