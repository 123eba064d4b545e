package standin;

import java.io.IOException;

/**
 * Stand-in, not the real program: a learn server on a loopback address. It answers discovery with
 * its name and learn_mode=1 and records the messages the app sends (the "ready" on connecting);
 * it sends no layout.
 */
public class LearnServerStandIn extends AutoServerStandIn {
	public LearnServerStandIn(String address, int port, String name) throws IOException {
		super(address, port, name, null, null);
	}

	@Override
	protected String alive() {
		return super.alive() + "&learn_mode=1";
	}
}
