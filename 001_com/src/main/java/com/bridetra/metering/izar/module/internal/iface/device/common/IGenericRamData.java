package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.annotation.RamDataTag;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;

/**
 * Adds the write side to IReadonlyRamData. setModified and clearModifications change the flags
 * that isModified and retrieveModifiedVariables report.
 */
@RamDataTag
public interface IGenericRamData<E extends IEnumParameters> extends IReadonlyRamData<E> {

    /**
     * Write ram range
     *
     * @param address - ram start address
     * @param bytes - data to write
     */
    void writeRam(final int address, final byte[] bytes);

    /**
     * Clears the modification flags.
     */
    void clearModifications();

    /**
     * Marks all the given parameter-fields as modified
     *
     * @param isModified true, if modified - false otherwise
     * @param enumValues parameters to set the modification flag
     */
    void setModified(final boolean isModified, final E... enumValues);

    /**
     * Set proxy ram variable value
     *
     * @param field enum parameter
     * @param value value to set
     */
    void setRamVariableValue(final E field, final HexString value);

}
