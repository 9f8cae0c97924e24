// Stand-in for the host's client locale: the locale of the client whose request runs on this thread.
package com.inet.http.servlet;

import java.util.Locale;

/**
 * The locale of the current client request.
 */
public class ClientLocale
{
    private static final ThreadLocal<Locale> LOCALE = new ThreadLocal<>();

    /**
     * @return the locale of the client of this thread, the default locale if none is set
     */
    public static Locale getThreadLocale()
    {
        Locale locale = LOCALE.get();
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Set the locale of the client whose request runs on this thread, as the host does for each request.
     *
     * @param locale the client locale, null for the default locale
     */
    public static void setThreadLocale( Locale locale )
    {
        LOCALE.set( locale );
    }
}
