/*
 * Read-only description of a configured device: identity and model data, connection settings such
 * as timeout, retry count, baud rate, channel and port, access flags, three HexString keys and
 * error descriptions. The numeric settings are returned as boxed Integers.
 */
package com.bridetra.metering.izar.module.internal.iface.device.descriptor;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.UserGroup;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;

import java.util.List;

public interface DeviceDescriptor<L extends IApplicationLayer, I> {
	List<DeviceErrorDesc> getErrorDescriptions();

	IApplicationLayer getApplicationLayer();

	UserGroup getUserGroup();

	HexString getHexId();

	I getAttribute();

	String getDescription();

	Integer getTimeout();

	Integer getRetryCount();

	Integer getBaudRate();

	Integer getPriority();

	HexString getSerialNumber();

	String getModelName();

	Integer getChannel();

	Integer getPort();

	String getLabel();

	String getNote();

	DeviceMetadata getIdentity();

	boolean isEnabled();

	boolean isReadable();

	boolean isWritable();

	HexString getKeyA();

	HexString getKeyB();

	HexString getKeyC();

}
