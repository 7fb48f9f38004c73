/*
 * Tells the device framework which annotation type this test module uses for each role; every
 * getter returns one of the nested types. The raw, parameter and ParamInject annotations name an
 * EnumParameters entry, the RAM getter and setter annotations name an EnumRamVariables entry, and
 * DeviceInject carries nothing. SimpleRawValues, ContextHoldTime, IRamData and the operations put
 * these on their fields and methods.
 */
package com.evnevan.device.module.test;

import com.bridetra.metering.izar.module.internal.iface.device.annotations.IDeviceAnnotations;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Test device module (TEST_DEVICE), shaped like the real modules: the annotation types this module
 * uses for each framework role.
 */
public final class Annotations implements IDeviceAnnotations {

  @Override
  public Class<? extends Annotation> getRawGetterClass() {
    return RawGetter.class;
  }

  @Override
  public Class<? extends Annotation> getRawSetterClass() {
    return RawSetter.class;
  }

  @Override
  public Class<? extends Annotation> getRawValidatorClass() {
    return RawValidator.class;
  }

  @Override
  public Class<? extends Annotation> getParameterGetterClass() {
    return ParameterGetter.class;
  }

  @Override
  public Class<? extends Annotation> getParameterSetterClass() {
    return ParameterSetter.class;
  }

  @Override
  public Class<? extends Annotation> getParameterChangeClass() {
    return ParameterChange.class;
  }

  @Override
  public Class<? extends Annotation> getRamChangeClass() {
    return RamChange.class;
  }

  @Override
  public Class<? extends Annotation> getRamGetterClass() {
    return RamGetter.class;
  }

  @Override
  public Class<? extends Annotation> getRamSetterClass() {
    return RamSetter.class;
  }

  @Override
  public Class<? extends Annotation> getDeviceInjectClass() {
    return DeviceInject.class;
  }

  @Override
  public Class<? extends Annotation> getParamInjectClass() {
    return ParamInject.class;
  }

  /**
   * RUNTIME retention is what lets reflection see these annotations on members; with the default
   * CLASS retention they would not be visible at run time.
   */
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

  @Retention(RetentionPolicy.RUNTIME)
  public @interface ParameterGetter {
    EnumParameters value();
  }

  @Retention(RetentionPolicy.RUNTIME)
  public @interface ParameterSetter {
    EnumParameters value();
  }

  /**
   * Besides the changed parameter in value, parameters can list further EnumParameters entries; it
   * is empty unless given.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface ParameterChange {
    EnumParameters value();

    EnumParameters[] parameters() default {};
  }

  /**
   * ramVariables can list EnumRamVariables entries next to the parameter in value; it is empty by
   * default.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface RamChange {
    EnumParameters value();

    EnumRamVariables[] ramVariables() default {};
  }

  @Retention(RetentionPolicy.RUNTIME)
  public @interface RamGetter {
    EnumRamVariables value();
  }

  @Retention(RetentionPolicy.RUNTIME)
  public @interface RamSetter {
    EnumRamVariables value();
  }

  @Retention(RetentionPolicy.RUNTIME)
  public @interface ParamInject {
    EnumParameters value();
  }

  /**
   * Has no elements. In this module it marks fields of type IRamData, MeterMemory and
   * SimpleRawValues, and Bootstrap registers MeterMemory by its class.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface DeviceInject {
  }
}
