/*
 * Maps three device parameters between user-facing parameter values and raw menu values, and sets
 * their visible, active and read-only flags from the device runtime data. Radio module type and
 * main firmware version decide whether the history option is shown. The first two manufacturer
 * bytes decide whether the meter serial number can be seen and changed. Serial number reads and
 * writes go through the injected raw-value object, while the history flag is read directly from
 * the RAM data.
 */
package com.evnevan.device.module.izar.rc.pulse;

import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;

/**
 * All ParameterValues for Simple.
 */
public class SimpleParameterValues {

  @Annotations.DeviceInject
  private SimpleRawValues simpleRawValues;

  @Annotations.DeviceInject
  private IDeviceModel deviceModel;

  @Annotations.DeviceInject
  private IRamData ramData;

  @Annotations.ParameterGetter(EnumParameters.HISTORY)
  public final IPrimitiveParameterValue getHistory(
      final IPrimitiveParameterValue value) {
    
    Integer radioModuleType = deviceModel.getDeviceRuntimeData()
        .getDeviceRadioModuleType();
    Integer firmwareVersion = deviceModel.getDeviceRuntimeData()
        .getDeviceFirmwareVersionMain();

    boolean typeD = false;
    // Types 128 and 129 with firmware below 19 get a hidden, read-only flag that stays false. For
    // example, type 128 at firmware 18 hides it, while at firmware 19 the RAM flag is shown.
    if (((radioModuleType.intValue() == 128) || (radioModuleType
        .intValue() == 129))
        && (firmwareVersion.intValue() < 19)) {
      value.setReadOnly(true);
      value.setVisible(false);
    } else {
      value.setReadOnly(false);
      value.setVisible(true);
      typeD = ramData.getOptionsHistory().getTypeD();
    }
    value.setValue(typeD);
    return value;
  }

  @Annotations.ParameterGetter(EnumParameters.METER_SERIAL_NUMBER)
  public final IPrimitiveParameterValue getMeterSerialNumber(
      final IPrimitiveParameterValue value) {
    
    byte[] bytes = deviceModel.getDeviceRuntimeData()
        .getDeviceManufacturerBytes().getByteArray();
    
    // Manufacturer bytes starting with '0','L' hide and deactivate the field and give it an empty
    // value. The byte array must hold at least two bytes.
    if ((bytes[0] == '0') && (bytes[1] == 'L')) {
      value.setVisible(false);
      value.setActive(false);
      value.setReadOnly(true);
      value.setValue("");
    } else {
      value.setVisible(true);
      value.setActive(true);
      value.setReadOnly(false);
      value.setValue(simpleRawValues.getMeterSerialNumber());
    }
    return value;
  }

  @Annotations.ParameterSetter(EnumParameters.METER_SERIAL_NUMBER)
  public final void setMeterSerialNumber(final IPrimitiveParameterValue value,
      final String meterserialno) {
    
    byte[] bytes = deviceModel.getDeviceRuntimeData()
        .getDeviceManufacturerBytes().getByteArray();

    boolean isSimpleS0byRC = true;
    if ((bytes[0] == '0') && (bytes[1] == 'L')) {
      isSimpleS0byRC = true;
    } else {
      isSimpleS0byRC = false;
    }

    // For '0','L' devices the new number is ignored and the value keeps its content. Otherwise the
    // number is written and then read back, so the value shows the stored form.
    if (!isSimpleS0byRC) {
      simpleRawValues.setMeterSerialNumber(meterserialno);
      value.setValue(simpleRawValues.getMeterSerialNumber());
    }
  }
}
