package com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.IDeviceModelInternal;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.EnumRamErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.RamDataException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMByteValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRamCache;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.util.IRamFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Singleton class to delegate method calls by the invocation handler
 */
public final class RamAccessor {
	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(RamAccessor.class);

	/**
	 * Singleton instance of this class.
	 */
	public static final RamAccessor INSTANCE = new RamAccessor();

	/**
	 * private constructor
	 */
	private RamAccessor() {
		// private constructor
	}

	/**
	 * @param ramCache
	 *            {@link IRamCache} containing the data model.
	 * @param offset
	 *            the offset to start reading
	 * @param length
	 *            the number of bytes to read
	 * 
	 * @return the bytes read from the RAM; undefined offsets are read as 0xFF
	 */
	public static byte[] readRam(final IRamCache ramCache, final int offset, final int length) {
		// Offsets not present in the cache are read as 0xFF (stored as -1) and logged as warnings,
		// not treated as errors. For example, offset 10 and length 3 with only offset 11 defined
		// gives {0xFF, value of 11, 0xFF}.
		logger.debug("readRam called with offset {} and length {}", offset, length);

		if (null == ramCache) {
			throw new RamDataException(EnumRamErrorMessage.RAM_MANAGER_IS_NULL);
		}

		if (offset < 0) {
			throw new RamDataException(EnumRamErrorMessage.OFFSET_IS_BELOW_0);
		}

		if (length <= 0) {
			throw new RamDataException(EnumRamErrorMessage.LENGTH_IS_BELOW_1);
		}

		byte[] result = new byte[length];
		for (int index = 0; index < length; index++) {
			IRAMByteValue iramByteValue = ramCache.getOffsetRAMByteValueCache().get(index + offset);
			if (iramByteValue == null) {
				logger.warn("No IRAMByteValue found for index {}+{}. Set value to 0xFF", offset, index);
				result[index] = -1;
				continue;
			}

			result[index] = iramByteValue.getValue();
		}

		return result;
	}

	/**
	 * @param ramCache
	 *            {@link IRamCache} containing the data model.
	 * @param offset
	 *            the offset to start writing
	 * @param value
	 *            the data to write
	 */
	public static void writeRam(final IRamCache ramCache, final int offset, final byte... value) {
		// Missing offsets are created on demand and then marked fully modified, so every written
		// byte later appears in retrieveModificationMap.
		logger.debug("writeRAM called with offset {} and value {}", offset, new HexString(value));

		if (null == ramCache) {
			throw new RamDataException(EnumRamErrorMessage.RAM_MANAGER_IS_NULL);
		}

		if (offset < 0) {
			throw new RamDataException(EnumRamErrorMessage.OFFSET_IS_BELOW_0);
		}

		// Both a null and a zero-length array are rejected here.
		if (!ArrayUtils.isNotEmpty(value)) {
			throw new RamDataException(EnumRamErrorMessage.EMPTY_INPUT);
		}

		for (int index = 0; index < value.length; index++) {
			final Integer key = index + offset;
			IRAMByteValue iramByteValue = ramCache.getOffsetRAMByteValueCache().get(key);
			if (iramByteValue == null) {
				logger.debug("Offset {}+{} is not defined in model. Creating it dynamically", offset, index);
				iramByteValue = IRamFactory.INSTANCE.createRAMByteValue();
				iramByteValue.setOffset(index + offset);
				iramByteValue.setValue((byte) 0xFF);
				iramByteValue.setModifiedBits((byte) 0xFF);
				ramCache.getOffsetRAMByteValueCache().put(index + offset, iramByteValue);
			}

			iramByteValue.setValue(value[index]);
			// 0xFF flags all eight bits of the byte as modified, even if the written value equals
			// the old one.
			iramByteValue.setModifiedBits((byte) 0xFF);
		}
	}

	/**
	 * Clear the modification bits from the model.
	 * 
	 * @param ramCache
	 *            {@link IRamCache} containing the data model.
	 * @throws RamDataException
	 *             If ram cache is <code>null</code>.
	 */
	public static void clearModifications(final IRamCache ramCache) {
		if (ramCache == null) {
			throw new RamDataException(EnumRamErrorMessage.RAM_MANAGER_IS_NULL);
		}

		for (IRAMByteValue irambyteValue : ramCache.getOffsetRAMByteValueCache().values()) {
			irambyteValue.setModifiedBits((byte) 0);
		}
	}

