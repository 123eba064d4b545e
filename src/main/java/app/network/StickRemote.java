package app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import app.remote.DeviceDiscovery;
import app.remote.RemoteCommand;
import app.res.DrawableIds;
import app.result.BoolFlag;
import app.result.BoolValue;
import app.result.ErrorResult;
import app.settings.view.SettingView;
import app.ui.ElementType;
import download.DownloadThread;
import events.DismissProgressEvent;
import events.SecretRefusedEvent;
import lordaZa.project.elements.BaseElement;

import org.greenrobot.eventbus.EventBus;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Driver of a StickRemote device. Every frame starts with MAGIC and a command byte at index 8:
 * discovery is answered with flags C9 00, the name from byte 10 and the type in bytes 30-31. The
 * device asks for a secret: KEEP_ALIVE carries it, ACCEPTED answers with the port of the layout it
 * serves over HTTP (0 for none), REFUSED asks again; after each ACCEPTED the next keep-alive
 * follows TIMEOUT ms later, until stop() or release(). A keep-alive that gets no answer in TIMEOUT
 * ms, or an answer that is not a StickRemote frame, is an error that leads to reconnect(). The
 * events that tell the screen all this are posted on the UI thread.
 */
public class StickRemote extends BaseDriver implements Driver, Parcelable {

    /**
     * Eight bytes long, so the command byte sits at index 8, right after it.
     */
    public static final byte[] MAGIC = {'S', 't', 'i', 'c', 'k', 'R', 'm', 't'};
    /**
     * Used for discovery, for every frame sent and for the local channel; a change affects all
     * instances.
     */
    public static int enumeratePort = 2430;
    static final byte KEEP_ALIVE = 'K';
    static final byte ACCEPTED = 'A';
    static final byte REFUSED = 'R';
    static final byte STATE = 'S';
    static final byte DISCOVERY_ANSWER = (byte) 0xC9;
    /**
     * Used both as the wait for an answer and as the gap between keep-alives, in ms.
     */
    static long TIMEOUT = 2000;

    /**
     * Static because CREATOR has no Context; a parcel can be read only after some StickRemote was
     * built in this process.
     */
    private static Context appContext;
    private Connection connection;
    private String secret;
    private boolean downloaded;
    /**
     * Volatile: written by callers and read on the timer and receiver threads.
     */
    private volatile boolean reconnecting;
    /**
     * At most one answer is awaited; expectAnswer replaces the wait and answered claims it.
     */
    private TimerTask pending;
    private TimerTask nextKeepAlive;
    /**
     * Daemon timer whose single thread runs the timeouts and keep-alives one at a time. After
     * release() any new schedule throws IllegalStateException.
     */
    private final Timer timer = new Timer(true);

    /**
     * Starts enabled and connected; onReceived matches replies against this address text.
     */
    public StickRemote(Context context, InetAddress source) {
        super(context, source.getHostAddress(), null);
        appContext = context.getApplicationContext();
        enabled = true;
        setAddress(source.getHostAddress());
        markConnected();
    }

    public static Integer getEnumeratePort() {
        return enumeratePort;
    }

