package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in, not the real device: a StickRemote on a loopback address. It answers discovery with
 * its name and type, checks the secret of each keep-alive (answering with the port of the layout
 * it serves over HTTP, or refusing), records state frames, and leaves as many frames unanswered
 * as it is told.
 */
public class StickRemoteStandIn extends StandInDevice {
	public static final byte[] MAGIC = {'S', 't', 'i', 'c', 'k', 'R', 'm', 't'};
	private final String name;
	private final String secret;
	private final HttpServer http;
	public final List<String> states = new CopyOnWriteArrayList<>();
	public final java.util.concurrent.atomic.AtomicInteger unanswered = new java.util.concurrent.atomic.AtomicInteger();

	public StickRemoteStandIn(String address, int port, String name, String secret, byte[] layout) throws IOException {
		super(address, port);
		this.name = name;
		this.secret = secret;
		if (layout == null) {
			http = null;
			return;
		}
		http = HttpServer.create(new InetSocketAddress(address, 0), 0);
		http.createContext("/layout.xml", exchange -> {
			exchange.sendResponseHeaders(200, layout.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(layout);
			}
		});
		http.start();
	}

	@Override
	protected void onFrame(SocketAddress from, byte[] frame) {
		if (frame.length < 10 || !Arrays.equals(Arrays.copyOf(frame, 8), MAGIC) || unanswered.getAndUpdate(n -> Math.max(0, n - 1)) > 0)
			return;
		String payload = new String(frame, 10, frame.length - 10, StandardCharsets.UTF_8);
		byte[] answer = Arrays.copyOf(MAGIC, 32);
		switch (frame[8]) {
			case 0:
				answer[8] = (byte) 0xC9;
				byte[] label = name.getBytes(StandardCharsets.UTF_8);
				System.arraycopy(label, 0, answer, 10, Math.min(label.length, 9));
				answer[30] = (byte) 100; // type 1, little-endian, in hundredths
				break;
			case 'K':
				if (!payload.equals(secret)) {
					answer = Arrays.copyOf(MAGIC, 10);
					answer[8] = 'R';
					break;
				}
				int port = http == null ? 0 : http.getAddress().getPort();
				answer = Arrays.copyOf(MAGIC, 12);
				answer[8] = 'A';
				answer[10] = (byte) (port >> 8);
				answer[11] = (byte) port;
				break;
			case 'S':
				states.add(payload);
				return;
			default:
				return;
		}
		reply(from, answer);
	}

	@Override
	public void close() {
		super.close();
		if (http != null)
			http.stop(0);
	}
}
