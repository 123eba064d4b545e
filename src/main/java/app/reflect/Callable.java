/*
 * Reflective view of a Kotlin callable: invoke it positionally or by a parameter map, and query
 * its parameters, return type, type parameters, visibility and modality.
 */
package app.reflect;

import java.util.List;
import java.util.Map;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KType;

public interface Callable extends KAnnotatedElement {
    
    Object call(Object... args);
    Object callBy(Map args);
    List getParameters();
    KType getReturnType();
    List getTypeParameters();
    Visibility getVisibility();
    boolean isAbstract();
    boolean isFinal();
    boolean isOpen();
}
