// Stand-in for the host's plug-in manager: keeps the extensions that plug-ins register while loading.
package com.inet.plugin;

/**
 * The extensions registered by the plug-ins, by type.
 */
public class ServerPluginManager extends DynamicExtensionManager
{
    private static final ServerPluginManager INSTANCE = new ServerPluginManager();

    /**
     * @return the manager of the server
     */
    public static ServerPluginManager getInstance()
    {
        return INSTANCE;
    }
}
