// Stand-in for the host's annotation of the same name: tells SpotBugs which warnings are checked by hand.
package javax.annotation;

/**
 * Suppresses the named SpotBugs warnings on the annotated element.
 */
public @interface SuppressFBWarnings
{
    /**
     * @return the names of the suppressed warnings
     */
    String[] value() default {};

    /**
     * @return why the warnings do not apply
     */
    String justification() default "";
}
