// Stand-in for the host's plug-in description, read by the host when it loads a plug-in.
package com.inet.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a server plug-in.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface PluginInfo
{
    /**
     * @return the plug-in id
     */
    String id();

    /**
     * @return the ids of the plug-ins this one needs, separated by ';'
     */
    String dependencies() default "";

    /**
     * @return the libraries of the plug-in, separated by ';'
     */
    String internal() default "";

    /**
     * @return the ids of the plug-ins this one uses if present, separated by ';'
     */
    String optionalDependencies() default "";

    /**
     * @return the groups of the plug-in, separated by ';'
     */
    String group() default "";

    /**
     * @return the plug-in version
     */
    String version();

    /**
     * @return the resource path of the plug-in icon
     */
    String icon() default "";
}
