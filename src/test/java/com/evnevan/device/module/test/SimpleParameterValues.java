package com.evnevan.device.module.test;

/**
 * Parameter values of the test device that are built from raw values; it has none of its own.
 */
public final class SimpleParameterValues {

  @Annotations.DeviceInject
  private SimpleRawValues simpleRawValues;
}
