// Stand-in for the host's registry of extensions that may change while the server runs.
package com.inet.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extensions by type, in the order of their registration.
 */
public class DynamicExtensionManager
{
    private static final DynamicExtensionManager INSTANCE = new DynamicExtensionManager();

    private final Map<Class<?>, List<Object>> extensions = new ConcurrentHashMap<>();

    /**
     * @return the manager of the server
     */
    public static DynamicExtensionManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Register an extension.
     *
     * @param type the extension type
     * @param extension the extension
     * @param <T> the extension type
     */
    public synchronized <T> void register( Class<T> type, T extension )
    {
        extensions.computeIfAbsent( type, t -> new ArrayList<>() ).add( extension );
    }

    /**
     * Remove an extension.
     *
     * @param type the extension type
     * @param extension the extension
     * @param <T> the extension type
     */
    public synchronized <T> void unregister( Class<T> type, T extension )
    {
        extensions.getOrDefault( type, new ArrayList<>() ).remove( extension );
    }

    /**
     * Get the extensions of a type.
     *
     * @param type the extension type
     * @param <T> the extension type
     * @return the extensions in the order of their registration
     */
    public synchronized <T> List<T> get( Class<T> type )
    {
        List<T> result = new ArrayList<>();
        for( Object extension : extensions.getOrDefault( type, new ArrayList<>() ) )
        {
            result.add( type.cast( extension ) );
        }
        return result;
    }
}
