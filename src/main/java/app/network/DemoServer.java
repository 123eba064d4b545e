/*
 * Stands in for a server so the app can run without a network. The constructor marks the driver
 * connected and selected, with a fixed label and the address "local". connect succeeds at once,
 * and the state-sending, value-change, stop and release hooks do nothing. The element palette it
 * offers matches RemoteServerClient's: five groups keyed 0 to 4.
 */
package app.network;

import android.content.Context;
import android.util.SparseArray;

import app.remote.RemoteCommand;
import app.res.DrawableIds;
import app.settings.view.SettingView;
import app.ui.ElementType;
import lordaZa.project.elements.BaseElement;

import java.util.ArrayList;
import java.util.jar.Attributes;

public class DemoServer extends BaseDriver {

    public DemoServer(Context context, String host, Attributes attributes) {
        // Setting connected and selected here, rather than in connect, means the driver reports
        // itself connected and selected before connect is ever called.
        super(context, host, attributes);
        this.setLabel("Demo mode");
        this.setAddress("local");
        this.connected = true;
        this.selected = true;
    }

    @Override
    public void sendState(BaseElement element) {
    }

    @Override
    public void onValueChanged(Object key, BaseElement element, SettingView settings) {

    }

    @Override
    public void stop() {

    }

    @Override
    public boolean connect() {
        return true;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getDriverName() {
        return "Server demo";
    }

    @Override
    public ArrayList getOptions(BaseElement element) {
        // A fresh empty list is returned on each call, so this driver offers no options for any
        // element and sharing no state with callers.
        return new ArrayList();
    }

    /**
     * Returning null means no template is ever resolved for an element here, so callers must
     * handle a null command.
     */
    @Override
    public RemoteCommand resolveTemplate(BaseElement element, RemoteCommand command) {
        return null;
    }

    @Override
    protected void createElementTypes(Context context) {
        // Keys 0 to 4 form five groups whose arrays hold two, two, two, three and two element
        // types, the same set RemoteServerClient builds.
        this.types = new SparseArray();

        this.types.put(0, new ElementType[]{
                new ElementType(context, "Button", "Bistate", DrawableIds.bistate),
                new ElementType(context, "Button", "Button", DrawableIds.button)});

        this.types.put(1, new ElementType[]{
                new ElementType(context, "Slider", "Slider V", DrawableIds.sliderVertical),
                new ElementType(context, "Slider", "Slider H", DrawableIds.sliderHorizontal)});

        this.types.put(2, new ElementType[]{
                new ElementType(context, "Dial", "Dial V", DrawableIds.dialVertical),
                new ElementType(context, "Dial", "Dial H", DrawableIds.dialHorizontal)});

        this.types.put(3, new ElementType[]{
                new ElementType(context, "Extra", "Pan Tilt", DrawableIds.panTilt),
                new ElementType(context, "Extra", "Color Wheel", DrawableIds.colorWheel),
                new ElementType(context, "Extra", "Label", DrawableIds.label)});

        this.types.put(4, new ElementType[]{
                new ElementType(context, "Extra", "Page+", DrawableIds.pagePlus),
                new ElementType(context, "Extra", "Page-", DrawableIds.pageMinus)});
    }

    @Override
    public void release() {

    }

}
