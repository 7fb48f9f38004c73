package com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ParameterType;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;

import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Parameter Value</b></em>': the runtime value of a
 * parameter of a device model, with its state, the module objects and methods bound to it, the RAM
 * values it reads and writes and the parameters it depends on.
 */
public interface IParameterValue extends EObject {

    /**
     * @return the unique id of the parameter, e.g. "TIME.LIFETIME".
     */
    String getName();

    void setName(String value);

    IEnumParameters getEnum();

    void setEnum(IEnumParameters value);

    ParameterType getType();

    void setType(ParameterType value);

    /**
     * @return the default (API) parameter this value stands for.
     */
    IParameter getDefaultParameter();

    void setDefaultParameter(IParameter value);

    boolean isActive();

    void setActive(boolean value);

    boolean isValid();

    void setValid(boolean value);

    boolean isReadOnly();

    void setReadOnly(boolean value);

    void setVisible(boolean value);

    /**
     * @return <code>true</code> if the user may see the parameter.
     */
    boolean isUserVisible();

    void setUserVisible(boolean value);

    /**
     * @return <code>true</code> if the user may change the parameter.
     */
    boolean isUserWriteable();

    void setUserWriteable(boolean value);

    void setMandatory(boolean value);

    void setInProfile(boolean value);

    IEnumErrorCode<?> getErrorMessage();

    void setErrorMessage(IEnumErrorCode<?> value);

    /**
     * @return the context object of the module bound to the parameter, or <code>null</code>.
     */
    Object getContextObject();

    void setContextObject(Object value);

    /**
     * @return the object that the parameter getter and setter are called on.
     */
    Object getInvocationObject();

    void setInvocationObject(Object value);

    /**
     * @return the object that the raw getter, setter and validator are called on.
     */
    Object getRawInvocationObject();

    void setRawInvocationObject(Object value);

    Method getParameterGetterMethod();

    Method getParameterSetterMethod();

    Method getRawGetterMethod();

    Method getRawSetterMethod();

    Method getRawValidatorMethod();

    List<Method> getRamChangeMethods();

    List<Method> getContextChangeMethods();

    /**
     * @return the parameters this parameter listens on; the opposite of {@link #getListenedBy()}.
     */
    List<IParameterValue> getListensOn();

    List<IParameterValue> getListenedBy();

    List<IRAMValue> getReadsRam();

    List<IRAMValue> getWritesRam();
}
