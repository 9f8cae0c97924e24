// Stand-in for the host's action that a changed value causes in the configuration screen; the plug-in causes none.
package com.inet.config.structure.model;

/**
 * An action that a changed value causes in the configuration screen.
 */
public class ConfigConditionAction
{
}
