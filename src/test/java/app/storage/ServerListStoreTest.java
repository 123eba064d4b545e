/*
 * Checks that ServerListStore saves servers to save/listserver.xml and rebuilds them on load as
 * driver objects, chosen by the saved class name. reload reinitialises the store from the
 * application context each time, so every call reads the file afresh. An entry naming a class that
 * does not exist, or whose constructor throws, is left out, and the other entries still load.
 */
package app.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.Attributes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.BaseDriver;
import app.network.RemoteServerClient;

@RunWith(RobolectricTestRunner.class)
public class ServerListStoreTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A driver whose constructor fails while the saved list is loaded. */
	public static class FailingDriver extends RemoteServerClient
	{
		/**
		 * The parent constructor runs first, and then this constructor always throws, so loading
		 * this entry fails partway through building the driver.
		 */
		public FailingDriver(Context context, InetAddress address, Attributes attributes)
		{
			super(context, address, attributes);
			throw new IllegalStateException("no device");
		}
	}

	private List<BaseDriver> reload()
	{
		ServerListStore.init(RuntimeEnvironment.getApplication());
		return ServerListStore.getInstance().loadServers();
	}

	@Test
	public void serversRoundTripRebuildsDriversAndSkipsUnknownClassesAndFailedDrivers() throws Exception
	{
		FileStore.directory = folder.getRoot();
		// An empty folder gives an empty list rather than an error.
		assertEquals(0, reload().size());
		// The port is passed as the text "null", the same form the hand-written file below uses.
		ServerListStore.getInstance().addServer("Home", "127.0.0.1", "null", RemoteServerClient.class.getCanonicalName());
		List<BaseDriver> servers = reload();
		assertEquals(1, servers.size());
		assertEquals(RemoteServerClient.class, servers.get(0).getClass());
		assertEquals("Home", servers.get(0).getLabel());
		assertEquals("127.0.0.1", servers.get(0).getAddress());

		// The save file is overwritten directly with three entries: an unknown class, the failing
		// driver and a LearnClient. Only the last of these should load.
		Files.write(new File(folder.getRoot(), "save/listserver.xml").toPath(), ("<servers>"
				+ "<server name=\"Gone\" ip=\"127.0.0.2\" port=\"null\" type=\"app.network.NoSuchDriver\"/>"
				+ "<server name=\"Broken\" ip=\"127.0.0.4\" port=\"null\" type=\"" + FailingDriver.class.getName() + "\"/>"
				+ "<server name=\"Lab\" ip=\"127.0.0.3\" port=\"null\" type=\"app.network.LearnClient\"/>"
				+ "</servers>").getBytes());
		servers = reload();
		assertEquals(1, servers.size());
		assertEquals("Lab", servers.get(0).getLabel());
		assertEquals("127.0.0.3", servers.get(0).getAddress());
	}
}
