/*
 * Kotlin property type that is also a two-argument function, pairing invoke with a Descriptor.
 */
package app.reflect;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.KProperty;

public interface Binding extends KProperty, Function2 {
    
    Object invoke(Object ctx, Object value);
    Descriptor getDescriptor();

    public interface Descriptor extends FunctionInfo, Function2 {
        
    }
}
