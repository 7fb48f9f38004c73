/*
 * Maps the SPDE address parameter between its text form and the meter fields held in RAM data,
 * with the framework reaching the code through the annotated methods. The raw getter joins
 * manufacturer, generation, medium and the byte-reversed serial number into a SappelPriosAddress
 * and formats it. The raw setter encodes text back and splits it into generation, medium and
 * serial number, and the validator screens that text first. The parameter getter shows the value
 * and lets it be edited only when the device manufacturer letter code is SAP.
 */
package com.evnevan.device.module.izar.rc.pulse.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;
import com.bridetra.metering.izar.module.internal.readout.address.prios.SappelPriosAddress;
import com.bridetra.metering.izar.module.internal.utils.resources.LocalizedTexts;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.IRamData;

import org.apache.commons.lang3.StringUtils;

public final class ContextSPDEAddress {
  private static final String SPDE_PATTERN_DIGITS = "[0-9]{1,8}";
  private static final String SPDE_PATTERN_LETTERS = "[a-zA-Z]?[0-9]{2}[a-zA-Z]{2}[0-9]{6}";
  private static final String MANUF_SAP = "SAP";
  
  @Annotations.DeviceInject
  private IRamData ramdata;  
  
  @Annotations.DeviceInject
  private IDeviceModel deviceModel;
  
  @Annotations.RawGetter(EnumParameters.SPDEADDRESS)
  public final String getRawValue() {
    final HexString manufacturer = ramdata.getMeterManufacturer();
    final HexString version = ramdata.getMeterGeneration();
    final HexString medium = ramdata.getMeterMedium();
    final HexString serialNr = ramdata.getMeterSerialNr();
    
    // The serial number is reversed before joining, and the setter reverses it again when writing,
    // so a value that is set and then read back keeps the same byte order.
    final HexString serial = HexString.concatenate(version, medium, HexString.getReverted(serialNr));
    final SappelPriosAddress spdeAddress = new SappelPriosAddress(HexString.getReverted(manufacturer).getByteArray(), serial.getByteArray());
    return spdeAddress.getFormattedAddress();
  }
  
  
  @Annotations.RawValidator(EnumParameters.SPDEADDRESS)
  public final EnumParameterErrorMessage validateValue(final String value) {
    // Because && binds tighter than ||, text fails when it is blank or matches neither pattern:
    // "12345678" passes the digit pattern, "A12BC123456" passes the letter pattern, and nine
    // digits match neither. Returning null means the value is valid.
    if (StringUtils.isBlank(value) ||
        !value.matches(SPDE_PATTERN_DIGITS) && !value.matches(SPDE_PATTERN_LETTERS))
            return EnumParameterErrorMessage.VALUE_SPDE_NUMBER_INVALID;

    return null;
  }
  
  @Annotations.RawSetter(EnumParameters.SPDEADDRESS)
  public final void setRawValue(final String rawValue) {
    final String trimmedValue = rawValue.toUpperCase(LocalizedTexts.INSTANCE.getLocale());    
    // Only generation, medium and serial number are written back, taken from the slices (0,1),
    // (1,2) and (2,6). The manufacturer in RAM data is left as it is.
    final HexString address = new HexString(SappelPriosAddress.encodeAddress(trimmedValue));    
    this.ramdata.setMeterGeneration(address.getSlice(0, 1));
    this.ramdata.setMeterMedium(address.getSlice(1, 2));
    this.ramdata.setMeterSerialNr(HexString.getReverted(address.getSlice(2, 6)));
  }
  
  
  @Annotations.ParameterGetter(EnumParameters.SPDEADDRESS)
  public final IPrimitiveParameterValue getValue(final IPrimitiveParameterValue value) {
    final String manufacturer = deviceModel.getDeviceRuntimeData().getDeviceManufacturerLetterCode();
    final boolean sapDevice = manufacturer.equals(MANUF_SAP);
    // The raw value is read for every device, even though non-SAP devices then show an empty
    // string.
    final String rawValue = getRawValue();
        
    value.setValid(true);
    
    // The all-zero address on a SAP device stays visible and editable but is flagged invalid, with
    // the same error the validator gives, so the user can correct it.
    if (sapDevice && "00000000".equals(rawValue)) {
      // SAP devices: 00000000 is NOT valid but shall be shown 
      value.setVisible(true);
      value.setActive(true);
      value.setReadOnly(false);
      value.setValid(false);
      value.setErrorMessage(EnumParameterErrorMessage.VALUE_SPDE_NUMBER_INVALID);
      value.setValue(rawValue);
      return value;
    }
    
    if (sapDevice) {
      value.setVisible(true);
      value.setActive(true);
      value.setReadOnly(false);
      value.setValid(true);
      value.setValue(rawValue);
      return value;
    }

    // Devices of any other manufacturer get a hidden, inactive, read-only parameter with an empty
    // value.
    value.setVisible(false);
    value.setActive(false);
    value.setReadOnly(true);
    value.setValid(true);
    value.setValue("");

    return value; 
  }  
}
