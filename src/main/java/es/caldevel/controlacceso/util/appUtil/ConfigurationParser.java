/*
 * Typed key-value settings access in which the type of the default selects the overload. A bare
 * null default is ambiguous and needs a cast.
 */
package es.caldevel.controlacceso.util.appUtil;

public interface ConfigurationParser {

    String getProperty(String key, String defaultValue);

    Integer getProperty(String key, Integer defaultValue);

    Boolean getProperty(String key, Boolean defaultValue);

    void setProperty(String key, String value);

    void setProperty(String key, Integer value);

    void setProperty(String key, Boolean value);
}
