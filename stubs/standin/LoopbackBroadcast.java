package standin;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the LAN's broadcast address: the app's discovery frames sent to this loopback
 * address and port reach every stand-in device added to it, as a broadcast reaches every device.
 * The app is pointed here by the system property lordaZa.broadcastAddress.
 */
public class LoopbackBroadcast extends StandInDevice {
	public static final String ADDRESS = "127.0.0.2";
	private final List<StandInDevice> devices = new CopyOnWriteArrayList<>();

	public LoopbackBroadcast(int port) throws IOException {
		super(ADDRESS, port);
		System.setProperty("lordaZa.broadcastAddress", ADDRESS);
	}

	public <T extends StandInDevice> T add(T device) {
		devices.add(device);
		return device;
	}

	@Override
	protected void onFrame(SocketAddress from, byte[] frame) {
		for (StandInDevice device : devices)
			device.onFrame(from, frame);
	}

	@Override
	public void close() {
		super.close();
		for (StandInDevice device : devices)
			device.close();
	}
}
