// Stand-in for the host's list of the loggers that its logging settings offer.
package com.inet.logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The loggers that the host offers in its logging settings.
 */
public class CoreLoggers
{
    private static final List<String> LOGGERS = Collections.synchronizedList( new ArrayList<>() );

    /**
     * Add loggers to the logging settings.
     *
     * @param names the logger names
     */
    public static void addLoggers( String... names )
    {
        LOGGERS.addAll( Arrays.asList( names ) );
    }

    /**
     * @return the names of all added loggers
     */
    public static List<String> getLoggers()
    {
        return new ArrayList<>( LOGGERS );
    }
}
