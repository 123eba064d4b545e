/*
 * Checks the text NetworkException gives for known and unknown type codes, and that its bare
 * constructor throws.
 */
package lordaZa.project.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import lordaZa.project.tools.SDKAbstractException;

public class NetworkExceptionTest
{
	@Test
	public void describesItsTypeAfterItsPrefix()
	{
		assertEquals("SDK error (XMLManager) : Task has been interrupted\n",
				new NetworkException(SDKAbstractException.INTERRUPTED, null).toString());
		assertEquals("SDK error (XMLManager) : No Exception\nlost",
				new NetworkException(SDKAbstractException.NO_EXCEPTION, "lost").toString());
		// An unknown code such as 42 describes as the empty string.
		assertEquals("", new NetworkException(42, "x").describe());
	}

	@Test
	public void theBareConstructorSneaksOutTheBaseInstantiationError()
	{
		SDKAbstractException thrown = assertThrows(SDKAbstractException.class, () -> new NetworkException());
		// The thrown base exception's text lacks the XMLManager part.
		assertEquals("SDK error : Instantiation error\n", thrown.toString());
	}
}
