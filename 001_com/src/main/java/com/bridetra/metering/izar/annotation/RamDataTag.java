package com.bridetra.metering.izar.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the interfaces of a device's RAM data.
 */
@Target(value={ElementType.TYPE})
@Retention(value=RetentionPolicy.CLASS)
@Documented
public @interface RamDataTag {
}
