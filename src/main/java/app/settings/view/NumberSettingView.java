/*
 * Shows a titled NumberPicker bound to one property of a BaseElement, the item this view was made
 * for. The constructor fills the choices and starting index through setupValues, which takes them
 * from the command resolved by DeviceDiscovery.localDevice or, failing that, from the texts 0 to
 * 255. Each draw resolves the command again and refits the picker to the current list, and each
 * user change clamps the value against the paired minimum or maximum, stores the shown text in the
 * element and asks the element to redraw.
 */
package app.settings.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import lordaZa.project.elements.BaseElement;
import lordaZa.project.tools.CustomNumberPicker;

import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;

import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class NumberSettingView extends SettingView  implements NumberPicker.OnValueChangeListener {
    private CustomNumberPicker picker;
    private String[] values;
    /**
     * Texts 0 to 255, kept so onDraw can fall back to them.
     */
    private List items;
    private int selectedIndex;

    public NumberSettingView(Context context, BaseElement element, RemoteCommand item) {
        super(context, element, item);

        View view = LayoutInflater.from(context).inflate(LayoutIds.setting_number, this);
        // ViewGroups skip onDraw by default; turning that off lets onDraw refresh the picker's
        // list.
        setWillNotDraw(false);
        ((TextView)view.findViewById(ViewIds.number_title)).setText(item.getResourceId());

        setupValues(element, item);

        picker = view.findViewById(ViewIds.number_picker);
        // Uses the list computed just above, so setupValues must run before the picker is
        // configured.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
        picker.setValue(selectedIndex);
        // Blocks focus on the picker's inner text field, so values change by scrolling, not
        // typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
    }

    private void setupValues(BaseElement element, RemoteCommand item){
        // A null result or an empty value list both lead to the 0 to 255 texts.
        RemoteCommand cmd = DeviceDiscovery.localDevice.resolveTemplate(element, item);

        items = new ArrayList();
        // Index i holds the text of i, so an index and its number agree.
        for (int i=0; i<256; i++)
            items.add(""+i);
        if (cmd == null) {
            values = (String[]) items.toArray(new String[items.size()]);

            String min = (String) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE));
            String max = (String) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE));

            // Missing bounds are written as 0 and 255 together, so later parsing finds both.
            if(min==null||max==null){
                element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE),"0");
                element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE),"255");
            }

            String minVal = (String) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE));
            String maxVal = (String) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE));
            // A bound stored as the text null is reset the same way.
            if(minVal.equals("null")||maxVal.equals("null")){
                element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE),"0");
                element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE),"255");
            }

            if(item.equals(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE))){
                // indexOf matches the stored text against the 0 to 255 texts and gives -1 when it
                // isn't among them.
                selectedIndex = items.indexOf(element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE)));
            } else {
                selectedIndex = items.indexOf(element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE)));
            }
        }
        else {
            values = cmd.getValueStrings();
            if (values.length <= 0) {
                values = (String[]) items.toArray(new String[items.size()]);
                String min = (String) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE));
                String max = (String) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE));

                if(min==null||max==null){
                    element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE),"0");
                    element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE),"255");
                }

                String minVal = (String) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE));
                String maxVal = (String) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE));
                if(minVal.equals("null")||maxVal.equals("null")){
                    element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE),"0");
                    element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE),"255");
                }

                if(item.equals(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE))){
                    selectedIndex = items.indexOf(element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE)));
                } else {
                    selectedIndex = items.indexOf(element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE)));
                }
            }
            else
                selectedIndex = cmd.getValues().indexOf(element.getProperty(item));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String[] nv;
        // The command is resolved again on every draw, with the same fallbacks as setupValues.
        RemoteCommand cmd = DeviceDiscovery.localDevice.resolveTemplate(element, item);

        if (cmd == null) {
            nv = (String[]) items.toArray(new String[items.size()]);
        }else {
            nv = cmd.getValueStrings();
            if(nv.length <= 0){
                nv = (String[]) items.toArray(new String[items.size()]);
            }
        }

        // If the list shrank below the current index, MAX_VALUE moves to the last entry and the
        // others move to the first. The choice at that index is stored.
        if(picker.getValue()>=nv.length){
            int i;
            if(item.equals(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE))){
                i = nv.length-1;
            } else {
                i = 0;
            }
            picker.setValue(i);
            element.putProperty(item, nv[i]);
        }

        // The two calls are tried in both orders because a list of a new length can make the first
        // call fail against the range or list left from before.
        try {
            picker.setDisplayedValues(nv);
            picker.setMaxValue(nv.length-1);
        } catch (Exception e) {
            picker.setMaxValue(nv.length-1);
            picker.setDisplayedValues(nv);
        }
        picker.invalidate();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Bounds get the same defaults as in setupValues so parseInt below has numbers to read.
        String min = (String) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE));
        String max = (String) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE));

        if(min==null||max==null){
            element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE),"0");
            element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE),"255");
        }

        String minVal = (String) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE));
        String maxVal = (String) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE));
        if(minVal.equals("null")||maxVal.equals("null")){
            element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE),"0");
            element.putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE),"255");
        }

        // Keep the maximum above the minimum and the minimum below the maximum.
        if(item.equals(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE))){
            int min_value = Integer.parseInt((String) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE)));
            // For example, with minimum 10 a maximum picked at 5 becomes 11; with maximum 200 a
            // minimum picked at 230 becomes 199.
            if(newVal <= min_value){
                newVal = min_value+1;
            }
        } else {
            int max_value = Integer.parseInt((String) element.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE)));
            if(newVal >= max_value){
                newVal = max_value-1;
            }
        }

        // setValue does not fire this listener again, so there is no re-entry.
        picker.setValue(newVal);

        // The choice shown is stored; with the 0 to 255 list it is the index as text.
        element.putProperty(item, picker.getDisplayedValues()[picker.getValue()]);
        // Redraws the element so it shows the new property.
        element.postInvalidate();
    }
}
