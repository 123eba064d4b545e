package app.reflect;

/**
 * A declared element whose value is read through get, which takes no arguments.
 */
public interface Accessor extends Declared, i2.a_2 {
    
    Object get();
}
