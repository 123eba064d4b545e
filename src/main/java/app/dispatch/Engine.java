package app.dispatch;

import android.content.Context;

import app.cache.Cache;
import app.factory.Config;
import app.scheduling.Scheduler;
import app.store.Policy;
import app.store.Store;

import java.util.concurrent.Executor;

public final class Engine {
  /**
   * Package-private, so only code in app.dispatch builds an Engine; every collaborator comes in
   * here.
   */
  Engine(
      Context context,
      Config config,
      Store store,
      ResultListener listener,
      Executor executor,
      Scheduler scheduler,
      Cache cache,
      Cache backupCache,
      Policy policy) {
  }
}
