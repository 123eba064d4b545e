/*
 * The four Kotlin visibility levels that Callable.getVisibility reports.
 */
package app.reflect;

public enum Visibility {

    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE

}
