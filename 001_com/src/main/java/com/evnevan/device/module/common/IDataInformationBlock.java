package com.evnevan.device.module.common;

/**
 * The data information block of a data record in a meter's telegram: the sub unit, the tariff and
 * the storage number, which decide how many DIF and DIFE bytes the record takes.
 */
public interface IDataInformationBlock {

    /**
     * @return the sub unit, 0 for none
     */
    int getSubUnit();

    /**
     * @return the tariff, 0 for none
     */
    int getTariff();

    /**
     * @return the storage number, 0 for the current value
     */
    int getStorageId();
}
