package app.injection;

import javax.inject.Provider;

/**
 * Marker interface for {@link Provider} implementations.
 */
public interface ScopedProvider extends Provider {
}
