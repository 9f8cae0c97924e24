// Stand-in for the host's configuration value. The stand-in configuration store is the JVM's system
// properties: it starts from the -D options of the keys and is written by AbstractStructureProvider.save.
package com.inet.config;

/**
 * The current value of a configuration key.
 */
public class ConfigValue
{
    private final ConfigKey key;

    /**
     * Create the value of a key.
     *
     * @param key the configuration key
     */
    public ConfigValue( ConfigKey key )
    {
        this.key = key;
    }

    /**
     * @return the stored value, or the default of the key if none is stored
     */
    public String get()
    {
        return System.getProperty( key.getKey(), key.getDefault() );
    }
}
