/*
 * Checks that SaveStore records a remote's layout names in save/remote.xml under
 * FileStore.directory, keeps one entry per name and releases the file after each write. It also
 * checks that listFiles leaves out layouts whose file is gone and rewrites the save file to match.
 * openDescriptors counts this process's descriptors on a file by reading the /proc/self/fd links,
 * so it works only on Linux.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveStoreTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** How many of this process's open file descriptors point at the file (Linux). */
	private static long openDescriptors(File file) throws Exception
	{
		Path path = file.toPath().toRealPath();
		try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd")))
		{
			return descriptors.filter(fd -> {
				try
				{
					// Entries that are not links, or that vanish while being listed, count as not
					// matching.
					return Files.readSymbolicLink(fd).equals(path);
				}
				catch (Exception e)
				{
					return false;
				}
			}).count();
		}
	}

	@Test
	public void savedNamesComeBackAndAGoneLayoutDropsOut() throws Exception
	{
		FileStore.directory = folder.getRoot();
		File one = folder.newFile("one.xml");
		folder.newFile("two.xml");
		SaveStore store = SaveStore.getInstance();
		store.load("remote");
		store.addFile("one");
		store.addFile("two");
		// Adding "one" a second time still leaves it listed once, as the reload shows.
		store.addFile("one");
		// Zero open descriptors on the save file means each add closed it after writing.
		assertEquals(0, openDescriptors(new File(folder.getRoot(), "save/remote.xml")));

		store.load("remote");
		assertEquals(Arrays.asList(new File(folder.getRoot(), "one.xml"), new File(folder.getRoot(), "two.xml")), store.listFiles());

		assertTrue(one.delete());
		// Once one.xml is deleted, listFiles drops it, and the file read back below shows the save
		// was rewritten without it.
		assertEquals(Arrays.asList(new File(folder.getRoot(), "two.xml")), store.listFiles());
		String saved = new String(Files.readAllBytes(new File(folder.getRoot(), "save/remote.xml").toPath()));
		assertTrue(saved.contains("\"two\"") && !saved.contains("\"one\""));
	}
}
