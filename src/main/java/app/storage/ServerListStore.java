/*
 * Keeps a saved server in save/listserver.xml under FileStore.directory and rebuilds driver
 * objects from it. init(Context) must run before getInstance returns anything but null. The
 * constructor first makes sure the file exists with an empty servers root, then parses it. If
 * parsing fails, root stays null and adding or loading does nothing. loadServers resolves each
 * entry's type attribute to a class by reflection, builds the driver in a background task and
 * waits for it.
 */
package app.storage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.network.BaseDriver;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.jar.Attributes;

import org.jdom2.Document;
import org.jdom2.Element;

import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.jdom2.output.Format;

public class ServerListStore {
	private Document document;
	/**
	 * Null when the file could not be parsed; addServer and loadServers check it before touching
	 * the document.
	 */
	private Element root;
	/**
	 * Set by init after construction and passed to every driver constructor.
	 */
	private Context context;

	private static ServerListStore instance;

	private ServerListStore() {
		// The file must exist before build runs, otherwise parsing fails and root ends up null.
		ensureServerFile();
		SAXBuilder builder = new SAXBuilder();
		try {
			document = builder.build(new File(FileStore.directory, "/save/listserver.xml"));
			root = document.getRootElement();
		} catch (Exception e) {
			Log.v("console", Log.getStackTraceString(e));
			root = null;
		}
	}

	private void ensureServerFile() {
		try {
			// Create a "/save/" folder in EasyRemotes directory if it isn't
			// already there
			File folder = new File(FileStore.directory + "/save");
			if (!folder.exists()) {
				Log.d("debug", "Result mkdir : " + folder.mkdir());
			}

			// Create the save file if it doesn't already exist
			File load = new File(FileStore.directory, "/save/listserver.xml");
			if (!load.exists()) {
				// Logs whether createNewFile made the file.
				Log.v("debug", "Delete result : " + load.createNewFile());
				// Instantiate a BufferedWriter
				BufferedWriter writer = new BufferedWriter(new FileWriter(load));

				// Write the declaration and an empty root element
				writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + "<servers/>");
				writer.flush();
				writer.close();
			}
		} catch (IOException e) {
			// A failure is only logged; the constructor still tries to parse, and root may end up
			// null.
			Log.v("console", Log.getStackTraceString(e));
			// File creation failed, something happened
		}
	}

	public static ServerListStore getInstance() {
		return instance;
	}

	public static void init(Context c) {
		// Each call replaces the instance, so any earlier in-memory document is dropped and the
		// file is reread.
		instance = new ServerListStore();
		instance.context = c;
	}

	private void save() {
		// Rewrites the whole file from the in-memory document in pretty format, and a write error
		// is only logged.
		try (FileOutputStream out = new FileOutputStream(new File(FileStore.directory, "/save/listserver.xml"))) {
			XMLOutputter xmlOutput = new XMLOutputter(
					Format.getPrettyFormat());
			xmlOutput.output(document, out);
		} catch (IOException e) {
			Log.e("error", Log.getStackTraceString(e));
		}
	}

	/**
	 * The type must be the fully qualified name of a BaseDriver subclass with a (Context,
	 * InetAddress, Attributes) constructor, because loadServers looks it up with Class.forName.
	 */
	public void addServer(String name, String ip, String port, String type) {
		if (root == null) return;
		Element element = new Element("server");
		element.setAttribute("name", name);
		element.setAttribute("ip", ip);
		element.setAttribute("port", port);
		element.setAttribute("type", type);

		// Every existing server entry is removed first, so the file holds at most one server.
		// After adding A and then B, only B remains.
		root.removeChildren("server");
		root.addContent(element);
		save();
	}

	public List loadServers() {
		if (root == null) return new ArrayList();
		List list = new ArrayList();
		for (Element serverElement : root.getChildren("server")) {
			String name = serverElement.getAttributeValue("name");
			String ip = serverElement.getAttributeValue("ip");
			String type = serverElement.getAttributeValue("type");

			// A java.util.jar.Attributes instance carries the name to the driver constructor; only
			// the NAME key is set.
			Attributes attributes = new Attributes();
			attributes.putValue(RemoteCommand.fromKeyword(ProtocolKeyword.NAME).toString(),
					name);

			try {
				// If the class lacks that exact constructor, NoSuchMethodException is logged and
				// the entry is skipped.
				@SuppressWarnings("unchecked")
				Constructor<? extends BaseDriver> cons = (Constructor<? extends BaseDriver>) Class
						.forName(type).getDeclaredConstructor(Context.class,
								InetAddress.class, Attributes.class);
				// get() blocks until the task ends, so this method must not run on the main
				// thread. A null result from the task means the constructor failed, and that server
				// is skipped.
				BaseDriver server = new ServerInstantiateTask(cons, context, InetAddress.getByName(ip),
						attributes).execute().get();
				if (server == null)
					continue;
				// Label and address are set from the saved name and ip text after construction.
				server.setLabel(serverElement.getAttributeValue("name"));
				server.setAddress(serverElement.getAttributeValue("ip"));
				list.add(server);
			} catch (ClassNotFoundException e) {
				Log.v("console", "Message 1 : " + Log.getStackTraceString(e));
			} catch (NoSuchMethodException e) {
				Log.v("console", "Message 2 : " + Log.getStackTraceString(e));
			} catch (UnknownHostException e) {
				Log.v("console", "Message 3 : " + Log.getStackTraceString(e));
			} catch (InterruptedException e) {
				Log.v("console", "Message 4 : " + Log.getStackTraceString(e));
			} catch (ExecutionException e) {
				Log.v("console", "Message 5 : " + Log.getStackTraceString(e));
			}
		}
		return list;
	}

	/**
	 * All inputs come in through the constructor fields, so execute() is called with no
	 * parameters.
	 */
	private class ServerInstantiateTask extends
			AsyncTask<Object, BaseDriver, BaseDriver> {
		private Constructor constructor;
		private Context context;
		private InetAddress address;
		private Attributes attributes;

		public ServerInstantiateTask(Constructor constructor, Context context,
				InetAddress address, Attributes attributes) {
			this.context = context;
			this.address = address;
			this.attributes = attributes;
			this.constructor = constructor;
		}

		@Override
		protected BaseDriver doInBackground(Object... params) {
			BaseDriver serv = null;
			// An exception thrown inside the driver constructor arrives wrapped in
			// InvocationTargetException; every caught case returns null.
			try {
				serv = (BaseDriver) constructor
						.newInstance(context, address, attributes);
			} catch (IllegalArgumentException e) {
				Log.v("console", "Message InstanciateServer 1 : "
						+ Log.getStackTraceString(e));
			} catch (InstantiationException e) {
				Log.v("console", "Message InstanciateServer 2 : "
						+ Log.getStackTraceString(e));
			} catch (IllegalAccessException e) {
				Log.v("console", "Message InstanciateServer 3 : "
						+ Log.getStackTraceString(e));
			} catch (InvocationTargetException e) {
				Log.v("console", "Message InstanciateServer 4 : "
						+ Log.getStackTraceString(e));
			}
			return serv;
		}

	}
}
