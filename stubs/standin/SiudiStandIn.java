package standin;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in, not the real device: a Siudi 7B light controller on a loopback address. It answers
 * discovery with its signature, flags C9 00 and name, records the app's frames, applies each
 * command (scene at bytes 10 and 12, command at 14, value from 16: dimmer and speed 0-1000, colour
 * blue, green, red) and answers with a state frame: marker 6D at byte 8, scene number at 10,
 * letter at 12, dimmer at 14-15 and speed at 16-17 (little-endian), colour blue, green, red at 20-22.
 */
public class SiudiStandIn extends StandInDevice {
	public static final byte[] SIGNATURE = {'S', 'i', 'u', 'd', 'i', '_', '7', 'B'};
	public final List<byte[]> frames = new CopyOnWriteArrayList<>();
	private final String name;
	private volatile SocketAddress app;
	private int number, letter, dimmer, speed;
	private byte[] colour;

	/** The device starts on scene number 1 of letter A, at speed 250, its colour red. */
	public SiudiStandIn(String address, int port, String name) throws IOException {
		super(address, port);
		this.name = name;
		number = 1;
		speed = 250;
		colour = new byte[] {0, 0, (byte) 255};
	}

	/** A state frame of the given scene and settings. */
	public static byte[] frame(int number, int letter, int dimmer, int speed, byte[] colour) {
		byte[] frame = Arrays.copyOf(SIGNATURE, 24);
		frame[8] = 0x6D;
		frame[10] = (byte) number;
		frame[12] = (byte) letter;
		frame[14] = (byte) dimmer;
		frame[15] = (byte) (dimmer >> 8);
		frame[16] = (byte) speed;
		frame[17] = (byte) (speed >> 8);
		System.arraycopy(colour, 0, frame, 20, 3);
		return frame;
	}

	/** Sends a frame to the app, at the address its frames came from. */
	public void send(byte[] frame) {
		reply(app, frame);
	}

	@Override
	protected void onFrame(SocketAddress from, byte[] frame) {
		if (frame.length < 10 || !Arrays.equals(Arrays.copyOf(frame, 8), SIGNATURE))
			return;
		app = from;
		if (frame[8] == 0) {
			byte[] answer = Arrays.copyOf(SIGNATURE, 32);
			answer[8] = (byte) 0xC9;
			byte[] label = name.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(label, 0, answer, 10, Math.min(label.length, 9));
			reply(from, answer);
			return;
		}
		frames.add(frame);
		if (frame.length < 20)
			return;
		number = frame[10];
		letter = frame[12];
		int value = ByteBuffer.wrap(frame, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		if (frame[14] == 5)
			dimmer = value;
		else if (frame[14] == 6)
			speed = value;
		else if (frame[14] == 7)
			colour = Arrays.copyOfRange(frame, 16, 19);
		send(frame(number, letter, dimmer, speed, colour));
	}
}
