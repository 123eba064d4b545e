package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;

/**
 * Stand-in, not the real thing: a device on a loopback address and port, answering the frames
 * that reach it directly or through a LoopbackBroadcast. Subclasses say how it answers.
 */
public abstract class StandInDevice implements AutoCloseable {
	protected final DatagramSocket socket;
	protected final String address;

	protected StandInDevice(String address, int port) throws IOException {
		this.address = address;
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(address, port));
		Thread receiver = new Thread(() -> {
			byte[] buffer = new byte[65535];
			while (!socket.isClosed()) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(packet);
				} catch (IOException ex) {
					return;
				}
				onFrame(packet.getSocketAddress(), Arrays.copyOf(packet.getData(), packet.getLength()));
			}
		});
		receiver.setDaemon(true);
		receiver.start();
	}

	/** A frame from the app, sent to this device or to the broadcast address. */
	protected abstract void onFrame(SocketAddress from, byte[] frame);

	protected void reply(SocketAddress to, byte[] frame) {
		try {
			socket.send(new DatagramPacket(frame, frame.length, to));
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public void close() {
		socket.close();
	}
}
