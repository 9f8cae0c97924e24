// Stand-in for the host's message of a failed check of the configuration screen.
package com.inet.config.structure.model;

import com.inet.config.ConfigKey;

/**
 * A message of a check of changed values.
 */
public class ConfigValidationMsg
{
    /**
     * The kind of message.
     */
    public enum Type
    {
        /** the value can't be saved */
        Invalid
    }

    private final Type type;

    private final String message;

    private final ConfigKey configKey;

    /**
     * Create a message.
     *
     * @param type the kind of message
     * @param message the translated message
     * @param configKey the key of the checked value
     */
    public ConfigValidationMsg( Type type, String message, ConfigKey configKey )
    {
        this.type = type;
        this.message = message;
        this.configKey = configKey;
    }

    /**
     * @return the kind of message
     */
    public Type getType()
    {
        return type;
    }

    /**
     * @return the translated message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * @return the key of the checked value
     */
    public ConfigKey getConfigKey()
    {
        return configKey;
    }
}
