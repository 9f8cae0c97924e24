// Stand-in for the host's logger: hands every message on to java.util.logging (debug = FINE).
package com.inet.logging;

import java.util.logging.Level;

/**
 * A named logger of the host.
 */
public class Logger
{
    private final java.util.logging.Logger logger;

    /**
     * Create a logger that writes to the passed java.util.logging logger.
     *
     * @param logger the target
     */
    Logger( java.util.logging.Logger logger )
    {
        this.logger = logger;
    }

    /**
     * @return true if debug messages are written
     */
    public boolean isDebug()
    {
        return logger.isLoggable( Level.FINE );
    }

    /**
     * Log a debug message.
     *
     * @param msg the message or a Throwable
     */
    public void debug( Object msg )
    {
        log( Level.FINE, msg );
    }

    /**
     * Log an information.
     *
     * @param msg the message or a Throwable
     */
    public void info( Object msg )
    {
        log( Level.INFO, msg );
    }

    /**
     * Log a warning.
     *
     * @param msg the message or a Throwable
     */
    public void warn( Object msg )
    {
        log( Level.WARNING, msg );
    }

    /**
     * Log an error.
     *
     * @param msg the message or a Throwable
     */
    public void error( Object msg )
    {
        log( Level.SEVERE, msg );
    }

    private void log( Level level, Object msg )
    {
        if( msg instanceof Throwable )
        {
            logger.log( level, msg.toString(), (Throwable)msg );
        }
        else
        {
            logger.log( level, String.valueOf( msg ) );
        }
    }
}
