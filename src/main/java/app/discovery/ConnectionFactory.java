/*
 * Keeps one Connection per port number in a single shared instance: getChannel creates a port's
 * Connection on first request under channelLock and returns the cached one afterwards, and
 * releaseAll closes every cached Connection.
 */
package app.discovery;

import android.util.Log;

import app.network.Connection;
import app.network.Driver;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class ConnectionFactory {
    private static ConnectionFactory instance;

    private HashMap channelCache = new HashMap();

    private ReentrantLock cacheLock = new ReentrantLock();

    private HashMap channels = new HashMap();

    private ReentrantLock channelLock = new ReentrantLock();

    private ConnectionFactory() {
    }

    public static ConnectionFactory getInstance() {
        if (instance == null)
            instance = new ConnectionFactory();
        return instance;
    }

    public void releaseAll(Driver driver) {
        for (Object o : channels.values()) {
            Connection c = (Connection) o;
            c.close();
        }
    }

    public Connection getChannel(Integer port) {
        try {
            channelLock.lockInterruptibly();
            // The check and the put both happen while channelLock is held, so two threads asking
            // for the same port share one Connection.
            if (!channels.containsKey(port)) {
                channels.put(port, new Connection(port));
            }
        } catch (InterruptedException ex) {
            Log.e("error", Log.getStackTraceString(ex));
        } finally {
            // An interrupted lockInterruptibly never acquired the lock, and unlocking it would
            // throw IllegalMonitorStateException.
            if (channelLock.isHeldByCurrentThread())
                channelLock.unlock();
        }
        return (Connection) channels.get(port);
    }
}
