package app.reflect;

/**
 * Combines Scope and Reflected and declares no members of its own.
 */
public interface Classifier extends Scope, Reflected {
    
}
