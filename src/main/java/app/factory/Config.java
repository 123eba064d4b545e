package app.factory;

/**
 * Marker type with no methods, handed to an Engine at construction.
 */
public interface Config {
}
