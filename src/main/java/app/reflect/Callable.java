package app.reflect;

import java.util.List;
import java.util.Map;

/**
 * Invocable member: call takes positional arguments, callBy takes a map of arguments.
 */
public interface Callable extends Reflected {
    
    Object call(Object... args);
    Object callBy(Map args);
    List getParameters();
    TypeRef getReturnType();
    List getTypeParameters();
    Visibility getVisibility();
    boolean isAbstract();
    boolean isFinal();
    boolean isOpen();
}
