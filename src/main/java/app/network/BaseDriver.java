/*
 * Holds the common state of a device driver behind plain getters and setters: address, label,
 * type, bitmap, URL, renderer, connection and selection flags, and a table of element types. It
 * declares the operations each concrete driver supplies: connecting, stopping, releasing, sending
 * an element's state, listing an element's options and resolving command templates. The
 * two-argument constructor resets the flags and then asks the subclass to build its element-type
 * table. The no-argument constructor does neither.
 */
package app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import lordaZa.project.elements.BaseElement;
import app.remote.RemoteCommand;
import app.settings.view.SettingListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.jar.Attributes;

public abstract class BaseDriver implements SettingListener {

    URL url;
    Bitmap bitmap;
    boolean loaded;
    /**
     * Keyed table of element types, filled only by createElementTypes; it stays null after the
     * no-argument constructor.
     */
    SparseArray types;
    String address;
    private short type;
    private String label;
    ActionListener renderer;
    protected boolean enabled;
    boolean connected, selected;
    private boolean visible;

    /**
     * Neither address nor values is stored here, so subclasses set the address themselves.
     * createElementTypes runs last and before the subclass constructor body, so implementations
     * can rely only on the context argument, not on their own fields.
     */
    public BaseDriver(Context context, String address, Attributes values) {
        enabled = false;
        visible = false;
        connected = false;
        selected = false;
        url = null;
        bitmap = null;
        loaded = false;
        renderer = null;
        createElementTypes(context);
    }

    public BaseDriver() {}

    public abstract String getDriverName();

    public boolean isEditable() {
        return enabled;
    }

    public void setType(short type) {
        this.type = type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Package-private, so only drivers in this package can set connected; nothing in this class
     * clears it.
     */
    void markConnected() {
        this.connected = true;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRenderer(ActionListener renderer) {
        this.renderer = renderer;
    }

    void setUrl(URL name) {
        this.url = name;
    }

    public short getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public SparseArray getTypes() {
        return types;
    }

    public String getLabel() {
        return label;
    }

    public ActionListener getRenderer() {
        return renderer;
    }

    public URL getUrl() {
        return url;
    }

    public boolean hidesFileManager() {
        return selected;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isVisible() {
        return visible;
    }

    public abstract boolean isSupported();

    public abstract void release();

    public abstract ArrayList getOptions(BaseElement element);

    public abstract void stop();

    public abstract boolean connect();

    public abstract void sendState(BaseElement element);

    public abstract RemoteCommand resolveTemplate(BaseElement element, RemoteCommand command);

    protected abstract void createElementTypes(Context context);
}
