/*
 * Checks FileStore.uniqueName against the .xml files in a temporary directory.
 */
package app.storage;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileStoreTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aSuggestedNameCountsOnFromTheBaseNamePastTheTakenOnes() throws Exception
	{
		FileStore.directory = folder.getRoot();
		FileStore.init();
		// With no files yet, the base name is free and comes back unchanged.
		assertEquals("living", FileStore.getInstance().uniqueName("living"));
		folder.newFile("living.xml");
		folder.newFile("living-1.xml");
		folder.newFile("living-1-1.xml");
		// living and living-1 are taken, so the count goes on to living-2; for the base living-1,
		// living-1-1 is taken, so the answer is living-1-2.
		assertEquals("living-2", FileStore.getInstance().uniqueName("living"));
		assertEquals("living-1-2", FileStore.getInstance().uniqueName("living-1"));
	}
}
