package com.bridetra.metering.izar.module.readout.api.v1r0.iface;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * a callable of interpret, means allow individually adaption of interpret
 * function. e.g. for different vendor dependent fields.
 * 
 */
@ApiBeanMarker
public interface IInterpretCallable
{

}
