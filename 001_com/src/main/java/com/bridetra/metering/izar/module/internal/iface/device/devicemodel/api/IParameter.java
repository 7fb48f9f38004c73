package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.List;

/**
 * A representation of the model object '<em><b>Parameter</b></em>'. Its default group name and default
 * parameter name make up the unique id "GROUP.NAME" that the parameter enums of a module use.
 */
public interface IParameter extends IService {

    IDefaultParameterGroup getDefaultGroup();

    String getDefaultParameter();

    ParameterType getType();

    /**
     * @return the unit symbol, or <code>null</code>.
     */
    String getUnit();

    /**
     * @return the possible values as text.
     */
    List<String> getPossibleValues();

    boolean isWriteable();

    boolean isInProfile();

    List<IRAMPosition> getReadsRam();

    List<IRAMPosition> getWritesRam();

    /**
     * @return the contexts that listen on this parameter.
     */
    List<IContext> getListenedBy();
}
