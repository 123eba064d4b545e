package app.scheduling;

import java.util.function.Supplier;

/**
 * The work's value comes back from schedule, so it returns only after the work has run.
 */
public interface Scheduler {
  /**
   * Runs the work and returns its value.
   */
  <T> T schedule(Supplier<T> work);
}
