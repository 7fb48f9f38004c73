package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api;

import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Operation</b></em>' of a screen, with the instance of
 * the module class that runs it.
 */
public interface IOperation extends EObject {

    EnumDeviceOperation getID();

    void setID(EnumDeviceOperation value);

    /**
     * @return the simple name of the operation class in the action package of the module.
     */
    String getClassName();

    void setClassName(String value);

    void setTranslationKey(String value);

    void setLongRunning(boolean value);

    boolean isUserExecutable();

    void setUserExecutable(boolean value);

    IDeviceOperation getOperation();

    void setOperation(IDeviceOperation value);
}
