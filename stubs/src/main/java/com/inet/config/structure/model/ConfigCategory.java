// Stand-in for the host's category of the configuration screen.
package com.inet.config.structure.model;

/**
 * A category of the configuration screen.
 */
public class ConfigCategory
{
    private final int position;

    private final String key;

    private final String label;

    private final String pageId;

    /**
     * Create a category.
     *
     * @param position the position in its group
     * @param key the key
     * @param label the translated label
     * @param pageId the id of the category's page in the configuration screen
     */
    public ConfigCategory( int position, String key, String label, String pageId )
    {
        this.position = position;
        this.key = key;
        this.label = label;
        this.pageId = pageId;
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
     * @return the translated label
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * @return the id of the category's page
     */
    public String getPageId()
    {
        return pageId;
    }
}
