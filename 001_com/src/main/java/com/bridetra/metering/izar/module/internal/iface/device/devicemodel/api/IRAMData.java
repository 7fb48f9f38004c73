package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.List;

/**
 * A representation of the model object '<em><b>RAM Data</b></em>': a RAM range of the device with its
 * variables.
 */
public interface IRAMData extends IData {

    /**
     * @return the contained RAM variables.
     */
    List<IRAMPosition> getRAMPosition();

    /**
     * @return the first address of the range, inclusive.
     */
    Integer getRAMStartAddress();

    /**
     * @return the last address of the range, inclusive.
     */
    Integer getRAMEndAddress();
}
