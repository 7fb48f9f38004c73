/*
 * Interface whose eleven getters each return an annotation type. Implementations decide which
 * concrete annotation classes stand for raw, parameter and RAM getters, setters and change
 * handlers, and for injection.
 */
package com.bridetra.metering.izar.module.internal.iface.device.annotations;

import java.lang.annotation.Annotation;

/**
 * Provider interface for Annotations in use
 */
public interface IDeviceAnnotations {
    Class<? extends Annotation> getRawGetterClass();

    Class<? extends Annotation> getRawSetterClass();

    Class<? extends Annotation> getRawValidatorClass();

    Class<? extends Annotation> getParameterGetterClass();

    Class<? extends Annotation> getParameterSetterClass();

    Class<? extends Annotation> getParameterChangeClass();

    Class<? extends Annotation> getRamChangeClass();

    Class<? extends Annotation> getRamGetterClass();

    Class<? extends Annotation> getRamSetterClass();

    /**
     * Only the annotation types are returned; the interface does not say how they are applied.
     */
    Class<? extends Annotation> getDeviceInjectClass();

    Class<? extends Annotation> getParamInjectClass();
}
