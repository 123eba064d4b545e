/*
 * Builds a new Engine from nine dependencies, each supplied by its own raw Provider, in the same
 * way DispatcherFactory builds a Dispatcher. get asks every provider once, casts each result and
 * passes them to createEngine, which calls the Engine constructor with the same order of
 * arguments. create only wraps the constructor and stores the providers for later get calls.
 */
package app.dispatch;

import android.content.Context;

import app.cache.Cache;
import app.factory.Config;
import app.injection.ScopedProvider;
import app.scheduling.Scheduler;
import app.store.Policy;
import app.store.Store;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class EngineFactory implements ScopedProvider {
  private final Provider contextProvider;

  private final Provider configProvider;

  private final Provider storeProvider;

  private final Provider listenerProvider;

  private final Provider executorProvider;

  private final Provider schedulerProvider;

  private final Provider cacheProvider;

  /**
   * cacheProvider and backupCacheProvider both yield Cache, so they are told apart only by
   * position; swapping them in get or createEngine still compiles but hands Engine the wrong
   * cache.
   */
  private final Provider backupCacheProvider;

  private final Provider policyProvider;

  public EngineFactory(
      Provider contextProvider,
      Provider configProvider,
      Provider storeProvider,
      Provider listenerProvider,
      Provider executorProvider,
      Provider schedulerProvider,
      Provider cacheProvider,
      Provider backupCacheProvider,
      Provider policyProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.storeProvider = storeProvider;
    this.listenerProvider = listenerProvider;
    this.executorProvider = executorProvider;
    this.schedulerProvider = schedulerProvider;
    this.cacheProvider = cacheProvider;
    this.backupCacheProvider = backupCacheProvider;
    this.policyProvider = policyProvider;
  }

  public static EngineFactory create(
      Provider contextProvider,
      Provider configProvider,
      Provider storeProvider,
      Provider listenerProvider,
      Provider executorProvider,
      Provider schedulerProvider,
      Provider cacheProvider,
      Provider backupCacheProvider,
      Provider policyProvider) {
    return new EngineFactory(
        contextProvider,
        configProvider,
        storeProvider,
        listenerProvider,
        executorProvider,
        schedulerProvider,
        cacheProvider,
        backupCacheProvider,
        policyProvider);
  }

  /**
   * Static, so callers that already hold all nine values can build an Engine without any
   * providers; in this class it is the only path to the Engine constructor.
   */
  public static Engine createEngine(
      Context context,
      Config config,
      Store store,
      ResultListener listener,
      Executor executor,
      Scheduler scheduler,
      Cache cache,
      Cache backupCache,
      Policy policy) {
    return new Engine(
        context,
        config,
        store,
        listener,
        executor,
        scheduler,
        cache,
        backupCache,
        policy);
  }

  /**
   * Each call builds a fresh Engine and asks every provider again, left to right in argument
   * order. A provider returning the wrong type fails here with ClassCastException before the
   * Engine is constructed.
   */
  @Override
  public Engine get() {
    return createEngine(
        (Context) contextProvider.get(),
        (Config) configProvider.get(),
        (Store) storeProvider.get(),
        (ResultListener) listenerProvider.get(),
        (Executor) executorProvider.get(),
        (Scheduler) schedulerProvider.get(),
        (Cache) cacheProvider.get(),
        (Cache) backupCacheProvider.get(),
        (Policy) policyProvider.get());
  }
}
