// Stand-in for the host's permissions.
package com.inet.permissions;

/**
 * A permission of a user of the server.
 */
public enum Permission
{
    /** may change the configuration */
    CONFIGURATION
}
