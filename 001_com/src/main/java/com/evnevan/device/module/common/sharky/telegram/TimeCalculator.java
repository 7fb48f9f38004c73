/*
 * Computes the length of a time record. The result depends on whether the record is an error time
 * and on the device's main firmware version, read from the device model on each call.
 */
package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.evnevan.device.module.common.IDataInformationBlock;
import com.evnevan.device.module.common.types.SelectableDataRecordsList;

public class TimeCalculator<E extends IEnumParameters> extends AbstractLengthCalculator<E> {

    private final IDeviceModel deviceModel;
    private final static int FL2_FIRMWARE_MAIN = 3;

    @Override
    public int calculate(final IGenericRamData<E> genericRamData, final IDataInformationBlock identity) {
        // Only telegram content entries carry the data record this method needs; any other
        // identity gets 0.
        if (identity instanceof CommunicationTelegramContentsEnumeration) {
            CommunicationTelegramContentsEnumeration identityWrapper = (CommunicationTelegramContentsEnumeration) identity;

            final int dif = calculateDif(identityWrapper.getSubUnit(), identityWrapper.getTariff(), identityWrapper.getStorageId());
            final int vif;
            final int timeLength;
            final String errorTimeArg = SelectableDataRecordsList.ERRORTIME.getName();

            // An entry counts as error time when its record's name equals the ERRORTIME name or
            // its args contain that name.
            if (identityWrapper.getDataRecord().getName().equals(errorTimeArg) ||
                    identityWrapper.getDataRecord().getArgs().contains(errorTimeArg)) {
                vif = 2;
                timeLength = 2;
            } else {
                vif = 1;
                // Firmware main version 3 or above gives a time part of 3, so a plain time record
                // yields dif + 1 + 3; below 3 it yields dif + 1 + 2.
                if (deviceModel.getDeviceRuntimeData().getDeviceFirmwareVersionMain().intValue() >= FL2_FIRMWARE_MAIN) {
                    timeLength = 3;
                } else {
                    timeLength = 2;
                }
            }

            return dif + vif + timeLength;
        }
        return 0;
    }

    public TimeCalculator(final IDeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }
}
