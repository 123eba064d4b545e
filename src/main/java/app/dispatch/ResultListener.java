package app.dispatch;

import app.job.Job;

public interface ResultListener {
  /**
   * r is a result code. Dispatcher passes 1 for each pending job.
   */
  void onResult(Job j, int r);
  void onResultWithFlag(Job j, int r, boolean f);
}
