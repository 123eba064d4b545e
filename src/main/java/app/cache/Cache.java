package app.cache;

/**
 * Marker type with no methods; an Engine takes two of them, a cache and a backup.
 */
public interface Cache {
}
