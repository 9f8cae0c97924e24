// Stand-in for the host's help provider of a configuration page.
package com.inet.plugin.help;

import com.inet.permissions.Permission;

/**
 * A help page of the configuration.
 */
public class ConfigHelpProvider extends HelpProviderImpl
{
    /**
     * Create a help page of the configuration.
     *
     * @param key the key of the help page
     * @param helpPageId the id of the help page
     * @param permission the permission needed to see it
     */
    public ConfigHelpProvider( String key, int helpPageId, Permission permission )
    {
        super( key, helpPageId, permission );
    }
}
