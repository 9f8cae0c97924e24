// Stand-in for the host's installation folder: the working directory and folders in it.
package com.inet.classloader;

import java.io.File;

/**
 * A folder of the host's installation.
 */
public class BaseLocator
{
    private final File folder;

    private BaseLocator( File folder )
    {
        this.folder = folder;
    }

    /**
     * @return the installation folder of the host
     */
    public static BaseLocator getBaseDirectory()
    {
        return new BaseLocator( new File( System.getProperty( "user.dir" ) ) );
    }

    /**
     * Get a child of this folder.
     *
     * @param name the name of the child
     * @return the child
     */
    public BaseLocator createChild( String name )
    {
        return new BaseLocator( new File( folder, name ) );
    }

    /**
     * @return the path of this folder
     */
    public String getPath()
    {
        return folder.getPath();
    }
}
