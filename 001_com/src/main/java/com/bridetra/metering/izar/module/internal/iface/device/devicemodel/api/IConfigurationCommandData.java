package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.List;

/**
 * A representation of the model object '<em><b>Configuration Command Data</b></em>'.
 */
public interface IConfigurationCommandData extends IData {

    List<IConfigurationCommand> getCommand();
}
