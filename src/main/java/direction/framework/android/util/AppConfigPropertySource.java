/*
 * Lets callers fetch a configuration value by key, with a fallback default.
 */
package direction.framework.android.util;

public interface AppConfigPropertySource {
    String getPropertie(String key, String defaultValue);
}
