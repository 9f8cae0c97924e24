// Stand-in for the host's base class of configuration providers: translation, file and folder fields,
// and saving into the stand-in configuration store (the system properties, see ConfigValue).
package com.inet.config.structure.provider;

import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import com.inet.config.ConfigKey;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigProperty;

/**
 * Base class of the providers of configuration categories.
 */
public abstract class AbstractStructureProvider implements ConfigStructureProvider
{
    /**
     * Translate a key with the bundle i18n.LanguageResources in the package of the provider.
     *
     * @param settings the settings with the locale of the user
     * @param key the key
     * @return the translation
     */
    protected String translate( ConfigStructureSettings settings, String key )
    {
        String bundle = getClass().getPackage().getName() + ".i18n.LanguageResources";
        return ResourceBundle.getBundle( bundle, settings.getLocale(), getClass().getClassLoader() ).getString( key );
    }

    /**
     * Add an editable field for a file.
     *
     * @param configProperties the properties
     * @param key the configuration key
     * @param settings the settings of this edit
     * @param value the current value
     * @param defaultValue the default value
     * @param filter the file patterns the file chooser accepts, empty for all
     */
    protected void addFileTo( Set<ConfigProperty> configProperties, ConfigKey key, ConfigStructureSettings settings, String value,
                              String defaultValue, String[] filter )
    {
        configProperties.add( new ConfigProperty( configProperties.size() + 1, key.getKey(), "File", translate( settings, key.getKey() ), value,
                                                  defaultValue, filter ) );
    }

    /**
     * Add an editable field for a folder.
     *
     * @param configProperties the properties
     * @param key the configuration key
     * @param settings the settings of this edit
     * @param defaultValue the default value
     * @param emptyValue the value shown while none is set
     * @param value the current value
     */
    protected void addDirectoryTo( Set<ConfigProperty> configProperties, String key, ConfigStructureSettings settings, String defaultValue,
                                   String emptyValue, String value )
    {
        configProperties.add( new ConfigProperty( configProperties.size() + 1, key, "Directory", translate( settings, key ),
                                                  value.isEmpty() ? emptyValue : value, defaultValue, null ) );
    }

    /**
     * Store a value; an empty value restores the default.
     *
     * @param key the configuration key
     * @param value the new value
     * @param settings the settings of this edit
     * @return whether the stored value changed
     */
    @Override
    public ConfigStructure.SaveState save( String key, String value, ConfigStructureSettings settings )
    {
        String old = System.getProperty( key );
        if( value == null || value.isEmpty() )
        {
            System.clearProperty( key );
        }
        else
        {
            System.setProperty( key, value );
        }
        return Objects.equals( old, System.getProperty( key ) ) ? ConfigStructure.SaveState.NOCHANGED : ConfigStructure.SaveState.SAVED;
    }
}