	/**
	 * Clear the modification bits from the model.
	 * 
	 * @param deviceModel
	 *            {@link IDeviceModel} containing the data model.
	 * @throws RamDataException
	 *             If the device model is <code>null</code>.
	 */
	public void clearModifications(final IDeviceModel deviceModel) {
		if (deviceModel == null) {
			throw new RamDataException(EnumRamErrorMessage.DEVICEMODEL_IS_NULL);
		}

		// Only IDeviceModelInternal implementations are accepted; any other IDeviceModel fails the
		// cast with ClassCastException.
		clearModifications(((IDeviceModelInternal) deviceModel).getRamCache());
	}

	/**
	 * Retrieve a map of all modified values. The key of the map is the offset
	 * of the first element being modified, the value is a byte array containing
	 * the data of all directly following modified values. A hexadecimal
	 * string representation of the key and the value, the data values that
	 * belong to the offset are logged, if the log level is set to DEBUG.
	 * 
	 * @param ramCache
	 *            {@link IRamCache} containing the data model.
	 * @return A map containing all modified values
	 */
	public static Map<Integer, byte[]> retrieveModificationMap(final IRamCache ramCache) {

		// NOTE: Requires that all IRAMByteValue objects are stored in the cache
		final Map<Integer, byte[]> returnValue = new TreeMap<Integer, byte[]>();
		// Groups modified bytes into contiguous runs keyed by their first offset. The keys are
		// copied into a TreeSet so the bytes are visited in ascending offset order. For example,
		// modified offsets 4, 5, 6 and 9 give {4=[b4,b5,b6], 9=[b9]}. If nothing is modified, the
		// result is an empty map.
		final Set<Integer> keySet = new TreeSet<Integer>(ramCache.getOffsetRAMByteValueCache().keySet());
		final List<IRAMByteValue> modifiedBytes = new ArrayList<IRAMByteValue>(keySet.size());
		Integer lastOffset = null;
		Integer startOffset = null;

		for (Integer key : keySet) {
			final IRAMByteValue iramByteValue = ramCache.getOffsetRAMByteValueCache().get(key);
			if (iramByteValue.getModifiedBits() != 0) {
				modifiedBytes.add(iramByteValue);
			}
		}

		final List<Byte> currentData = new LinkedList<Byte>();

		for (final IRAMByteValue modifiedByte : modifiedBytes) {
			final Integer currentOffset = modifiedByte.getOffset();
			final byte currentValue = modifiedByte.getValue();
			// Both markers are null only for the first modified byte; after that, both are set.
			if ((lastOffset == null) && (startOffset == null)) {
				startOffset = currentOffset;
				currentData.clear();
				currentData.add(currentValue);
			} else if ((startOffset != null) && (lastOffset != null)) {
				// A gap of exactly one extends the current run. A larger gap stores the finished
				// run and starts a new one at currentOffset.
				if (currentOffset - lastOffset == 1) {
					currentData.add(modifiedByte.getValue());
				} else if (currentOffset - lastOffset > 1) {
					final byte[] currentDataArray = new byte[currentData.size()];
					for (int i = 0; i < currentDataArray.length; i++) {
						currentDataArray[i] = currentData.get(i).byteValue();
					}
					returnValue.put(startOffset, currentDataArray);
					startOffset = currentOffset;
					currentData.clear();
					currentData.add(modifiedByte.getValue());
				}
			}
			lastOffset = currentOffset;
		}

		// The last run is never stored inside the loop, so it is stored here.
		if (!currentData.isEmpty()) {
			final byte[] currentDataArray = new byte[currentData.size()];
			for (int i = 0; i < currentDataArray.length; i++) {
				currentDataArray[i] = currentData.get(i).byteValue();
			}
			returnValue.put(startOffset, currentDataArray);
		}

		if (logger.isDebugEnabled()) {
			StringBuilder message = new StringBuilder("Modification map: \n");
			for (Map.Entry<Integer, byte[]> entry : returnValue.entrySet()) {
				// Each run start must be a key in the cache for its name list to be logged.
				IRAMByteValue irambyteValue = ramCache.getOffsetRAMByteValueCache().get(entry.getKey());
				final List<IRAMValue> enums = irambyteValue.getPartOf();
				message.append('\t').append(entry.getKey()).append('|');
				for (IRAMValue iramValue : enums) {
					message.append(iramValue.getName()).append(',');
				}
				// Drops the trailing comma. With no owning values, the '|' separator is dropped
				// instead.
				message.delete(message.length() - 1, message.length());
				message.append('=').append(HexString.getString(entry.getValue())).append('\n');
			}
			logger.debug(message.toString());
		}

		return returnValue;
	}

