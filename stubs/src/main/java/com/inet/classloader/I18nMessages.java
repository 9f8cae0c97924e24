// Stand-in for the host's message bundles: MessageFormat over a ResourceBundle in the client's locale.
package com.inet.classloader;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import com.inet.http.servlet.ClientLocale;

/**
 * The translated messages of one resource bundle.
 */
public class I18nMessages
{
    private final String bundleName;

    private final Class<?> owner;

    /**
     * Create the messages of a bundle.
     *
     * @param bundleName the full name of the resource bundle
     * @param owner a class whose class loader finds the bundle
     */
    public I18nMessages( String bundleName, Class<?> owner )
    {
        this.bundleName = bundleName;
        this.owner = owner;
    }

    /**
     * Get a message in the locale of the current client.
     *
     * @param key the message key
     * @param args the arguments of the message pattern
     * @return the formatted message
     */
    public String getMsg( String key, Object... args )
    {
        ResourceBundle bundle = ResourceBundle.getBundle( bundleName, ClientLocale.getThreadLocale(), owner.getClassLoader() );
        return new MessageFormat( bundle.getString( key ), bundle.getLocale() ).format( args );
    }
}
