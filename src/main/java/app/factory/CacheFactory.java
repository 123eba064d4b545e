/*
 * Builds Cache objects for dependency injection. The instance form holds three providers, and on
 * each get() it pulls a Context and two config.ConfigProvider values from them and passes them to
 * the static create, which callers can also use directly.
 */
package app.factory;

import android.content.Context;

import app.injection.ScopedProvider;
import javax.inject.Provider;

public final class CacheFactory implements ScopedProvider {
  private final Provider contextProvider;
  private final Provider p6Provider;
  private final Provider p6DebugProvider;

  public CacheFactory(Provider contextProvider, Provider p6Provider,
      Provider p6DebugProvider) {
    this.contextProvider = contextProvider;
    this.p6Provider = p6Provider;
    this.p6DebugProvider = p6DebugProvider;
  }

  public static CacheFactory newFactory(Provider contextProvider,
      Provider p6Provider, Provider p6DebugProvider) {
    return new CacheFactory(contextProvider, p6Provider, p6DebugProvider);
  }

  public static Cache create(Context context,
      config.ConfigProvider p6, config.ConfigProvider p6Debug) {
    return new Cache(context, p6, p6Debug);
  }

  /**
   * Resolves all three providers on every call, so each get() returns a new Cache, and a provider
   * that yields the wrong type fails at the cast.
   */
  @Override
  public Cache get() {
    return create((Context) contextProvider.get(),
        (config.ConfigProvider) p6Provider.get(),
        (config.ConfigProvider) p6DebugProvider.get());
  }
}
