/*
 * Marks a radio frame's description as a standard-content MAN_SPECIAL telegram, fills in its M-Bus
 * address and a device number cut from the meter uid, then hands the measurement set to the device
 * plugin registry. With parseRealData the registry interprets the data bytes from offset 0, and
 * the parsing level records whether that worked. Without it, only status and description are
 * interpreted and the level is HEAD_ONLY.
 */
package com.bridetra.metering.izar.module.readout.impl.java.radio;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumFrameContentType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret.DevicePluginRegistry;
import com.bridetra.metering.izar.module.readout.impl.java.address.ReadoutServices;

import org.apache.commons.lang3.StringUtils;

public final class ManSpecialFrameParser {

  public static final ManSpecialFrameParser INSTANCE = new ManSpecialFrameParser();
    private ManSpecialFrameParser() {
        super();
    }

    public static void parseManSpecial(byte[] data, MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> measurementSet, boolean parseRealData,
                                       IReadoutDecryptSPI decryptService, IInterpretCallable... interpreters) {
        EnumTelegramType frameType;
        AbstractFrameDescMBusRadio frameDesc = measurementSet.getFrameDescription();
        frameDesc.setTelegramContentType(EnumFrameContentType.STANDARD);
        frameType = EnumTelegramType.MAN_SPECIAL;
      frameDesc.setFrameType(frameType);
        // Runs before the meter id is read below.
        ReadoutServices.applyMbusAddress(frameDesc);
      // substring takes characters 8 to 15 and returns null for a null uid or a shorter string for
      // a short one. Example: uid "0123456789ABCDEF" gives "89ABCDEF".
      String deviceNumber = StringUtils.substring(frameDesc.getMeterId().getUid(), 8, 16);
      frameDesc.setMeterDeviceNumber(deviceNumber);
        if (parseRealData) {
            boolean done = DevicePluginRegistry.INSTANCE.interpretDataOnly(measurementSet, data, 0, decryptService, interpreters);
          // A true result means the registry interpreted the data, so the level is FULL_CIPHERED;
          // otherwise only the head is known, without a key.
          measurementSet.setFrameParsingLevel(done ? EnumParsingLevel.FULL_CIPHERED : EnumParsingLevel.HEAD_NOKEY);
        } else {
            DevicePluginRegistry.INSTANCE.interpretStatusAndDesc(measurementSet, interpreters);
          measurementSet.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
        }
    }

}
