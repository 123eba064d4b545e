package app.store;

import app.job.Job;

/**
 * Source of the stored jobs.
 */
public interface Store {
  /**
   * Returns every stored job as one Iterable.
   */
  Iterable<Job> getAll();
}
