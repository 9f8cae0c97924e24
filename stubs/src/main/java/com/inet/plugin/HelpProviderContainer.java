// Stand-in for the host's help: keeps the help pages that the plug-ins add.
package com.inet.plugin;

import java.util.ArrayList;
import java.util.List;

import com.inet.plugin.help.HelpProviderImpl;

/**
 * The help pages of the server.
 */
public class HelpProviderContainer
{
    private final List<HelpProviderImpl> providers = new ArrayList<>();

    /**
     * Add a help provider.
     *
     * @param provider the provider of a help page
     * @param resources the help resources of the provider
     */
    public void add( HelpProviderImpl provider, String[] resources )
    {
        providers.add( provider );
    }

    /**
     * @return the added providers in the order they were added
     */
    public List<HelpProviderImpl> getProviders()
    {
        return new ArrayList<>( providers );
    }
}
