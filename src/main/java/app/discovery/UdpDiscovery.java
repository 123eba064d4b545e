/*
 * Looks for peers on the local network by broadcasting an enumeration frame over UDP for each
 * target class. startDiscovery reads each class's frame and port by reflection into enumerateInfo.
 * A background thread then takes each class in turn: it gets the port's Connection from
 * ConnectionFactory and attaches this object and the caller's answer handler as drivers. It
 * resends the frame until onReceived hears it back from this device's own Wi-Fi address,
 * stopDiscovery is called, or 500 ms pass. The volatile flags searching and stopped, plus
 * lastTram, carry state between that thread and the callbacks.
 */
package app.discovery;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import app.network.Connection;
import app.network.Driver;
import lordaZa.project.network.NetworkException;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public class UdpDiscovery implements Driver {

    /**
     * Keys of each target's map in enumerateInfo; registerTargets writes only ENUM_TRAM and
     * ENUM_PORT.
     */
    enum ConfigKey {
        ENUM_TRAM, ENUM_PORT, ENUM_ANSWER_METHOD
    }

    private static UdpDiscovery instance;
    private Context context;
    /**
     * Target classes of the current run, cleared and refilled by startDiscovery; it is also the
     * monitor that keeps registration from overlapping a running send loop.
     */
    private ArrayList foundClasses;
    /**
     * Maps a target class to its ConfigKey map and is never cleared, so each class's frame and
     * port are read by reflection only the first time it is registered.
     */
    private HashMap enumerateInfo;
    private DiscoveryListener listener;
    /**
     * Frame most recently sent, which onReceived compares against incoming payloads.
     */
    private byte[] lastTram;
    /**
     * True while the send loop for one class runs; startDiscovery returns early while it is set.
     */
    private volatile boolean searching;
    private volatile boolean stopped;

    private UdpDiscovery(Context context) {
        this.context = context;
        foundClasses = new ArrayList();
        enumerateInfo = new HashMap();
    }

    /**
     * Returns the first broadcast address found on any non-loopback interface, or null when none
     * has one; SocketException from the interface queries propagates to the caller.
     */
    private static String getBroadcastAddress() throws SocketException {
        // The setting lordaZa.broadcastAddress points discovery at one address of this machine.
        if (System.getProperty("lordaZa.broadcastAddress") != null)
            return System.getProperty("lordaZa.broadcastAddress");
        System.setProperty("java.net.preferIPv4Stack", "true");
        Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
        while (niEnum.hasMoreElements()) {
            NetworkInterface ni = niEnum.nextElement();
            if (!ni.isLoopback()) {
                for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                    InetAddress broadcast = interfaceAddress.getBroadcast();
                    if (broadcast == null) {
                        continue;
                    }
                    return broadcast.toString().substring(1);
                }
            }
        }
        return null;
    }

    /**
     * The context of the first call is kept; contexts passed on later calls are ignored.
     */
    public static UdpDiscovery getInstance(Context context) {
        if (instance == null)
            instance = new UdpDiscovery(context);
        return instance;
    }

    // Reads the enumeration frame and port from each target's static methods via reflection.
    private void registerTargets(Class[] targets) throws NetworkException {
        // Each target must have public static getEnumerateTram returning byte[] and
        // getEnumeratePort returning Integer, called with invoke(null) because no instance exists.
        for (Class itf : targets) {
            if (!foundClasses.contains(itf))
                foundClasses.add(itf);
            if (!enumerateInfo.containsKey(itf)) {
                HashMap localEnumerateInfo;
                try {
                    byte[] frame = (byte[]) itf.getMethod(
                            "getEnumerateTram").invoke(null);
                    // The frame is stored as boxed Bytes; the send thread unboxes it back to
                    // byte[] before each class's round.
                    Byte[] tram = new Byte[frame.length];
                    for (int i = 0; i < frame.length; i++) {
                        tram[i] = frame[i];
                    }
                    Integer port = (Integer) itf.getMethod(
                            "getEnumeratePort").invoke(null);
                    localEnumerateInfo = new HashMap();
                    localEnumerateInfo.put(ConfigKey.ENUM_TRAM, tram);
                    localEnumerateInfo.put(ConfigKey.ENUM_PORT, port);
                    enumerateInfo.put(itf, localEnumerateInfo);
                } catch (NoSuchMethodException ex) {
                    throw new NetworkException(6, "Please create these two methods in your interface :\npublic static byte[] getEnumerateTram()" +
                            "public static Integer getEnumeratePort()");
                } catch (InvocationTargetException ex) {
                    throw new NetworkException(7, "Please create these two methods in your interface :\npublic static byte[] getEnumerateTram()" +
                            "public static Integer getEnumeratePort()");
                } catch (IllegalAccessException ex) {
                    throw new NetworkException(8, "Please create these two methods in your interface :\npublic static byte[] getEnumerateTram()" +
                            "public static Integer getEnumeratePort()");
                }
            }
        }
    }

    @Override
    public void onReceived(InetAddress remoteIP, byte[] payload) {
        // Gets this device's own Wi-Fi address to recognise its own broadcast coming back.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        // The Wi-Fi address is stored little-endian in an int.
        String ipAddress = ((ip & 0xff) + "." + ((ip >> 8) & 0xff) + "."
                + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff));
        // For example ip 0x0100A8C0 gives 192.168.0.1. Only the first 8 bytes of lastTram and
        // payload are compared, since wrap limits each buffer to those 8, so both arrays need at
        // least 8 bytes.
        if (ipAddress.equals(remoteIP.getHostAddress())
                && ByteBuffer.wrap(lastTram, 0, 8).equals(ByteBuffer.wrap(payload, 0, 8))) {
                // The send loop sees this at its next check, up to about 100 ms later.
                searching = false;
        }
    }

    /**
     * Discovery state depends only on sends and received packets, so opening and closing need no
     * action here.
     */
    @Override
    public void onOpened() {

    }

    @Override
    public void onClosed() {

    }

    /**
     * Ends the rounds at the current target, leaving its connection open.
     */
    public void stopDiscovery() {
        stopped = true;
    }

    /**
     * Fires onDiscoveryStart and registers the targets on the caller's thread, so reflection
     * errors surface here as NetworkException. It then fires onRoundStart and does all sending on
     * a new thread, which fires onDiscoveryEnd after the last class or after a stop.
     */
    public void startDiscovery(DiscoveryListener listener, final Driver answerHandler, final Class... targets) throws NetworkException {
        if (searching)
            return;
        this.listener = listener;
        stopped = false;
        if (this.listener != null)
            this.listener.onDiscoveryStart();
        // Waits here if an earlier run's thread still holds foundClasses.
        synchronized (foundClasses) {
            foundClasses.clear();
            registerTargets(targets);
        }
        if (this.listener != null) {
            this.listener.onRoundStart();
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // This default applies when getBroadcastAddress throws or finds no broadcast address.
                String address = "255.255.255.255";
                try {
                    String found = getBroadcastAddress();
                    if (found != null)
                        address = found;
                } catch (SocketException ex) {

                }
                // The lock is held for the whole run, so a later startDiscovery cannot re-register
                // targets until this run finishes.
                synchronized (foundClasses) {
                    for (Object o : foundClasses) {
                        Class itf = (Class) o;
                        HashMap enumerateInfo = (HashMap) UdpDiscovery.this.enumerateInfo.get(itf);
                        Byte[] boxedTram = (Byte[]) enumerateInfo.get(ConfigKey.ENUM_TRAM);
                        byte[] enumerateTram = new byte[boxedTram.length];
                        for (int i = 0; i < boxedTram.length; i++) {
                            enumerateTram[i] = boxedTram[i];
                        }
                        // Targets sharing a port share one cached Connection from
                        // ConnectionFactory.
                        Connection channel = ConnectionFactory.getInstance().getChannel(
                                (Integer) enumerateInfo.get(ConfigKey.ENUM_PORT));
                        channel.setDriver(UdpDiscovery.this);
                        channel.setDriver(answerHandler);
                        channel.setTimeout(0);
                        // elapsedRealtime is monotonic, so changes to the wall clock do not
                        // stretch or cut the 500 ms window.
                        long time = SystemClock.elapsedRealtime();
                        // Resend the frame every 100 ms until an answer arrives or 500 ms pass.
                        while (true) {
                            // Set again on every pass. Passes start at about 0, 100, 200, 300 and
                            // 400 ms, and the check after the fifth sleep sees about 500 ms and
                            // ends the loop, so each class gets at most about five sends.
                            searching = true;
                            lastTram = enumerateTram;
                            try {
                                channel.send(InetAddress.getByName(address),
                                        (Integer) enumerateInfo.get(ConfigKey.ENUM_PORT),
                                        enumerateTram);

                            } catch (UnknownHostException ex) {
                                Log.e("SDK error", Log.getStackTraceString(ex));
                            }
                            try {
                                // An interrupt is ignored and the loop carries on to its exit
                                // check.
                                Thread.sleep(100);
                            } catch (InterruptedException ex) {

                            }
                            if (!searching || stopped || SystemClock.elapsedRealtime() - time >= 500) {
                                break;
                            }
                        }
                        // Cleared so the next class starts fresh and a later startDiscovery is not
                        // blocked by the guard.
                        searching = false;
                        // Once stopped, the port's connection belongs to the driver that stopped it.
                        if (stopped)
                            break;
                        // Each class's connection is closed before moving to the next, unless the
                        // run was stopped.
                        channel.close();
                    }
                    // Runs on the background thread while foundClasses is still locked.
                    if (UdpDiscovery.this.listener != null) {
                        UdpDiscovery.this.listener.onDiscoveryEnd();
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

}
