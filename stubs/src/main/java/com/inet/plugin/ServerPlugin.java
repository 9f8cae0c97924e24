// Stand-in for the host's plug-in interface: the hooks the host calls while it loads a plug-in.
package com.inet.plugin;

/**
 * A plug-in of the server.
 */
public interface ServerPlugin
{
    /**
     * Register the help pages of the plug-in.
     *
     * @param container the host's help
     */
    void registerHelp( HelpProviderContainer container );

    /**
     * Register the extensions of the plug-in.
     *
     * @param spm the plug-in manager
     */
    void registerExtension( ServerPluginManager spm );

    /**
     * Called after all plug-ins are registered.
     *
     * @param spm the plug-in manager
     */
    void init( ServerPluginManager spm );

    /**
     * Called when the server resets its state.
     */
    void reset();

    /**
     * Called when the server restarts.
     */
    void restart();
}
