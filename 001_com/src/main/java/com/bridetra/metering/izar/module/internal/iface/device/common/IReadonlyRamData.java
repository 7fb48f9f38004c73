package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.annotation.RamDataTag;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;

import java.util.Map;

/**
 * This is for tracking ram writes in runtime model
 */

@RamDataTag
public interface IReadonlyRamData<E extends IEnumParameters> {

    /**
     * Read ram range
     *
     * @param address ram start address
     * @param length number of bytes to read
     * @return the read bytes
     */
    byte[] readRam(final int address, final int length);

    /**
     * Get a map of all ram write regions
     *
     * @return map with start address of the written area to the written bytes
     */
    Map<Integer, byte[]> retrieveModificationMap();

    /**
     * Returns the ram variables offset
     *
     * @param field proxy field
     * @return offset
     */
    long getRamVariableOffset(final E field);

    /**
     * Returns the ram variables size
     *
     * @param field proxy field
     * @return size
     */
    long getRamVariableSize(final E field);

    /**
     * Returns the ram variables value
     *
     * @param field proxy field
     * @return value
     */
    HexString getRamVariableValue(final E field);

    /**
     * Get all available modified ram variables
     *
     * @return map of modified variables to their bytes
     */
    Map<E, byte[]> retrieveModifiedVariables();

    /**
     * Whether the given fields are available
     *
     * @param fields fields to check
     * @return availability of the fields
     */
    Boolean isAvailable(final E... fields);

    /**
     * Whether the given fields are modified
     *
     * @param fields fields to check
     * @return modification status of the fields
     */
    Boolean isModified(final E... fields);

    /**
     * Gets the modified bits for the given flash offset
     *
     * @param flashOffset The offset of the data inside a flash page
     * @return The modified bits
     */
    Byte getModifiedBits(final long flashOffset);
}
