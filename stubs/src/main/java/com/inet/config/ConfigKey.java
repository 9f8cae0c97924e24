// Stand-in for the host's configuration key: the name of a setting and its default value.
package com.inet.config;

/**
 * A key of the configuration with its default value.
 */
public class ConfigKey
{
    private final String key;

    private final String defaultValue;

    /**
     * Create a configuration key.
     *
     * @param key the name of the setting
     * @param defaultValue the value while none is stored
     */
    public ConfigKey( String key, String defaultValue )
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * @return the name of the setting
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the value while none is stored
     */
    public String getDefault()
    {
        return defaultValue;
    }
}
