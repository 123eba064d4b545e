/*
 * Shows a titled single-line text field seeded with the element's name; every finished edit writes
 * the text to both the element's name and its NAME property and then redraws the element.
 */
package app.settings.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import lordaZa.project.elements.BaseElement;

import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;

import app.res.LayoutIds;
import app.res.ViewIds;

public class TextSettingView extends SettingView implements TextWatcher {

    public TextSettingView(Context context, BaseElement element, RemoteCommand item) {
        super(context, element, item);

        LinearLayout v = (LinearLayout)LayoutInflater.from(context).inflate(LayoutIds.setting_name, this);
        ((TextView)v.findViewById(ViewIds.name_title)).setText(item.getResourceId());
        EditText p = v.findViewById(ViewIds.name_edit);
        // The name is set before the watcher is added, so filling the field does not write it
        // back.
        p.setText(element.getName());
        p.addTextChangedListener(this);
        p.onCheckIsTextEditor();
        p.setSingleLine();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void afterTextChanged(Editable s) {
        // Only this callback acts; the name and the NAME property get the same text so both stay
        // equal.
        element.setName(s.toString());
        element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.NAME), s.toString());
        element.postInvalidate();
    }
}