    /**
     * Discovery frame: MAGIC followed by two zero bytes.
     */
    public static byte[] getEnumerateTram() {
        // copyOf pads with zeros, giving 10 bytes: MAGIC, then 0 as the command and 0 as the flag.
        return Arrays.copyOf(MAGIC, MAGIC.length + 2);
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Sends the secret; with none known yet it asks the user for one first.
     */
    public void keepAlive() {
        if (secret == null) {
            post(new BoolFlag(false));
            return;
        }
        // Armed before sending so an answer that arrives at once finds the wait set; otherwise
        // answered() would drop it.
        expectAnswer();
        send(KEEP_ALIVE, secret.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Opens the connection again and sends the discovery frame; the answer, or its absence,
     * is posted as a BoolValue.
     */
    public void reconnect() {
        // Set before the wait is armed so that a timeout is posted as BoolValue(false), not as an
        // error.
        reconnecting = true;
        stop();
        // Takes the channel again; setTimeout reopens the socket that stop() closed.
        connect();
        expectAnswer();
        try {
            // Sent straight to the device's address, not broadcast.
            connection.send(InetAddress.getByName(getAddress()), enumeratePort, getEnumerateTram());
        } catch (UnknownHostException ex) {
            Log.e("StickRemote", Log.getStackTraceString(ex));
        }
    }

    /**
     * Events reach their subscribers on the UI thread, behind what that thread queues while the
     * answer is on its way, such as the dismissal of the dialog that sent the frame.
     */
    private void post(final Object event) {
        final Handler ui = new Handler(Looper.getMainLooper());
        ui.post(new Runnable() {
            @Override
            public void run() {
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event);
                    }
                });
            }
        });
    }

    private synchronized void expectAnswer() {
        if (pending != null)
            pending.cancel();
        pending = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread. The flag is cleared so the next missing answer counts
                // as an error.
                if (reconnecting) {
                    reconnecting = false;
                    post(new BoolValue(false));
                } else {
                    post(new ErrorResult(ErrorResult.ErrorType.TIMEOUT));
                }
            }
        };
        timer.schedule(pending, TIMEOUT);
    }

    /**
     * Runs keepAlive on the timer thread TIMEOUT ms later, and that keepAlive arms a new wait.
     */
    private synchronized void keepAliveLater() {
        nextKeepAlive = new TimerTask() {
            @Override
            public void run() {
                keepAlive();
            }
        };
        timer.schedule(nextKeepAlive, TIMEOUT);
    }

    /**
     * Returns true once per expectAnswer: the first call claims the wait, and later ones return
     * false until it is armed again.
     */
    private synchronized boolean answered() {
        if (pending == null)
            return false;
        pending.cancel();
        pending = null;
        return true;
    }

    private void send(byte command, byte[] payload) {
        // Layout: MAGIC, the command at 8, zero at 9, the payload from 10. A 3-byte payload gives
        // a 13-byte frame.
        byte[] frame = Arrays.copyOf(MAGIC, MAGIC.length + 2 + payload.length);
        frame[8] = command;
        System.arraycopy(payload, 0, frame, MAGIC.length + 2, payload.length);
        try {
            connection.send(InetAddress.getByName(getAddress()), enumeratePort, frame);
        } catch (UnknownHostException ex) {
            Log.e("StickRemote", Log.getStackTraceString(ex));
        }
    }

    @Override
    public void onReceived(InetAddress source, byte[] data) {
        // The host is checked first, so a packet from another host never claims the wait;
        // unsolicited packets are dropped.
        if (!source.getHostAddress().equals(getAddress()) || !answered())
            return;
        // The wait is already claimed here, so a malformed answer ends it with this error instead
        // of a timeout.
        if (data.length < 10 || !Arrays.equals(Arrays.copyOf(data, 8), MAGIC)) {
            post(new ErrorResult(ErrorResult.ErrorType.WRONG_PORT));
            return;
        }
        if (reconnecting) {
            reconnecting = false;
            // During reconnect any StickRemote frame counts as the answer; only DISCOVERY_ANSWER
            // at byte 8 counts as found.
            post(new BoolValue(data[8] == DISCOVERY_ANSWER));
        } else if (data[8] == REFUSED) {
            post(new SecretRefusedEvent());
        } else if (data[8] == ACCEPTED) {
            // Scheduled before the download check, so keep-alives continue after the layout is
            // fetched.
            keepAliveLater();
            // The flag is never cleared, so the layout is fetched at most once per instance.
            if (downloaded)
                return;
            downloaded = true;
            // The port is big-endian in bytes 10-11: 0x1F 0x90 gives 8080. A frame under 12 bytes
            // gives 0.
            int port = data.length > 11 ? (data[10] & 0xff) << 8 | (data[11] & 0xff) : 0;
            if (port == 0) {
                post(new DismissProgressEvent());
                return;
            }
            try {
                // The layout path on the device is always /layout.xml on the port just read.
                setUrl(new URL("http", getAddress(), port, "/layout.xml"));
                DownloadThread.getInstance().download(getUrl());
            } catch (java.net.MalformedURLException ex) {
                Log.e("StickRemote", Log.getStackTraceString(ex));
            }
        }
    }

    @Override
    public void onOpened() {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void sendState(BaseElement element) {
        // The payload is name=value as UTF-8. No answer is awaited, so no timeout follows a state
        // frame.
        send(STATE, (element.getName() + "=" + element.getValue()).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public void onValueChanged(Object object, BaseElement element, SettingView view) {

    }

    @Override
    public synchronized void stop() {
        // Cancels the scheduled keep-alive so none is sent after stop.
        if (nextKeepAlive != null)
            nextKeepAlive.cancel();
        answered(); // no longer waits for the last keep-alive's answer
        if (connection != null)
            connection.close();
    }

    @Override
    public boolean connect() {
        // Discovery is stopped before this remote takes the channel on enumeratePort.
        DeviceDiscovery.getInstance().stop();
        connection = app.discovery.ConnectionFactory.getInstance().getChannel(enumeratePort);
        connection.setDriver(this);
        // 0 means no read timeout: the receiver blocks until a packet arrives or the socket
        // closes.
        connection.setTimeout(0);
        return true;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getDriverName() {
        // The eight MAGIC characters as text.
        return new String(MAGIC);
    }

    @Override
    public ArrayList getOptions(BaseElement element) {
        return new ArrayList();
    }

    @Override
    public RemoteCommand resolveTemplate(BaseElement element, RemoteCommand command) {
        return null;
    }

    @Override
    public void release() {
        // Ends the timer thread for good, so any later expectAnswer or keepAliveLater throws
        // IllegalStateException. The connection stays open.
        timer.cancel();
    }

    @Override
    protected void createElementTypes(Context context) {
        // Three groups with keys 0 to 2, each holding two element types.
        types = new SparseArray<ElementType[]>();
        types.put(0, new ElementType[]{
                new ElementType(context, "Button", "Bistate", DrawableIds.bistate),
                new ElementType(context, "Button", "Button", DrawableIds.button)});
        types.put(1, new ElementType[]{
                new ElementType(context, "Slider", "Slider V", DrawableIds.sliderVertical),
                new ElementType(context, "Slider", "Slider H", DrawableIds.sliderHorizontal)});
        types.put(2, new ElementType[]{
                new ElementType(context, "Extra", "Page+", DrawableIds.pagePlus),
                new ElementType(context, "Extra", "Page-", DrawableIds.pageMinus)});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match createFromParcel: address, label, type, secret. The connection and
        // the downloaded flag are not written.
        out.writeString(getAddress());
        out.writeString(getLabel());
        out.writeInt(getType());
        out.writeString(secret);
    }

    public static final Creator<StickRemote> CREATOR = new Creator<StickRemote>() {
        @Override
        public StickRemote createFromParcel(Parcel in) {
            try {
                // A restored remote starts enabled and connected again, but has no connection
                // until connect().
                StickRemote remote = new StickRemote(appContext, InetAddress.getByName(in.readString()));
                remote.setLabel(in.readString());
                // The type travels as an int and is narrowed back to short.
                remote.setType((short) in.readInt());
                remote.setSecret(in.readString());
                return remote;
            } catch (UnknownHostException ex) {
                // The stored address text did not resolve; this is reported as bad parcel data.
                throw new IllegalArgumentException(ex);
            }
        }

        @Override
        public StickRemote[] newArray(int size) {
            return new StickRemote[size];
        }
    };
}