	/**
	 * Retrieve all modified variables from the model.
	 * 
	 * @param ramCache
	 *            {@link IRamCache} containing the data model.
	 * @param ramEnumClass
	 *            Enum class specific to the device type
	 * 
	 * @return A map containing ram parameters grouped by values
	 */
	public static Map<IEnumParameters, byte[]> retrieveModifiedVariables(final IRamCache ramCache,
			final Class<? extends IEnumParameters> ramEnumClass) {

		// A ConcurrentHashMap rejects null keys and values, so a modified value whose getValue()
		// is null makes put throw.
		final Map<IEnumParameters, byte[]> ramModels = new ConcurrentHashMap<>();
		// Each modified RAM value is matched against every constant by comparing its name with the
		// unique id. Unmodified values are skipped.
		final IEnumParameters[] pdeParamDefClass = ramEnumClass.getEnumConstants();

		for (IRAMValue iramModel : ramCache.getRAMValues()) {
			if (!iramModel.isModified()) {
				continue;
			}

			for (IEnumParameters paramDef : pdeParamDefClass) {
				if (iramModel.getName().equals(paramDef.getUniqueId())) {
					ramModels.put(paramDef, iramModel.getValue());
				}
			}
		}

		return ramModels;
	}

	/**
	 * Has all listed variables.
	 * 
	 * @param ramCache
	 *            {@link IRamCache} containing the data model.
	 * @param iEnumParameters
	 *            a list of values.
	 * 
	 * @return <code>true</code>, if all values are available in the model.
	 */
	public static Boolean hasAllVariables(final IRamCache ramCache, final List<? extends IEnumParameters> iEnumParameters) {
		// An empty list yields true. The loop stops at the first parameter that is missing from
		// the enum cache.
		Boolean allValuesAvailable = Boolean.TRUE;
		for (IEnumParameters iEnumParameter : iEnumParameters) {
			allValuesAvailable &= ramCache.getEnumCache().containsKey(iEnumParameter);
			if (!allValuesAvailable) {
				break;
			}
		}
		return allValuesAvailable;
	}

	/**
	 * Is any modified values.
	 * 
	 * @param ramCache
	 *            {@link IRamCache} containing the data model.
	 * @param iEnumParameters
	 *            a list of values.
	 * @return <code>true</code>, if any of the values present in the model is
	 *         modified.
	 */
	public static Boolean isAnyModified(final IRamCache ramCache, final List<? extends IEnumParameters> iEnumParameters) {
		// Parameters absent from the model are skipped, so an empty list or a list of only absent
		// parameters yields false.
		Boolean modified = Boolean.FALSE;
		for (IEnumParameters iEnumParameter : iEnumParameters) {
			IRAMValue iramModel = ramCache.getEnumCache().get(iEnumParameter);

			if (iramModel == null) {
				logger.debug("Variable {} is not present in RAM model.", iEnumParameter.getUniqueId());
				continue;
			}

			modified |= iramModel.isModified();

			if (modified) {
				break;
			}
		}
		return modified;
	}

	/**
	 * Sets or clears the modification bits of all bytes of the passed
	 * parameters.
	 */
	public static void setModified(final IRamCache ramCache, final Boolean activeValue,
			final List<? extends IEnumParameters> ramParameters) {
		// Only the byte flags of each variable change, never the values. The activeValue argument
		// is unboxed, so null throws. Absent parameters are skipped.
		for (final IEnumParameters iEnumParameter : ramParameters) {
			IRAMValue iramModel = ramCache.getEnumCache().get(iEnumParameter);
			if (iramModel == null) {
				logger.debug("Variable {} is not present in RAM model.", iEnumParameter.getUniqueId());
				continue;
			}
			for (IRAMByteValue irambyteValue : iramModel.getConsistsOf()) {
				if (activeValue) {
					irambyteValue.setModifiedBits((byte) 0xFF);
				} else {
					irambyteValue.setModifiedBits((byte) 0);
				}
			}
		}
	}

	/**
	 * @param ramCache
	 *            {@link IRamCache} containing the data model.
	 * @param ram_offset
	 *            the offset to read
	 * @return the byte with the modified-bits
	 */
	public static byte getModifiedBits2(final IRamCache ramCache, final long ram_offset) {
		// The long offset is narrowed to int, so the high bits are dropped. A missing offset
		// returns 0, which cannot be told apart from an unmodified byte.
		IRAMByteValue irambyteValue = ramCache.getOffsetRAMByteValueCache().get((int) ram_offset);
		if (irambyteValue == null) {
			logger.error("Offset {} does not exist in RAM model.", ram_offset);
			return 0x00;
		}
		return irambyteValue.getModifiedBits();
	}

