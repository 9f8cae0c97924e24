// Stand-in for the host's annotation of the same name: marks a class that is no public API.
package com.inet.annotations;

import java.lang.annotation.Documented;

/**
 * Marks a class as internal: it is not part of the public API.
 */
@Documented
public @interface InternalApi
{
}
