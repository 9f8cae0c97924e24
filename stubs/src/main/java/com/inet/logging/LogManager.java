// Stand-in for the host's logging API: hands the plug-in a Logger over java.util.logging.
package com.inet.logging;

/**
 * Gives the loggers by name.
 */
public class LogManager
{
    /**
     * Get the logger of the passed name.
     *
     * @param name the logger name
     * @return the logger
     */
    public static Logger getLogger( String name )
    {
        return new Logger( java.util.logging.Logger.getLogger( name ) );
    }
}
