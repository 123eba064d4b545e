package app.factory;

import android.content.Context;

public final class Storage {
  /**
   * Package-private, so only app.factory code builds one, around a factory Cache.
   */
  Storage(Context context, Cache cache) {
  }
}
