package app.job;

/**
 * Marker type with no methods; it adds no contract of its own.
 */
public interface Job {
}
