/*
 * Declares no methods or constants; it only names a type.
 */
package config;

public interface ConfigProvider {
}
