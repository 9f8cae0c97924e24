// Stand-in for the host's help provider: one help page with its key, id and the permission to see it.
package com.inet.plugin.help;

import com.inet.permissions.Permission;

/**
 * A help page of a plug-in.
 */
public class HelpProviderImpl
{
    private final String key;

    private final int helpPageId;

    private final Permission permission;

    /**
     * Create a help page.
     *
     * @param key the key of the help page
     * @param helpPageId the id of the help page
     * @param permission the permission needed to see it, null for everyone
     */
    public HelpProviderImpl( String key, int helpPageId, Permission permission )
    {
        this.key = key;
        this.helpPageId = helpPageId;
        this.permission = permission;
    }

    /**
     * @return the key of the help page
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the id of the help page
     */
    public int getHelpPageId()
    {
        return helpPageId;
    }

    /**
     * @return the permission needed to see the page, null for everyone
     */
    public Permission getPermission()
    {
        return permission;
    }
}
