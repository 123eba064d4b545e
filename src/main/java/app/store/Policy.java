package app.store;

/**
 * Declares no methods; it is used only as a type.
 */
public interface Policy {
}
