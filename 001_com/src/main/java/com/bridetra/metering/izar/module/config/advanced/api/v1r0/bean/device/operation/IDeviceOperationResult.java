package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.List;

@ApiBeanMarker
public interface IDeviceOperationResult {

	/**
	 * Type of contents, the operation result contains.
	 *
	 */
	@ApiBeanMarker
	enum EnumOperationResultType {
		/**
		 * Operation result is empty.
		 */
		EMPTY,
		/**
		 * Operation result contains mbus telegrams.
		 */
		MBUS_TELEGRAM,
		/**
		 * Operation result contains mbus data records.
		 */
		MBUS_DATA_RECORDS,
		/**
		 * Operation result contains simple values.
		 */
		SIMPLE
	}

	EnumOperationResultType getType();

	/**
	 * The element type depends on getType(), so callers check the type before casting the items.
	 */
	List<?> getContents();

	/**
	 * These methods return void, so any reordering or removal changes this result itself.
	 */
	void sortByDateNewToOld();

	void inverseOrder();

	void removeLastEntry();

}
