/*
 * Represents a device operation result with nothing in it. Its type is always EMPTY, getContents
 * returns an immutable empty list, and the removal and reordering methods do nothing.
 */
package com.bridetra.metering.izar.module.internal.iface.device.common.operationresult;

import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IDeviceOperationResult;

import java.util.Collections;
import java.util.List;

public class OperationResultEmpty implements IDeviceOperationResult
{
	public OperationResultEmpty()
	{
		super();
	}

	@Override
	public EnumOperationResultType getType()
	{
		return EnumOperationResultType.EMPTY;
	}

	@Override
	public List<?> getContents()
	{
		return Collections.emptyList();
	}

	@Override
	public void removeLastEntry()
	{
	}

	@Override
	public void sortByDateNewToOld()
	{
	}

	@Override
	public void inverseOrder()
	{
	}
}
