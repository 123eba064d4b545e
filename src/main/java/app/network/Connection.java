package app.network;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * One UDP endpoint bound to a port. It receives on a background thread into its Driver and sends
 * datagrams; after close() the next setTimeout or send opens the socket again.
 */
public class Connection {
    private final int port;
    private DatagramSocket socket;
    /**
     * Can change at any time through setDriver; the receive loop reads it afresh for every packet.
     */
    private Driver driver;
    private Thread receiver;

    public Connection(int port) {
        this.port = port;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    /**
     * Synchronized so concurrent callers share one socket. A closed socket is replaced, which is
     * how close() is undone.
     */
    private synchronized DatagramSocket open() throws SocketException {
        if (socket == null || socket.isClosed()) {
            // Created unbound so reuse-address is set before bind; its effect once the socket is
            // bound is undefined.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            // Binds the port on every local address, so broadcasts to it arrive too.
            socket.bind(new InetSocketAddress(port));
        }
        return socket;
    }

    /**
     * Starts receiving into the driver; timeout is the socket's read timeout in ms, 0 for none.
     */
    public synchronized void setTimeout(int timeout) {
        final DatagramSocket listening;
        try {
            listening = open();
            // Applied even when a receiver already runs, so the new timeout takes effect on the
            // live loop.
            listening.setSoTimeout(timeout);
        } catch (SocketException ex) {
            Log.e("Connection", Log.getStackTraceString(ex));
            return;
        }
        // A second call ends here: it starts no new thread and sends no second onOpened.
        if (receiver != null && receiver.isAlive())
            return;
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive(listening);
            }
        });
        // Daemon, so a receive that blocks never keeps the process from ending.
        receiver.setDaemon(true);
        receiver.start();
        if (driver != null)
            driver.onOpened();
    }

    private void receive(DatagramSocket listening) {
        // 65535 bytes holds the largest UDP datagram; the same buffer is reused for every packet.
        byte[] buffer = new byte[65535];
        while (!listening.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                listening.receive(packet);
            } catch (SocketTimeoutException ex) {
                continue;
            } catch (IOException ex) {
                break;
            }
            // Read once so the null check and the call use the same driver.
            Driver current = driver;
            if (current != null)
                current.onReceived(packet.getAddress(), Arrays.copyOf(packet.getData(), packet.getLength()));
        }
    }

    /**
     * Opens the socket if it is closed but starts no receiver, so replies stay unread until
     * setTimeout.
     */
    public void send(InetAddress address, int port, byte[] data) {
        try {
            open().send(new DatagramPacket(data, data.length, address, port));
        } catch (IOException ex) {
            Log.e("Connection", Log.getStackTraceString(ex));
        }
    }

    /**
     * Sends to this connection's own port.
     */
    public void sendPacket(InetAddress address, byte[] data) {
        send(address, port, data);
    }

    public synchronized void close() {
        if (socket != null)
            socket.close();
        // Cleared so the next setTimeout starts a fresh thread; the old one exits on the closed
        // socket.
        receiver = null;
        if (driver != null)
            driver.onClosed();
    }
}
