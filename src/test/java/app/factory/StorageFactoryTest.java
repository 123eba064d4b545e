/*
 * Checks that CacheFactory.get yields a new object per call even when all three providers return
 * null, that StorageFactory builds storage on it, and that a provider giving a String fails with
 * ClassCastException.
 */
package app.factory;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;

import javax.inject.Provider;

import org.junit.Test;

public class StorageFactoryTest
{
	@Test
	public void storageIsBuiltOnTheCacheItsProviderYields()
	{
		Provider none = () -> null;
		CacheFactory caches = CacheFactory.newFactory(none, none, none);
		assertNotSame(caches.get(), caches.get());
		assertNotNull(StorageFactory.newFactory(none, caches).get());
		assertThrows(ClassCastException.class, () -> StorageFactory.newFactory(none, () -> "no cache").get());
	}
}
