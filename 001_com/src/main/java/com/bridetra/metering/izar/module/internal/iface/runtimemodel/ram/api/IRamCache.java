package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Ram Cache</b></em>': the RAM image of a device. It
 * contains the RAM variables and indexes them and their bytes.
 */
public interface IRamCache extends EObject {

    /**
     * @return the contained RAM variables.
     */
    List<IRAMValue> getRAMValues();

    /**
     * @return the names of the device data the variables were loaded from.
     */
    List<String> getLoadedDeviceDataNames();

    Map<IEnumParameters, IRAMValue> getEnumCache();

    Map<String, IRAMValue> getNameCache();

    /**
     * @return the bytes of the RAM by their absolute offset.
     */
    Map<Integer, IRAMByteValue> getOffsetRAMByteValueCache();

    Map<String, List<EnumUserRole>> getNameToRolesRead();

    Map<String, List<EnumUserRole>> getNameToRolesWrite();
}
