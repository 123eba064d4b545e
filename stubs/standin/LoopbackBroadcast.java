package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the LAN's broadcast address: the app's discovery frames sent to this loopback
 * address and port reach every stand-in device added to it, as a broadcast reaches every device.
 * The app is pointed here by the system property lordaZa.broadcastAddress.
 */
public class LoopbackBroadcast implements AutoCloseable {
	public static final String ADDRESS = "127.0.0.2";
	private final DatagramSocket socket;
	private final List<StandInDevice> devices = new CopyOnWriteArrayList<>();

	public LoopbackBroadcast(int port) throws IOException {
		System.setProperty("lordaZa.broadcastAddress", ADDRESS);
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(ADDRESS, port));
		Thread relay = new Thread(() -> {
			byte[] buffer = new byte[65535];
			while (!socket.isClosed()) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(packet);
				} catch (IOException ex) {
					return;
				}
				byte[] frame = Arrays.copyOf(packet.getData(), packet.getLength());
				for (StandInDevice device : devices)
					device.onFrame(packet.getSocketAddress(), frame);
			}
		});
		relay.setDaemon(true);
		relay.start();
	}

	public <T extends StandInDevice> T add(T device) {
		devices.add(device);
		return device;
	}

	@Override
	public void close() {
		socket.close();
		for (StandInDevice device : devices)
			device.close();
	}
}
