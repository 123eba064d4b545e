/*
 * Builds a new Dispatcher on each get call from an Executor, Store, ResultListener and Scheduler,
 * each taken from its own raw Provider and cast to its type. create is the same as the
 * constructor. newDispatcher is the static path for callers that already hold the four values.
 */
package app.dispatch;

import app.injection.ScopedProvider;
import app.scheduling.Scheduler;
import app.store.Store;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DispatcherFactory implements ScopedProvider {
  private final Provider executorProvider;

  private final Provider storeProvider;

  private final Provider listenerProvider;

  private final Provider schedulerProvider;

  public DispatcherFactory(
      Provider executorProvider,
      Provider storeProvider,
      Provider listenerProvider,
      Provider schedulerProvider) {
    this.executorProvider = executorProvider;
    this.storeProvider = storeProvider;
    this.listenerProvider = listenerProvider;
    this.schedulerProvider = schedulerProvider;
  }

  public static DispatcherFactory create(
      Provider executorProvider,
      Provider storeProvider,
      Provider listenerProvider,
      Provider schedulerProvider) {
    return new DispatcherFactory(
        executorProvider,
        storeProvider,
        listenerProvider,
        schedulerProvider);
  }

  public static Dispatcher newDispatcher(
      Executor executor,
      Store store,
      ResultListener listener,
      Scheduler scheduler) {
    return new Dispatcher(
        executor,
        store,
        listener,
        scheduler);
  }

  /**
   * Every call asks each provider again, in argument order, so the Dispatcher gets whatever the
   * providers hand out at that moment; a provider of the wrong type fails here with
   * ClassCastException.
   */
  @Override
  public Dispatcher get() {
    return newDispatcher(
        (Executor) executorProvider.get(),
        (Store) storeProvider.get(),
        (ResultListener) listenerProvider.get(),
        (Scheduler) schedulerProvider.get());
  }
}