	/**
	 * Gets the ram variable offset in RAM model.
	 * 
	 * @param ramCache
	 *            {@link IRamCache} containing the data model.
	 * @param iEnumParameters
	 *            RAM variable
	 * @return offset of the parameter
	 */
	public static long getRamVariableOffset(final IRamCache ramCache, final IEnumParameters iEnumParameters) {
		IRAMValue iramModel = ramCache.getEnumCache().get(iEnumParameters);
		if (iramModel == null) {
			logger.debug("Variable {} is not present in RAM model.", iEnumParameters.getUniqueId());
			// Long.MIN_VALUE marks an absent variable; callers must check for it before using the
			// result as an offset.
			return Long.MIN_VALUE;
		}
		return iramModel.getOffset();
	}

	/**
	 * Gets the ram variable size.
	 * 
	 * @param ramCache
	 *            {@link IRamCache} containing the data model.
	 * @param enumParameter
	 *            the enum parameter
	 * 
	 * @return the ram variable size
	 */
	public static long getRamVariableSize(final IRamCache ramCache, final IEnumParameters enumParameter) {
		IRAMValue iramModel = ramCache.getEnumCache().get(enumParameter);
		if (iramModel == null) {
			logger.debug("Variable {} is not present in RAM model.", enumParameter.getUniqueId());
			// Long.MIN_VALUE marks an absent variable here too.
			return Long.MIN_VALUE;
		}
		return iramModel.getSize();
	}

	/**
	 * Gets the ram variable value.
	 * 
	 * @param ramManager
	 *            {@link IRamCache} containing the data model.
	 * @param enumParameter
	 *            the enum parameter
	 * 
	 * @return the ram variable value
	 */
	public static HexString getRamVariableValue(final IRamCache ramManager, final IEnumParameters enumParameter) {
		IRAMValue iramModel = ramManager.getEnumCache().get(enumParameter);
		if (iramModel == null) {
			logger.debug("Variable {} is not present in RAM model.", enumParameter.getUniqueId());
			// An absent variable yields a zero-byte HexString rather than null.
			return new HexString(new byte[0]);
		}

		return new HexString(iramModel.getValue());
	}

	/**
	 * Sets the ram variable value.
	 * 
	 * @param ramManager
	 *            {@link IRamCache} containing the data model.
	 * @param enumParameter
	 *            the enum parameter
	 * @param newValue
	 *            the new ram variable value
	 */
	public static void setRamVariableValue(final IRamCache ramManager, final IEnumParameters enumParameter, final HexString newValue) {
		IRAMValue iramModel = ramManager.getEnumCache().get(enumParameter);
		if (iramModel == null) {
			logger.debug("Variable {} is not present in RAM model.", enumParameter.getUniqueId());
			throw new RamDataException(EnumRamErrorMessage.UNKNOWN_RAM_VARIABLE, enumParameter.getUniqueId());
		}

		if (newValue == null || newValue.getByteCount() == 0) {
			logger.error("Given new value is null or empty");
			throw new RamDataException(EnumRamErrorMessage.EMPTY_INPUT);
		}

		// A size mismatch is still accepted if a non-blank mask has two hex characters per given
		// byte. For example, a 6-character mask accepts a 3-byte value whatever getSize() returns.
		if (iramModel.getSize() != newValue.getByteCount()) {
			// Bitmasks may vary in length. Therefore check also mask length, if byte lengths do not match.
			if (!StringUtils.isNotBlank(iramModel.getMask()) || iramModel.getMask().length() != newValue.getByteCount() * 2) {
				final String message = "Variable " + enumParameter.getUniqueId() + " has size " + iramModel.getSize()
						+ ". But given newValue " + newValue.getHumanReadableString() + "has size " + newValue.getByteCount();
				logger.error(message);
				throw new RamDataException(EnumRamErrorMessage.RAM_VARIABLE_SIZE_MISMATCH, enumParameter.getUniqueId(),
						iramModel.getSize(), newValue.getByteCount());
			}
		}
		// This writes the model directly, bypassing the command stack used by annotated setters.
		iramModel.setValue(newValue.getByteArray());
	}
}
