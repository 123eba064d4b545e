package app.network;

import java.net.InetAddress;

/**
 * The receiver of one Connection: a packet arrived, the connection opened, it closed.
 */
public interface Driver {
    /**
     * Called on the Connection's receiver thread, with a copy that holds only the packet's bytes.
     */
    void onReceived(InetAddress remoteIP, byte[] payload);

    void onOpened();

    void onClosed();
}
