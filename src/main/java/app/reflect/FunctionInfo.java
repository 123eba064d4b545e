/*
 * Adds Kotlin function modifier flags to Callable.
 */
package app.reflect;

public interface FunctionInfo extends Callable, kotlin.Function {
    boolean isExternal();
    boolean isInfix();
    boolean isInline();
    boolean isOperator();
    boolean isSuspend();
}
