package standin;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in, not the real device: a Stick_U1 light controller on a loopback address. It answers
 * discovery with its prefix, flags 01 00 and name, records the app's frames, and answers each
 * with the state frames the app reads (command at byte 8, value from byte 12): a button 1-8
 * selects that scene, the page keys step the page, Select steps the mode (dimmer, speed, colour),
 * Blackout toggles the blackout, and a slider value (0-100) sets the level (in tenths of a percent).
 */
public class StickU1StandIn extends StandInDevice {
	public static final byte[] PREFIX = {'S', 't', 'i', 'c', 'k', '_', 'U', '1'};
	public static final int SCENE = 103, PAGE = 104, MODE = 105, LEVEL = 106, BLACKOUT_ON = 107, BLACKOUT_OFF = 102;
	public final List<byte[]> frames = new CopyOnWriteArrayList<>();
	private final String name;
	private volatile SocketAddress app;
	private int page, mode;
	private boolean blackout;

	public StickU1StandIn(String address, int port, String name) throws IOException {
		super(address, port);
		this.name = name;
	}

	/** A state frame: the prefix, the command at byte 8 and the values from byte 12. */
	public static byte[] frame(int command, int... values) {
		byte[] frame = Arrays.copyOf(PREFIX, 12 + values.length);
		frame[8] = (byte) command;
		for (int i = 0; i < values.length; i++)
			frame[12 + i] = (byte) values[i];
		return frame;
	}

	/** Sends a frame to the app, at the address its frames came from. */
	public void send(byte[] frame) {
		reply(app, frame);
	}

	@Override
	protected void onFrame(SocketAddress from, byte[] frame) {
		if (frame.length < 10 || !Arrays.equals(Arrays.copyOf(frame, 8), PREFIX))
			return;
		app = from;
		if (frame[8] == 0) {
			byte[] answer = Arrays.copyOf(PREFIX, 32);
			answer[8] = 0x01;
			byte[] label = name.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(label, 0, answer, 10, Math.min(label.length, 9));
			reply(from, answer);
			return;
		}
		frames.add(frame);
		if (frame[8] != 101 || frame.length < 13)
			return;
		int buttons = frame[10] & 0xFF, keys = frame[11] & 0xFF, slider = frame[12] & 0xFF;
		if (buttons != 0)
			send(frame(SCENE, buttons));
		if ((keys & 3) != 0)
			send(frame(PAGE, page += (keys & 2) != 0 ? 1 : -1));
		if ((keys & 4) != 0)
			send(frame(MODE, mode = (mode + 1) % 3));
		if ((keys & 8) != 0)
			send(frame((blackout = !blackout) ? BLACKOUT_ON : BLACKOUT_OFF));
		if (slider != 0xFF)
			send(frame(LEVEL, slider * 10, slider * 10 >> 8));
	}
}
