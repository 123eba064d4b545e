/*
 * Builds Storage objects the same way: get() resolves a Context and a cache from its two providers
 * and hands them to the static create.
 */
package app.factory;

import android.content.Context;

import app.injection.ScopedProvider;
import javax.inject.Provider;

public final class StorageFactory implements ScopedProvider {
  private final Provider contextProvider;
  private final Provider cacheProvider;

  public StorageFactory(Provider contextProvider, Provider cacheProvider) {
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
  }

  public static StorageFactory newFactory(Provider contextProvider,
      Provider cacheProvider) {
    return new StorageFactory(contextProvider, cacheProvider);
  }

  /**
   * The cache arrives as Object and is cast to Cache here, so a cacheProvider that yields another
   * type throws ClassCastException.
   */
  public static Storage create(Context context, Object cache) {
    return new Storage(context, (Cache) cache);
  }

  @Override
  public Storage get() {
    return create((Context) contextProvider.get(), cacheProvider.get());
  }
}
