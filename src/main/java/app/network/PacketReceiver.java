/*
 * Classifies one discovery reply per task run and reports the resulting driver to a
 * ClientListener. Binary replies are matched by their first eight bytes against three device
 * signatures, and they must carry the expected flag pair in bytes 8 and 9; their label comes from
 * bytes 10 onward. Anything else is parsed as an ampersand-separated key=value message, whose
 * ALIVE action yields a RemoteServerClient or, in learn mode, a LearnClient. A lock shared by all
 * instances lets one classification run at a time.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;

import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;
import java.util.jar.Attributes;

public class PacketReceiver extends AsyncTask {
    /**
     * Static and created by the first constructor call, so every task, whatever its listener,
     * serializes on this one lock.
     */
    private static ReentrantLock packetLock;
    /**
     * Keeps the first context ever passed in; later instances ignore their own context and build
     * every driver with this one.
     */
    private static Context appContext;

    private ClientListener listener;

    /**
     * Flag pair required after the StickRemote and SiudiDriver signatures; expectedFlagsB is the
     * pair required after the Stick3Device prefix.
     */
    private static byte[] expectedFlagsA = {(byte) 0xC9, 0x00};
    private static byte[] expectedFlagsB = {0x01, 0x00};

    public PacketReceiver(Context context, ClientListener listener) {
        this.listener = listener;

        if (PacketReceiver.packetLock == null) {
            PacketReceiver.packetLock = new ReentrantLock();
        }

        if (PacketReceiver.appContext == null) {
            PacketReceiver.appContext = context;
        }
    }

    /**
     * Expects params[0] as the sender's InetAddress and params[1] as the raw packet bytes. It
     * returns true on null input, on interruption, or after reporting a binary device. It returns
     * false for a rejected packet and after every text message, even one that found a client.
     */
    @Override
    protected Boolean doInBackground(Object[] params) {
        InetAddress client = (InetAddress) params[0];
        byte[] packetData = (byte[]) params[1];
        if (packetData == null || client == null) {
            return true;
        }

        try {
            PacketReceiver.packetLock.lockInterruptibly();

            // Bytes 0-7 identify the device family, bytes 8-9 carry its flags
            byte[] flags = null;
            byte[] prefix = null;
            // Packets of nine bytes or fewer leave prefix null, so no signature can match and they
            // fall through to text parsing.
            if (packetData.length > 9) {
                flags = new byte[]{packetData[8], packetData[9]};
                ByteBuffer magic = ByteBuffer.allocate(8);
                magic.put(packetData, 0, 8);
                prefix = magic.array();
            }
            BaseDriver dev = null;
            if (Arrays.equals(prefix, StickRemote.MAGIC)) {
                dev = new StickRemote(PacketReceiver.appContext, client);
                // Type
                if (packetData.length > 31) {
                    // Bytes 30 and 31 are read as a little-endian short and divided by 100; for
                    // example 0xF4 at 30 and 0x01 at 31 give 0x01F4 = 500, so the type is 5.
                    byte[] typeBytes = new byte[]{packetData[31], packetData[30]};
                    dev.setType((short) (ByteBuffer.wrap(typeBytes).getShort() / 100));
                }

                // The device object is already built, but a wrong flag pair rejects the packet
                // without reporting it.
                if (!Arrays.equals(flags, expectedFlagsA)) {
                    return false;
                }
            } else if (Arrays.equals(prefix, SiudiDriver.signature)) {
                dev = new SiudiDriver(PacketReceiver.appContext, client);

                if (!Arrays.equals(flags, expectedFlagsA)) {
                    return false;
                }
            } else if (Arrays.equals(prefix, Stick3Device.ENUMERATE_PREFIX)) {
                dev = new Stick3Device(PacketReceiver.appContext, client);
                if (!Arrays.equals(flags, expectedFlagsB)) {
                    return false;
                }
            } else {
                Attributes attributes = new Attributes();
                String[] commands = new String(packetData, Charset.defaultCharset()).split("&");
                for (String command : commands) {
                    String[] pair = command.split("=");

                    if (pair.length == 2 && pair[0] != null && pair[1] != null) {
                        try {
                            // Attributes.putValue throws IllegalArgumentException for keys that
                            // are not valid attribute names; such pairs are skipped, as are pieces
                            // that do not split into exactly two parts.
                            attributes.putValue(pair[0], pair[1]);
                        } catch (IllegalArgumentException ex) {

                        }
                    }
                }

                String command = attributes.getValue(RemoteCommand.fromKeyword(ProtocolKeyword.ACTION).toString());
                if (command == null) {
                    return false;
                }

                // Only ALIVE is acted on. LEARN_MODE equal to "1" gives a LearnClient, any other
                // LEARN_MODE value reports nothing, and no LEARN_MODE gives a plain
                // RemoteServerClient.
                if (command.equalsIgnoreCase(RemoteCommand.fromKeyword(ProtocolKeyword.ALIVE).toString())) {
                    if (attributes.getValue(RemoteCommand.fromKeyword(ProtocolKeyword.LEARN_MODE).toString()) != null) {
                        if (attributes.getValue(RemoteCommand.fromKeyword(ProtocolKeyword.LEARN_MODE).toString()).equalsIgnoreCase("1")) {
                            LearnClient learnClient = new LearnClient(PacketReceiver.appContext, client, attributes);
                            listener.onClientFound(learnClient, client);
                        }
                    } else {
                        listener.onClientFound(new RemoteServerClient(PacketReceiver.appContext, client, attributes), client);
                    }
                }

                // Clearing dev sends the text branch to the dev == null exit, so the binary label
                // code below never runs for text packets.
                packetData = null;
                dev = null;
            }

            if (dev == null) {
                return false;
            }

            // The label is bytes 10 up to the first zero byte, nine bytes at most (indices 10 to
            // 18). A zero at index 14 gives four bytes; a 30-byte packet with no zero gives nine;
            // a 12-byte packet with no zero gives two.
            int limit = Math.min(19, packetData.length);
            int length = Math.max(0, limit - 10);
            for (int i = 10; i < limit; i++) {
                if (packetData[i] == 0) {
                    length = i - 10;
                    break;
                }
            }

            dev.setLabel(new String(packetData, 10, length, Charset.defaultCharset()));

            if (listener != null) {
                this.listener.onClientFound(dev, client);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The check covers an interrupt while waiting in lockInterruptibly: the lock was then
            // never acquired, and unlock would throw IllegalMonitorStateException.
            if (PacketReceiver.packetLock.isHeldByCurrentThread())
                PacketReceiver.packetLock.unlock();
        }

        return true;
    }

    public interface ClientListener {
        void onClientFound(BaseDriver dev, InetAddress client);
    }

}
