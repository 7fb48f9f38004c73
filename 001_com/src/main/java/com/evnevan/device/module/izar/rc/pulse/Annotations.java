package com.evnevan.device.module.izar.rc.pulse;

import com.bridetra.metering.izar.module.internal.iface.device.annotations.IDeviceAnnotations;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Each getter names the annotation type this package uses for one framework role.
 */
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
   * RUNTIME retention keeps the annotations readable by reflection while running; with the default
   * retention they would not be visible then.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface RawValidator {
    EnumParameters value();
  }

  @Retention(RetentionPolicy.RUNTIME)
  public @interface RawSetter {
    EnumParameters value();
  }

  @Retention(RetentionPolicy.RUNTIME)
  public @interface RawGetter {
    EnumParameters value();
  }

  /**
   * Ram annotations are keyed by EnumRamVariables; all others use EnumParameters.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface RamSetter {
    EnumRamVariables value();
  }

  @Retention(RetentionPolicy.RUNTIME)
  public @interface RamGetter {
    EnumRamVariables value();
  }

  /**
   * ramVariables lists the RAM variables tied to the parameter in value, and is empty unless
   * given.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface RamChange {
    EnumParameters value();

    EnumRamVariables[] ramVariables() default {};
  }

  @Retention(RetentionPolicy.RUNTIME)
  public @interface ParamInject {
    EnumParameters value();
  }

  @Retention(RetentionPolicy.RUNTIME)
  public @interface ParameterSetter {
    EnumParameters value();
  }

  @Retention(RetentionPolicy.RUNTIME)
  public @interface ParameterGetter {
    EnumParameters value();
  }

  /**
   * parameters lists further parameters tied to the one in value, and is empty unless given.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface ParameterChange {
    EnumParameters value();

    EnumParameters[] parameters() default {};
  }

  /**
   * Has no value, so it marks a field for injection without naming a parameter.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface DeviceInject {
  }
}
