package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums;

import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;

/**
 * <h3>Parameters of a meter</h3>
 *
 */
public enum EnumMeterParams implements IParameter
{
   
  /**
   * The configuration class of the device.
   */
  QP,
  
  /**
   * The protection level of the device.
   */
  PROTECTION_LEVEL,
  
  /**
   * The hardware variant of the device.
   */
  HARDWARE_VARIANT,
  
  /**
   * The device specific firmware version of the device.
   */
  DEVICE_SPECIFIC_FIRMWARE_VERSION,
  
  /**
   * The automatic readout interval of the meter.
   */
  READOUT_INTERVAL,
  
  /**
   * The connected (registered) adapter of the meter.
   */
  CONNECTED_METER,
  
  /**
   * The Kamstrup program ID.
   */
  KAMSTRUP_PROG_ID,
  /**
   * This semicolon ends the constant list so the methods can follow. New constants go before it.
   */
  ;

  /**
   * {@inheritDoc}
   */
  @Override
  public final String getGroupName() 
  {
    // Every constant reports this same group, so the group name alone does not tell meter
    // parameters apart.
    return "METER";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String getName() 
  {
    // This is the constant name, so renaming a constant changes the string callers see.
    return this.name();
  }
}
