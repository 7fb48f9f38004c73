package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ByteDefinitionType;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.DataOrderType;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>RAM Value</b></em>': a variable in the RAM of a device.
 * Its value is held by the bytes it consists of, so writing a byte changes every variable that covers
 * it.
 */
public interface IRAMValue extends EObject {

    String getName();

    void setName(String value);

    long getOffset();

    void setOffset(long value);

    long getSize();

    void setSize(long value);

    /**
     * @return the mask in hex, or <code>null</code>.
     */
    String getMask();

    void setMask(String value);

    DataOrderType getByteOrder();

    void setByteOrder(DataOrderType value);

    void setType(ByteDefinitionType value);

    IEnumParameters getEnum();

    void setEnum(IEnumParameters value);

    /**
     * @return the value, most significant byte first, read from the bytes of the variable.
     */
    byte[] getValue();

    /**
     * Writes the value into the bytes of the variable and marks them modified.
     *
     * @param value the value, most significant byte first
     */
    void setValue(byte[] value);

    List<IRAMByteValue> getConsistsOf();

    List<IParameterValue> getReadByParameter();

    byte[] getCalculatedMask();

    long getCalculatedSize();

    boolean isModified();
}
