/*
 * Checks that SingletonProvider calls its delegate once and keeps the result even when null,
 * returns a provider that is already a singleton as it is, rejects null, and throws on re-entry.
 */
package app.injection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import javax.inject.Provider;

import org.junit.Test;

public class SingletonProviderTest
{
	@Test
	public void asksTheDelegateOnceAndKeepsEvenNull()
	{
		int[] asked = {0};
		Provider single = SingletonProvider.of(() -> {
			asked[0]++;
			return null;
		});
		assertNull(single.get());
		assertNull(single.get());
		assertEquals(1, asked[0]);
		assertSame(single, SingletonProvider.of(single));
		assertThrows(NullPointerException.class, () -> SingletonProvider.of(null));
	}

	@Test
	public void aRecursiveCallReturningAnotherValueThrows()
	{
		int[] asked = {0};
		Provider[] single = new Provider[1];
		// The first call re-enters get, which returns inner, so the outer call ends with a second,
		// different value and must throw IllegalStateException.
		single[0] = SingletonProvider.of(() -> ++asked[0] == 1 ? "outer " + single[0].get() : "inner");
		assertThrows(IllegalStateException.class, single[0]::get);
	}
}
