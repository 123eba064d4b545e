package app.injection;

import x1.a_2;

/**
 * Marker interface for {@link a_2} implementations.
 */
public interface ScopedProvider extends a_2 {
}
