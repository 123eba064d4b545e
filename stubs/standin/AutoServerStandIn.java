package standin;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in, not the real program: an Auto server on a loopback address, the program that commands
 * the app's screen with "action=...&key=value" text datagrams. It answers discovery with its name;
 * on "ready" it sends the layout built from its input (the attributes of each element, the layer
 * of each page) as clear_screen, object_count, add_page, set_page_layer, add_element and done; it
 * records every message the app sends (ready, update_element, exit) and sends what it is told.
 */
public class AutoServerStandIn extends StandInDevice {
	private final String name;
	private final List<Map<String, String>> elements;
	private final Map<Integer, Map<String, String>> pageLayers;
	public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
	private volatile SocketAddress app;

	/** elements: each element's attributes (id, page, type, ...); pageLayers: page to its layer attributes */
	public AutoServerStandIn(String address, int port, String name, List<Map<String, String>> elements, Map<Integer, Map<String, String>> pageLayers) throws IOException {
		super(address, port);
		this.name = name;
		this.elements = elements;
		this.pageLayers = pageLayers;
	}

	/** The discovery answer */
	protected String alive() {
		return "action=alive&name=" + name;
	}

	@Override
	protected void onFrame(SocketAddress from, byte[] frame) {
		Map<String, String> message = parse(new String(frame, StandardCharsets.UTF_8));
		String action = message.get("action");
		if ("discover".equals(action)) {
			reply(from, alive().getBytes(StandardCharsets.UTF_8));
			return;
		}
		app = from;
		received.add(message);
		if ("ready".equals(action) && elements != null)
			sendLayout();
	}

	private void sendLayout() {
		TreeSet<Integer> pages = new TreeSet<>(pageLayers.keySet());
		for (Map<String, String> element : elements)
			pages.add(Integer.valueOf(element.get("page")));
		send("action=clear_screen");
		send("action=object_count&value=" + elements.size());
		for (int page : pages)
			send("action=add_page&page=" + page);
		for (Map.Entry<Integer, Map<String, String>> layer : pageLayers.entrySet())
			send("action=set_page_layer&page=" + layer.getKey() + join(layer.getValue()));
		for (Map<String, String> element : elements)
			send("action=add_element" + join(element));
		send("action=done");
	}

	/** Sends one message to the app that last wrote to this server */
	public void send(String message) {
		reply(app, message.getBytes(StandardCharsets.UTF_8));
	}

	/** The messages received with this action */
	public List<Map<String, String>> received(String action) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> message : received)
			if (action.equals(message.get("action")))
				found.add(message);
		return found;
	}

	private static String join(Map<String, String> attributes) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> attribute : attributes.entrySet())
			text.append('&').append(attribute.getKey()).append('=').append(attribute.getValue());
		return text.toString();
	}

	private static Map<String, String> parse(String text) {
		Map<String, String> message = new LinkedHashMap<>();
		for (String pair : text.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2)
				message.put(keyValue[0], keyValue[1]);
		}
		return message;
	}
}
