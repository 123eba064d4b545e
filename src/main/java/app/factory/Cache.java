package app.factory;

import android.content.Context;

import config.ConfigProvider;

public final class Cache {
  /**
   * Package-private, so only app.factory code builds one, from a Context and two ConfigProviders.
   */
  Cache(Context context, ConfigProvider p6, ConfigProvider p6Debug) {
  }
}
