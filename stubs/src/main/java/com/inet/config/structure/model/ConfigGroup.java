// Stand-in for the host's group of configuration categories; the plug-in adds none of its own.
package com.inet.config.structure.model;

/**
 * A group of categories in the configuration screen.
 */
public class ConfigGroup
{
}
