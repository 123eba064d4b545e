/*
 * Kotlin property type that is also a no-argument function, with get returning the current value.
 */
package app.reflect;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;

public interface Accessor extends KProperty, Function0 {
    
    Object get();
}
