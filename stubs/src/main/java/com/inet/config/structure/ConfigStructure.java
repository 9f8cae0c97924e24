// Stand-in for the host's configuration structure: here only the result of a save.
package com.inet.config.structure;

/**
 * The configuration as the host's configuration screen shows it.
 */
public class ConfigStructure
{
    /**
     * The result of saving a value.
     */
    public enum SaveState
    {
        /** the value was the stored one */
        NOCHANGED,
        /** the value was stored */
        SAVED
    }
}
