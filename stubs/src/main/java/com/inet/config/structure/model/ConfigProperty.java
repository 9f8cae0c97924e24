// Stand-in for the host's field of the configuration screen.
package com.inet.config.structure.model;

/**
 * A field of the configuration screen.
 */
public class ConfigProperty
{
    private final int position;

    private final String key;

    private final String type;

    private final String label;

    private final String value;

    private final String defaultValue;

    private final String[] filter;

    /**
     * Create a field.
     *
     * @param position the position in its group
     * @param key the key
     * @param type the kind of field, e.g. KeyLabel for a read-only row, File or Directory
     * @param label the translated label
     * @param value the value
     * @param defaultValue the default value, null for none
     * @param filter the file patterns a file chooser accepts, null for none
     */
    public ConfigProperty( int position, String key, String type, String label, String value, String defaultValue, String[] filter )
    {
        this.position = position;
        this.key = key;
        this.type = type;
        this.label = label;
        this.value = value;
        this.defaultValue = defaultValue;
        this.filter = filter;
    }

    /**
     * @return the position in its group
     */
    public int getPosition()
    {
        return position;
    }

    /**
     * @return the key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the kind of field
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return the translated label
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * @return the value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @return the default value, null for none
     */
    public String getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * @return the file patterns of a file chooser, null for none
     */
    public String[] getFilter()
    {
        return filter;
    }
}
