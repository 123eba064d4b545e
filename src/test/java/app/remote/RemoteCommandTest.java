/*
 * Checks that RemoteCommand lookups by text ignore case and return the one shared instance for
 * each ProtocolKeyword. Because the instance is shared, a property set through one reference, such
 * as the layer, is seen through every other. Text that matches no keyword's text gives null,
 * including empty text and null.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RemoteCommandTest
{
	@Test
	public void lookupIgnoresCaseAndSharesOneCommandPerKeyword()
	{
		RemoteCommand name = RemoteCommand.fromKeyword(ProtocolKeyword.NAME);
		assertSame(name, RemoteCommand.findOrCreate("NAME"));
		assertSame(name, RemoteCommand.findOrCreate("Name"));
		assertEquals("name", name.toString());

		RemoteCommand page = RemoteCommand.findOrCreate("PAGE SELECTION");
		// The text "PAGE SELECTION" resolves to the command for SIUDI_7B_PAGE, whose toString
		// gives "Page selection".
		assertSame(RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_PAGE), page);
		assertEquals("Page selection", page.toString());
		// setLayer returns the same command, so the layer set here is read back through
		// fromKeyword.
		assertSame(page, RemoteCommand.findOrCreate("page selection").setLayer(3));
		assertEquals(3, RemoteCommand.fromKeyword(ProtocolKeyword.SIUDI_7B_PAGE).getLayer());
	}

	@Test
	public void textMatchingNoKeywordGivesNull()
	{
		assertNull(RemoteCommand.findOrCreate("nothing"));
		assertNull(RemoteCommand.findOrCreate(""));
		assertNull(RemoteCommand.findOrCreate(null));
		// lookups go by text, not by constant name: DECREMENT is "Left", POWER is "OnOff"
		assertNull(RemoteCommand.findOrCreate("DECREMENT"));
		assertSame(RemoteCommand.fromKeyword(ProtocolKeyword.DECREMENT), RemoteCommand.findOrCreate("left"));
		assertSame(RemoteCommand.fromKeyword(ProtocolKeyword.POWER), RemoteCommand.findOrCreate("onoff"));
	}
}
