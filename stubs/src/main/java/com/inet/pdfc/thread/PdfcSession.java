// Stand-in for the host's comparison session: the host opens one for the thread that runs a comparison.
package com.inet.pdfc.thread;

import java.util.Properties;

import com.inet.pdfc.generator.rendercache.PdfcRenderCache;

/**
 * The comparison session of the current thread.
 */
public class PdfcSession
{
    private static final ThreadLocal<PdfcSession> SESSION = new ThreadLocal<>();

    private final Properties sessionProperties = new Properties();

    private final PdfcRenderCache storeMap = new PdfcRenderCache();

    /**
     * Open a new session for the current thread, as the host does when a comparison starts.
     *
     * @return the session
     */
    public static PdfcSession open()
    {
        SESSION.set( new PdfcSession() );
        return SESSION.get();
    }

    /**
     * Close the session of the current thread.
     */
    public static void close()
    {
        SESSION.remove();
    }

    /**
     * @return true if the current thread has a session
     */
    public static boolean hasSession()
    {
        return SESSION.get() != null;
    }

    /**
     * @return the session of the current thread, null if none
     */
    public static PdfcSession getSession()
    {
        return SESSION.get();
    }

    /**
     * @return the properties of the session
     */
    public Properties getSessionProperties()
    {
        return sessionProperties;
    }

    /**
     * @return the render cache of the session
     */
    public PdfcRenderCache getStoreMap()
    {
        return storeMap;
    }
}
