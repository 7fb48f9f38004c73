package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>RAM Byte Value</b></em>': one byte of the RAM of a
 * device, with the bits changed since the last read.
 */
public interface IRAMByteValue extends EObject {

    Integer getOffset();

    void setOffset(Integer value);

    byte getValue();

    void setValue(byte value);

    byte getModifiedBits();

    void setModifiedBits(byte value);

    /**
     * @return the RAM variables that cover this byte.
     */
    List<IRAMValue> getPartOf();
}
