package com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * class for data information block and value information block
 * 
 * @see IFormatFrameCallable
 */
@ApiBeanMarker
public interface IDibVib
{
    /**
     * Raw data information block bytes; getVib returns the matching value information block.
     */
    byte[] getDib();

    byte[] getVib();
}
