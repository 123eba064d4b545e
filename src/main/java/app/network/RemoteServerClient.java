/*
 * Drives a server that speaks an ampersand-separated key=value protocol. connect stops discovery,
 * starts a background loop and takes the factory's channel for port 4003. onReceived then queues
 * packets from this server's address, and the loop feeds them one at a time to handleMessage.
 * handleMessage decodes each packet into a map and dispatches on ACTION to the renderer callbacks
 * or to elements found in ElementRegistry. A SET_LAYER for an element that does not exist yet can
 * be queued once for retry after the pending queue drains. Outgoing messages are element state,
 * the EXIT sent by stop, and the READY with screen size sent by release.
 */
package app.network;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.discovery.ConnectionFactory;
import images.ImageCallback;
import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.res.DrawableIds;
import app.settings.view.SettingView;
import app.util.BitmapDecoder;
import app.ui.ElementType;
import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.BistateButton;
import lordaZa.project.elements.ElementRegistry;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.jar.Attributes;

public class RemoteServerClient extends BaseDriver implements Driver, ImageCallback {
    /**
     * Must be a FragmentActivity for any packet to be queued, since handleMessage casts it to
     * reach the fragment manager; release also uses it for the window service.
     */
    private Context context;
    /**
     * Package-private so LearnClient can open its own. It is null until connect runs, and
     * sendState, stop and release all send through it, so they require connect first.
     */
    Connection connection;
    /**
     * Volatile because stop sets it on the caller's thread while the loop thread polls it.
     */
    volatile boolean stopped = false;
    /**
     * onReceived appends, and the loop thread reads and removes; the synchronized wrapper makes
     * each single add, get, contains or remove atomic.
     */
    private List pendingPackets = Collections.synchronizedList(new ArrayList());
    /**
     * Holds packets deferred by handleMessage; only handleMessage and the loop touch it, and it is
     * not synchronized.
     */
    private ArrayList recycledPackets = new ArrayList();

    /**
     * The label comes from the NAME attribute and is null when the server sent none. The address
     * is the numeric host address that onReceived later compares against. An ICON value other than
     * absent or the literal "NULL" becomes the icon URL, and a malformed one is only logged.
     */
    public RemoteServerClient(Context context, InetAddress address, Attributes attributes) {
        super(context, address.getHostName(), attributes);
        this.context = context;

        this.setLabel(attributes.getValue(RemoteCommand.fromKeyword(ProtocolKeyword.NAME).toString()));
        this.setAddress(address.getHostAddress());

        try {
            if (attributes.getValue(RemoteCommand.fromKeyword(ProtocolKeyword.ICON).toString()) != null && !attributes.getValue(RemoteCommand.fromKeyword(ProtocolKeyword.ICON).toString()).equals("NULL")) {
                this.setUrl(new URL(attributes.getValue(RemoteCommand.fromKeyword(ProtocolKeyword.ICON).toString())));
            }
        } catch (MalformedURLException ex) {
            Log.v("console", Log.getStackTraceString(ex));
        }
    }

