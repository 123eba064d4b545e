/*
 * Reports every job held in the Store to the ResultListener with code 1. The work takes two hops:
 * dispatch hands a task to the Executor, and that task hands dispatchPending to the Scheduler, so
 * the listener runs wherever the Scheduler runs it.
 */
package app.dispatch;

import app.job.Job;
import app.scheduling.Scheduler;
import app.store.Store;

import java.util.concurrent.Executor;

public class Dispatcher {

  private final Executor executor;

  private final Store store;

  private final ResultListener listener;

  private final Scheduler scheduler;

  /**
   * Package-private, so outside code builds a Dispatcher through DispatcherFactory.
   */
  Dispatcher(
      Executor executor,
      Store store,
      ResultListener listener,
      Scheduler scheduler
  ) {

    this.executor = executor;
    this.store = store;
    this.listener = listener;
    this.scheduler = scheduler;

  }

  private Object dispatchPending() {
    for (Job job : store.getAll()) {
      this.listener.onResult(job, 1);
    }
    return null;
  }

  private void scheduleDispatch() {
    scheduler.schedule(() -> {
      return dispatchPending();
    });
  }

  public void dispatch() {
    executor.execute(() -> {
      scheduleDispatch();
    });
  }
}
