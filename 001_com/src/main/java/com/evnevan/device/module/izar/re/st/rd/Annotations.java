/*
 * Gives the device framework, through IDeviceAnnotations, the annotation types this module uses to
 * mark its getters, setters, validators, change handlers and injection points. Each interface
 * method returns one of the nested annotation types. All the nested types are kept at runtime, so
 * reflection can find them on annotated members. Most take an EnumParameters or EnumRamVariables
 * key that ties the marked member to one parameter or RAM variable. SimpleParameterValues, for
 * example, marks its temperature getters with ParameterGetter and its SimpleRawValues field with
 * DeviceInject.
 */
package com.evnevan.device.module.izar.re.st.rd;

import com.bridetra.metering.izar.module.internal.iface.device.annotations.IDeviceAnnotations;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Annotations implements IDeviceAnnotations {

    @Override
    public final Class<? extends Annotation> getParameterGetterClass() {
        return ParameterGetter.class;
    }
    @Override
    public final Class<? extends Annotation> getParameterSetterClass() {
        return ParameterSetter.class;
    }
    @Override
    public final Class<? extends Annotation> getRawGetterClass() {
        return RawGetter.class;
    }
    @Override
    public final Class<? extends Annotation> getRawSetterClass() {
        return RawSetter.class;
    }
    @Override
    public final Class<? extends Annotation> getRawValidatorClass() {
        return RawValidator.class;
    }
    @Override
    public final Class<? extends Annotation> getRamGetterClass() {
        return RamGetter.class;
    }
    @Override
    public final Class<? extends Annotation> getRamSetterClass() {
        return RamSetter.class;
    }
    @Override
    public final Class<? extends Annotation> getRamChangeClass() {
        return RamChange.class;
    }
    @Override
    public final Class<? extends Annotation> getParameterChangeClass() {
        return ParameterChange.class;
    }
    @Override
    public final Class<? extends Annotation> getDeviceInjectClass() {
        return DeviceInject.class;
    }
    @Override
    public final Class<? extends Annotation> getParamInjectClass() {
        return ParamInject.class;
    }

    /**
     * RUNTIME retention is required here and on each annotation below; with the default CLASS
     * retention, reflection would not see the annotation and the marked members would not be
     * found.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface RamGetter {
        EnumRamVariables value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface RamSetter {
        EnumRamVariables value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface RawGetter {
        EnumParameters value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface RawSetter {
        EnumParameters value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface RawValidator {
        EnumParameters value();
    }

    /**
     * Has no key element, so it marks a member without naming any parameter.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface DeviceInject {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ParameterGetter {
        EnumParameters value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ParameterSetter {
        EnumParameters value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ParamInject {
        EnumParameters value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ParameterChange {
        EnumParameters value();
        EnumParameters[] parameters() default {};
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface RamChange {
        EnumParameters value();
        /**
         * Defaults to empty, so listing RAM variables is optional.
         */
        EnumRamVariables[] ramVariables() default {};
    }
}