    /**
     * Each call starts a new thread that runs until stopped is set. A packet is handled before it
     * is removed from the head of its queue, so while handleMessage runs it is still in
     * pendingPackets; that is how handleMessage tells a first attempt from a retry. Recycled
     * packets are retried only when no new packets wait, and an idle loop sleeps 200 ms between
     * checks.
     */
    private void startPacketLoop() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                // New packets first; packets for elements that did not exist yet are retried afterwards
                while (!stopped) {
                    if (pendingPackets.size() > 0) {
                        byte[] data = (byte[]) pendingPackets.get(0);
                        if (data != null) {
                            handleMessage(data);
                        }

                        if (pendingPackets.size() > 0) {
                            pendingPackets.remove(0);
                        }
                    } else if (recycledPackets.size() > 0) {
                        Log.v("console", "Recycle element !!!");
                        byte[] data = (byte[]) recycledPackets.get(0);
                        if (data != null) {
                            handleMessage(data);
                        }

                        // A retried packet is removed whether or not the element now exists, so
                        // each deferred packet gets exactly one retry.
                        if (recycledPackets.size() > 0) {
                            recycledPackets.remove(0);
                        }
                    } else {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        })).start();
    }

    /**
     * Port used by the channel taken in connect and by LearnClient's own connection.
     */
    public static Integer getEnumeratePort() {
        return 4003;
    }

    public static byte[] getEnumerateTram() {
        // Builds ACTION=DISCOVER from the keywords' own toString values, whereas the other
        // messages here go through RemoteCommand.fromKeyword.
        return (ProtocolKeyword.ACTION + "=" + ProtocolKeyword.DISCOVER).getBytes();
    }

    /**
     * Sends ACTION=UPDATE_ELEMENT with the element's id, page, value and type. It adds an EVENT
     * pair when the element has an event. It adds SLAVE_GROUP, with the group's value as
     * MASTER_VALUE, only when the element has a group and a group id of zero or more. Values are
     * concatenated as their string forms without escaping, and an address that does not resolve is
     * logged with nothing sent.
     */
    @Override
    public void sendState(BaseElement element) {
        String url = RemoteCommand.fromKeyword(ProtocolKeyword.ACTION)
                + "=" + RemoteCommand.fromKeyword(ProtocolKeyword.UPDATE_ELEMENT)
                + "&" + RemoteCommand.fromKeyword(ProtocolKeyword.ID).toString()
                + "=" + element.getId()
                + "&" + RemoteCommand.fromKeyword(ProtocolKeyword.PAGE).toString()
                + "=" + element.getIdPage()
                + "&" + RemoteCommand.fromKeyword(ProtocolKeyword.VALUE).toString()
                + "=" + element.getValue()
                + "&" + RemoteCommand.fromKeyword(ProtocolKeyword.TYPE).toString()
                + "=" + element.getType();

        if (element.getEvent() != null) {
            if (element instanceof BistateButton) {
                url = url + "&" + RemoteCommand.fromKeyword(ProtocolKeyword.EVENT).toString()
                        + "=" + element.getEvent();
            } else {
                // If building the event part throws for a non-bistate element, the method returns
                // and nothing at all is sent.
                try {
                    url = url + "&" + RemoteCommand.fromKeyword(ProtocolKeyword.EVENT).toString()
                            + "=" + element.getEvent();
                } catch (Exception ex) {
                    return;
                }
            }
        }

        if (element.getGroup() != null && element.getIdGroup() > -1) {
            url = url + "&" + RemoteCommand.fromKeyword(ProtocolKeyword.SLAVE_GROUP)
                    + "=" + element.getIdGroup()
                    + "&" + RemoteCommand.fromKeyword(ProtocolKeyword.MASTER_VALUE)
                    + "=" + element.getGroup().getValue();
        }

        try {
            this.connection.sendPacket(InetAddress.getByName(this.getAddress()), url.getBytes());
        } catch (UnknownHostException ex) {
            Log.e("console error", Log.getStackTraceString(ex));
        }
    }

    /**
     * Splits the message on '&' and each piece on '=', keeping only pieces with exactly two parts;
     * a later pair overwrites an earlier one with the same key. A Y value is first normalised
     * through parseInt, so "007" becomes "7", and a non-number throws NumberFormatException out of
     * this method. Values are stored as a RemoteCommand when findOrCreate gives one and the key is
     * not NAME, otherwise as the raw string. Messages without a RemoteCommand ACTION are dropped.
     */
    public void handleMessage(byte[] data) {
        RemoteControlFragment fragment = (RemoteControlFragment) ((FragmentActivity) this.context).getSupportFragmentManager().findFragmentByTag("pages_fragment");

        int page = -1;
        HashMap vars = new HashMap();
        String[] commands = new String(data, Charset.defaultCharset()).split("&");
        for (String command : commands) {
            String[] params = command.split("=");
            if (params.length == 2) {
                if (RemoteCommand.findOrCreate(params[0]).equals(RemoteCommand.fromKeyword(ProtocolKeyword.Y)) && params[1] != null) {
                    params[1] = String.valueOf(Integer.parseInt(params[1]));
                }

                if (RemoteCommand.findOrCreate(params[1]) != null && !params[0].equalsIgnoreCase(ProtocolKeyword.NAME.toString())) {
                    vars.put(RemoteCommand.findOrCreate(params[0]), RemoteCommand.findOrCreate(params[1]));
                } else {
                    vars.put(RemoteCommand.findOrCreate(params[0]), params[1]);
                }
            }
        }

        Object action = vars.get(RemoteCommand.fromKeyword(ProtocolKeyword.ACTION));
        if (action == null) {
            return;
        }

        if (!(action instanceof RemoteCommand)) {
            return;
        }

        RemoteCommand commandAction = (RemoteCommand) action;

        // -1 stands for a missing ID and is used only in the log lines below.
        int id = vars.get(RemoteCommand.fromKeyword(ProtocolKeyword.ID)) == null ? -1 : Integer.parseInt((String) vars.get(RemoteCommand.fromKeyword(ProtocolKeyword.ID)));
        if (commandAction.equals(RemoteCommand.fromKeyword(ProtocolKeyword.ADD_ELEMENT))) {
            if (this.renderer != null) {
                this.renderer.onAddElement(vars);
            }
        } else if (commandAction.equals(RemoteCommand.fromKeyword(ProtocolKeyword.REMOVE_ELEMENT))) {
            if (this.renderer != null) {
                this.renderer.onRemoveElement(vars);
            }
        } else if (commandAction.equals(RemoteCommand.fromKeyword(ProtocolKeyword.SET_LAYER))) {
            // The renderer sees the message first; then the element with this ID on PAGE is
            // updated directly. PAGE stays -1 when it is absent or not numeric, and that -1 is
            // passed to the registry lookup as is.
            if (this.renderer != null) {
                this.renderer.onSetLayer(vars);
            }

            if (vars.get(RemoteCommand.fromKeyword(ProtocolKeyword.ID)) == null) {
                return;
            }

            if (vars.get(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE)) != null) {
                try {
                    page = Integer.parseInt((String) vars.get(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE)));
                } catch (Exception ex) {
                    Log.e("error", Log.getStackTraceString(ex));
                }
            }

            BaseElement el = ElementRegistry.getInstance().findElement(Integer.parseInt((String) vars.get(RemoteCommand.fromKeyword(ProtocolKeyword.ID))), page);
            if (el != null) {
                el.loadProperties(vars);
            } else if (this.renderer != null) {
                // A miss on the first attempt, while the packet is still at the head of
                // pendingPackets, defers it to recycledPackets. Because recycled packets wait
                // until the pending queue is empty, an ADD_ELEMENT that arrives later can create
                // the element first. A miss on the retry is only logged, and nothing is deferred
                // when no renderer is set.
                if (this.pendingPackets.contains(data)) {
                    Log.v("console", id + " : Need to recycle element !!!");
                    recycledPackets.add(data);
                } else {
                    Log.v("console", id + " : No element exist!!!");
                }
            }
        } else if (commandAction.equals(RemoteCommand.fromKeyword(ProtocolKeyword.ADD_PAGE))) {
            if (this.renderer != null) {
                this.renderer.onAddPage(vars);
            }
        } else if (commandAction.equals(RemoteCommand.fromKeyword(ProtocolKeyword.REMOVE_PAGE))) {
            if (this.renderer != null) {
                this.renderer.onRemovePage(vars);
            }
        } else if (commandAction.equals(RemoteCommand.fromKeyword(ProtocolKeyword.SET_PAGE_LAYER))) {
            if (this.renderer != null) {
                this.renderer.onSetPageLayer(vars);
            }
        } else if (commandAction.equals(RemoteCommand.fromKeyword(ProtocolKeyword.CLEAR_SCREEN))) {
            if (this.renderer != null) {
                this.renderer.onClearScreen(vars);
            }
        } else if (commandAction.equals(RemoteCommand.fromKeyword(ProtocolKeyword.DONE))) {
            if (this.renderer != null) {
                this.renderer.onDone(vars);
            }
        } else if (commandAction.equals(RemoteCommand.fromKeyword(ProtocolKeyword.REFRESH))) {
            if (this.renderer != null) {
                this.renderer.onRefresh(vars);
            }
        } else if (commandAction.equals(RemoteCommand.fromKeyword(ProtocolKeyword.OBJECT_COUNT))) {
            Integer.parseInt(vars.get(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE)).toString());
            if (this.renderer != null) {
                this.renderer.onObjectCount(Integer.parseInt((String) vars.get(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE))));
            }
        } else if (commandAction.equals(RemoteCommand.fromKeyword(ProtocolKeyword.UPDATE_ELEMENT))) {
            // Uses the same ID and PAGE lookup as SET_LAYER, but with no renderer call and no
            // retry, so an update for an unknown element is dropped.
            if (vars.get(RemoteCommand.fromKeyword(ProtocolKeyword.ID)) == null) {
                return;
            }

            if (vars.get(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE)) != null) {
                try {
                    page = Integer.parseInt((String) vars.get(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE)));
                } catch (Exception ex) {
                    Log.e("error", Log.getStackTraceString(ex));
                }
            }

            BaseElement el = ElementRegistry.getInstance().findElement(Integer.parseInt((String) vars.get(RemoteCommand.fromKeyword(ProtocolKeyword.ID))), page);
            if (el != null) {
                el.loadProperties(vars);
            }
        } else {
            Log.w("console", "Unknow action : " + commandAction);
        }
    }

    @Override
    public void onImageLoaded(byte[] data, URL url) {
        // Decodes the loaded bytes with 100 and 100 as size arguments; when decoding gives no
        // bitmap, the URL is cleared.
        this.bitmap = BitmapDecoder.decode(data, 100, 100);
        if (this.bitmap == null)
            this.url = null;
    }

    @Override
    public void onValueChanged(Object key, BaseElement element, SettingView settings) {

    }

    /**
     * Only queues the packet; parsing happens on the loop thread. Packets are dropped when the
     * context is not a FragmentActivity, or when the sender's numeric address differs, ignoring
     * case, from this driver's address.
     */
    @Override
    public void onReceived(InetAddress address, byte[] data) {
        if(!(this.context instanceof FragmentActivity)) {
            return;
        }

        if(!this.address.equalsIgnoreCase(address.getHostAddress())) {
            return;
        }

        this.pendingPackets.add(data);
    }

    @Override
    public void onOpened() {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void stop() {
        // EXIT is sent before the connection is closed because it travels over that connection.
        // Setting stopped afterwards ends the loop after the message in progress or within one 200
        // ms sleep.
        String url = RemoteCommand.fromKeyword(ProtocolKeyword.ACTION)
                + "=" + RemoteCommand.fromKeyword(ProtocolKeyword.EXIT);
        Log.d("console", "SEND stop : " + url);

        try {
            this.connection.sendPacket(InetAddress.getByName(this.address), url.getBytes());
        } catch (UnknownHostException ex) {
            Log.e("console", Log.getStackTraceString(ex));
        }

        this.connection.close();

        stopped = true;
    }

    @Override
    public boolean connect() {
        // As its siblings do, it stops discovery before it takes the port's connection.
        DeviceDiscovery.getInstance().stop();
        // The loop is started before the channel exists, which is harmless because the queue is
        // still empty. The channel is then given this driver, whose onReceived fills the queue;
        // each call to connect starts another loop thread.
        this.startPacketLoop();

        this.connection = ConnectionFactory.getInstance().getChannel(getEnumeratePort());
        this.connection.setDriver(this);
        this.connection.setTimeout(0);

        return true;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getDriverName() {
        return "Auto";
    }

    @Override
    public ArrayList getOptions(BaseElement element) {
        // Returns null, unlike the empty lists of DemoServer and LearnClient, so callers must
        // check for null.
        return null;
    }

    @Override
    public RemoteCommand resolveTemplate(BaseElement element, RemoteCommand command) {
        return null;
    }

    @Override
    protected void createElementTypes(Context context) {
        // Same five groups, keyed 0 to 4, as DemoServer: two, two, two, three and two element
        // types.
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

    /**
     * Sends ACTION=READY with WIDTH and HEIGHT set to the default display's current size in
     * pixels; a 1080 by 1920 screen sends WIDTH=1080 and HEIGHT=1920. If the address does not
     * resolve, the error is logged and nothing is sent. It needs connect to have run first for the
     * connection.
     */
    @Override
    public void release() {
        boolean isActivity = context instanceof FragmentActivity;

        InetAddress target = null;
        try {
            target = InetAddress.getByName(this.address);
        } catch (UnknownHostException ex) {
            Log.e("console error", Log.getStackTraceString(ex));
        }

        // Get screen size
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int deviceWidth = size.x;
        int deviceHeight = size.y;

        String url = RemoteCommand.fromKeyword(ProtocolKeyword.ACTION)
                + "=" + RemoteCommand.fromKeyword(ProtocolKeyword.READY)
                + "&" + RemoteCommand.fromKeyword(ProtocolKeyword.WIDTH)
                + "=" + deviceWidth
                + "&" + RemoteCommand.fromKeyword(ProtocolKeyword.HEIGHT)
                + "=" + deviceHeight;

        Log.d("console", "SEND to " + this.getAddress() + " : " + url);

        if(target != null) {
            this.connection.sendPacket(target, url.getBytes());
        }
    }
}
