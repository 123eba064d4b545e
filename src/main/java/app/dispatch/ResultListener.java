package app.dispatch;

import app.job.Job;

public interface ResultListener {
  /**
   * Dispatcher passes result code 1 for each pending job.
   */
  void onResult(Job job, int resultCode);
  void onResultWithFlag(Job job, int resultCode, boolean flag);
}
