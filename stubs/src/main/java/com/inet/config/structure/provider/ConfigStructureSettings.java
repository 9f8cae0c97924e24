// Stand-in for the host's settings of one edit of the configuration screen.
package com.inet.config.structure.provider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;

/**
 * The changes of the user in one edit of the configuration, and the user's locale.
 */
public class ConfigStructureSettings
{
    private final Locale locale;

    private final Map<String, String> changes;

    /**
     * Create the settings of an edit.
     *
     * @param locale the locale of the user
     * @param changes the changed values by key
     */
    public ConfigStructureSettings( Locale locale, Map<String, String> changes )
    {
        this.locale = locale;
        this.changes = new HashMap<>( changes );
    }

    /**
     * @return the locale of the user
     */
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * Get the value the user changed in this edit.
     *
     * @param key the configuration key
     * @return the changed value, null if unchanged
     */
    public String getChangedValue( String key )
    {
        return changes.get( key );
    }

    /**
     * Get the stored value.
     *
     * @param configKey the configuration key
     * @return the stored value
     */
    public String getOriginalValue( ConfigKey configKey )
    {
        return new ConfigValue( configKey ).get();
    }
}
