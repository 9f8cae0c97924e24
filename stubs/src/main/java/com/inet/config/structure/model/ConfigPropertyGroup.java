// Stand-in for the host's group of fields in a configuration category.
package com.inet.config.structure.model;

/**
 * A group of fields in a category.
 */
public class ConfigPropertyGroup
{
    private final int position;

    private final String key;

    private final String label;

    /**
     * Create a group without a heading.
     *
     * @param position the position in the category
     * @param key the key
     */
    public ConfigPropertyGroup( int position, String key )
    {
        this( position, key, null );
    }

    /**
     * Create a group.
     *
     * @param position the position in the category
     * @param key the key
     * @param label the translated heading
     */
    public ConfigPropertyGroup( int position, String key, String label )
    {
        this.position = position;
        this.key = key;
        this.label = label;
    }

    /**
     * @return the position in the category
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
     * @return the translated heading, null for none
     */
    public String getLabel()
    {
        return label;
    }
}
