/*
 * Marker annotation with no members, for type declarations only; it is kept in class files but
 * cannot be read by reflection, and is listed in Javadoc.
 */
package com.bridetra.metering.izar.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.TYPE})
@Retention(value=RetentionPolicy.CLASS)
@Documented
public @interface ClassMarker {
}
